/*
 * Robolectric tests of the settings screen and the three tabs. Each settings test calls a
 * preference's click listener and reads the intent that the shadow activity captured. Each tab
 * fragment is attached to a bare FragmentActivity, and the text of its label is compared.
 */
package com.lorlanor.GPSTetherClient_FE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorlanor.GPSTetherClient_FE.ui.dashboard.DashboardFragment;
import com.lorlanor.GPSTetherClient_FE.ui.home.HomeFragment;
import com.lorlanor.GPSTetherClient_FE.ui.notifications.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTabsTest {
    @Test
    public void settingsOpenTheFaqAndSendFeedback() {
        PreferencesSettings settings = Robolectric.buildActivity(PreferencesSettings.class).setup().get();
        // The preference key is the string resource's text, so the lookup follows that resource.
        Preference faq = settings.findPreference(settings.getString(R.string.FAQLink));
        // Calling the listener directly skips finding and clicking the row in the list.
        faq.getOnPreferenceClickListener().onPreferenceClick(faq);
        // getNextStartedActivity takes the intent off the queue, so the later call returns the
        // feedback intent, not this one.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://app-support.example/faq/"), view.getData());

        Preference feedback = settings.findPreference(settings.getString(R.string.feedback));
        feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
        Intent send = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With app_name "X" and versionName "1.0", the expected subject is "X v1.0".
        assertEquals(settings.getString(R.string.app_name) + " v" + settings.getString(R.string.versionName),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(PreferencesSettings.supportEmails, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Each call builds a fresh host activity. commitNow attaches the fragment synchronously, so
     * getView is set when the text is read.
     */
    static String shown(Fragment tab, int textId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return ((TextView) tab.getView().findViewById(textId)).getText().toString();
    }

    @Test
    public void eachTabShowsItsViewModelText() {
        assertEquals("This is the home tab", shown(new HomeFragment(), R.id.text_home));
        assertEquals("This is the dashboard tab", shown(new DashboardFragment(), R.id.text_dashboard));
        assertEquals("This is the notifications tab", shown(new NotificationsFragment(), R.id.text_notifications));
    }
}

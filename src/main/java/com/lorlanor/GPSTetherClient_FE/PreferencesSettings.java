/*
 * Builds the settings screen from the preferences XML resource and adds click handlers to two of
 * its entries: the FAQ entry opens a web page through a view intent, and the feedback entry starts
 * a plain-text send intent to the support list, with the app name and version as its subject.
 */
package com.lorlanor.GPSTetherClient_FE;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class PreferencesSettings extends PreferenceActivity {

	public static String supportEmails[] = {
		"support@app-support.example"
		};


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d("GPS", "onCreate PreferencesSettingsFragment ");
        addPreferencesFromResource(R.xml.preferences);

		findPreference(getString(R.string.buyPlus));

		Preference faqLink = findPreference(getString(R.string.FAQLink));
		faqLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://app-support.example/faq/"));
				startActivity(i);


				return true;
			}
		});

		// Joined as name, " v", version, so app_name "App" and versionName "2.0" give "App v2.0";
		// it is final so the listener below can capture it.
		final String versionName = getResources().getString( R.string.app_name ) +
				" v" + getResources().getString(R.string.versionName);


		Preference customSendFeedback = findPreference(getString(R.string.feedback));
		// The feedback entry may be absent from the loaded XML, so its listener is attached only
		// when it is found.
		if ( customSendFeedback != null )
		{
		customSendFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference3)
			{
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");

				i.putExtra(Intent.EXTRA_SUBJECT, versionName);
				// EXTRA_EMAIL takes a String array, and each entry becomes a recipient.
				i.putExtra(Intent.EXTRA_EMAIL, supportEmails);

				// If no installed app accepts the send intent, the exception is caught and the
				// click still counts as handled.
				try
				{
					startActivity(i);
				} catch (ActivityNotFoundException eNF)
				{
					// no app available to send the mail
				}
				return true;
			}
		});
		}

		findPreference("aboutDeveloper");

    }
}

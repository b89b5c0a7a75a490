/*
 * Inflates the notifications layout and binds one TextView to the text exposed by
 * NotificationsViewModel, so the label follows each change of that LiveData.
 */
package com.lorlanor.GPSTetherClient_FE.ui.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.gps.client.ui.notifications.NotificationsViewModel;
import com.lorlanor.GPSTetherClient_FE.R;

public class NotificationsFragment extends Fragment {

    public NotificationsViewModel notificationsViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Scoping the provider to this fragment keeps one model instance for the fragment's
        // lifetime, including across configuration changes.
        notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        final TextView textView = root.findViewById(R.id.text_notifications);
        // Observing through the view lifecycle owner means updates are delivered only while the
        // view exists, and a new view after recreation gets a fresh observer.
        notificationsViewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}

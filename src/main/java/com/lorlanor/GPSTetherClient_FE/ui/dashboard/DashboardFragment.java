/*
 * Inflates the dashboard layout and mirrors the DashboardViewModel text into a single TextView,
 * updating it each time the model's LiveData changes.
 */
package com.lorlanor.GPSTetherClient_FE.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.gps.client.ui.dashboard.DashboardViewModel;
import com.lorlanor.GPSTetherClient_FE.R;

public class DashboardFragment extends Fragment {

    public DashboardViewModel dashboardViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProvider(this) scopes the model to this fragment, so the same instance survives
        // configuration changes and is returned on the next onCreateView.
        dashboardViewModel =
                new ViewModelProvider(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        final TextView textView = root.findViewById(R.id.text_dashboard);
        // Observing with the view lifecycle owner ends the subscription when the view is
        // destroyed, so a recreated view does not pile up old observers.
        dashboardViewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}

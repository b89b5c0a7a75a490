/*
 * Inflates the home layout and shows the text from HomeViewModel in one TextView, which is
 * rewritten every time that text changes.
 */
package com.lorlanor.GPSTetherClient_FE.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.gps.client.ui.home.HomeViewModel;
import com.lorlanor.GPSTetherClient_FE.R;

public class HomeFragment extends Fragment {

    public HomeViewModel homeViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The provider is keyed to this fragment, so a rotation hands back the existing model
        // rather than a new one.
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final TextView textView = root.findViewById(R.id.text_home);
        // The view lifecycle owner is used, not the fragment, so updates stop when the view is
        // torn down and observers do not accumulate across recreated views.
        homeViewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}

/*
 * A PreferenceFragment that shows no preferences, only one text view built in code with a fixed
 * description; newInstance returns a plain instance with no arguments.
 */
package org.telvonor.ims2.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a short text about the app. It covers the settings list it is added on top of.
 */
public class AboutUs extends PreferenceFragment {

    public static AboutUs newInstance() {
        return new AboutUs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvAbout = new TextView(getActivity());
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px, and the int cast drops
        // any fraction, so density 1.33 gives 21 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tvAbout.setPadding(padding, padding, padding, padding);
        // The opaque white background hides the settings list underneath this fragment.
        tvAbout.setBackgroundColor(Color.WHITE);
        tvAbout.setTextColor(Color.DKGRAY);
        tvAbout.setText("IMS helps you travel safely. Send an SOS with your location to your emergency "
                + "contacts, call emergency services, report accidents with a photo, and see "
                + "accident-prone areas and school zones on the map. Drive safe!");
        return tvAbout;
    }
}

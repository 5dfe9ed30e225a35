package org.telvonor.ims2.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.telvonor.ims2.ui.fragments.AboutUs;

/**
 * Shows the AboutUs fragment; Back returns to the screen that opened it.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, AboutUs.newInstance()).commit();
        }
    }
}

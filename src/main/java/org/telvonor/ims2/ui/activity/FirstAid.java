/*
 * Shows the first-aid content layout under a toolbar whose back arrow, like the hardware back
 * button, finishes this activity; slide animations are applied on entry and on pause.
 */
package org.telvonor.ims2.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.telvonor.ims2.R;

public class FirstAid extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_first_aid);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setupToolbar(toolbar);


    }

    /**
     * The null check guards all toolbar setup; once the toolbar is the action bar, its navigation
     * icon is wired to onBackPressed.
     */
    private void setupToolbar(@Nullable Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_btnback);

            // API 21 and later use the getDrawable overload with a theme argument, passed null
            // here; older versions use the single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null));
            else
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }

    }

    @Override
    public void onBackPressed() {
        // Finishes, so the ReadAbouts screen below this one shows again.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the slide animation to the transition that takes this screen away.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }
}

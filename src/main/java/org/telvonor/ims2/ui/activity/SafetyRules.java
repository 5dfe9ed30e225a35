/*
 * Displays the safety rules layout under a toolbar with slide transitions; it holds no state and
 * reads no input.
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

/**
 * Rules screen. Both the toolbar arrow and the Back key finish it and lead back to ReadAbouts.
 */
public class SafetyRules extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_safety_rules);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setupToolbar sets the title color again to dark gray, and that later call is the one
        // that holds.
        toolbar.setTitleTextColor(Color.WHITE);
        setupToolbar(toolbar);

    }

    /**
     * A null toolbar skips all setup, leaving the screen without an action bar.
     */
    private void setupToolbar(@Nullable Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_btnback);
            // The themed getDrawable overload exists only from API 21, hence the older call below.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp,null));
            }else{
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            }
            toolbar.setTitleTextColor(Color.DKGRAY);
            // The arrow goes through onBackPressed so both paths return to the same screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The animation is set before super.onPause here, unlike RegistrationActivity, which sets
        // it after.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Finishing returns to whichever activity is below this one in the back stack.
        finish();
    }
}

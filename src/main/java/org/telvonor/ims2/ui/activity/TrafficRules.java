package org.telvonor.ims2.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.telvonor.ims2.R;

/** Class defined as a activity for Traffic Rules text view {@link TrafficRules}.
 *
 */

public class TrafficRules extends AppCompatActivity {

    /**
     * {@inheritDoc}
     *
     * Initialise the {@link Toolbar} object.
     *
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        setContentView(R.layout.activity_traffic_rules);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setupToolbar sets the title colour to dark grey afterwards, so this white does not stay.
        toolbar.setTitleTextColor(Color.WHITE);
        setupToolbar(toolbar);
    }

    /** Sets the toolbar{@link Toolbar} configuration with title,color and icon.
     *
     * @param toolbar toolbar to set up; nothing is done when it is null.
     */
    private void setupToolbar(@Nullable Toolbar toolbar){
        if(toolbar !=null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_btnback);
            // overflowIcon for mobile version greater than or equal to lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The two-argument getDrawable taking a theme exists only from Lollipop. Older
                // versions use the single-argument form.
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null));
            } else {
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            }
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     *
     * Sets {@link TrafficRules} activity transitions behaviour.
     *
     */
    @Override
    protected void onPause() {
        // Sets the animation used as this activity is left, before the framework's own pause
        // handling.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        super.onPause();
    }


    /**
     * {@inheritDoc}
     *
     * On back pressed returns to {@link ReadAbouts}.
     */
    @Override
    public void onBackPressed() {

        // Back finishes this activity, so the ReadAbouts screen below it shows again.
        finish();
    }
}

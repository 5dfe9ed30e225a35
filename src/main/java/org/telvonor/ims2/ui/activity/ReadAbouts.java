/*
 * Menu of reading topics whose buttons, wired in the layout to safetyRules, trafficRules and
 * firstAid, open those screens. The back key and the toolbar arrow both restart MainActivity in a
 * new task.
 */
package org.telvonor.ims2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.telvonor.ims2.R;

public class ReadAbouts extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_read_abouts);
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setupToolbar(toolbar);
        // The training entry stays visible but cannot be tapped on this screen.
        findViewById(R.id.training).setEnabled(false);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onPause();
    }

    public void safetyRules(View view)
    {
        Intent i=new Intent(this, SafetyRules.class);
        i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(i);
    }
    public void trafficRules(View view)
    {
        Intent i=new Intent(this,TrafficRules.class);
        // If TrafficRules is already in the task, the activities above it are removed and it is
        // brought forward.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    public void firstAid(View view)
    {
        Intent i=new Intent(this,FirstAid.class);
        i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(i);
    }

    private void setupToolbar(Toolbar toolbar)
    {
        if (toolbar!=null)
        {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_btnback);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp,null));
            }else {
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            }
            // Runs after onCreate set white, so the title ends up dark grey.
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the arrow through the overridden back handling below.
                    onBackPressed();
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
       // super is not called; MainActivity becomes the root of a fresh task, clearing this screen.
       Intent i=new Intent(this,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}

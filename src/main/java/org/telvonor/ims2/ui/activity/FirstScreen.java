package org.telvonor.ims2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.telvonor.ims2.helperClasses.PreferenceManager;

//creating the activity, in which after checking whether the user has already logged in or not
//redirects to either MainActivity or Login activity.....
public class FirstScreen extends AppCompatActivity {
    private PreferenceManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //...gets the shared preferences file....
        manager = new PreferenceManager(getBaseContext());
        //...redirects to MainActivity or Login Screen....
        if (is_LoggedIn() || is_LoggedInFromFacebook()) {
            // Reached when the stored flag is set or when a Facebook token and profile both exist,
            // so a Facebook user without the flag still goes straight to MainActivity.
            startMainActivity();
            Log.d("## fscreen ##", "logged_in");

        } else {
            Intent intent_log_in = new Intent(this, LoginActivity.class);
            startActivity(intent_log_in);
            Log.d("## fscreen ##", "not_logged_in");
            finish();
        }

    }

    //start the mainactivity and finish()...
    private void startMainActivity() {
        Intent main_activity = new Intent(this, MainActivity.class);
        startActivity(main_activity);
        // Finishing keeps this routing screen out of the back stack; the login branch does the
        // same.
        finish();
    }

    //set condition for facebook logged in here...
    private boolean is_LoggedInFromFacebook() {
        return (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null);
    }


    //check if already logged in through preference here....
    private boolean is_LoggedIn() {
        return (manager.getBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN"));
    }

}

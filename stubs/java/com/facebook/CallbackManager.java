// Stands in for the Facebook SDK's CallbackManager: turns the result of the host's sign-in activity
// (extras "id" and "name") into the current AccessToken and Profile and the login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null)
            return false;
        String id = data == null ? null : data.getStringExtra("id");
        if (resultCode == Activity.RESULT_OK && id != null) {
            AccessToken token = new AccessToken("token-" + id, id);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(id, data.getStringExtra("name")));
            callback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Sign-in failed"));
        }
        return true;
    }
}

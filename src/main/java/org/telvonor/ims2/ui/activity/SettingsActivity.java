package org.telvonor.ims2.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.telvonor.ims2.Interface.OnFragmentInteractionListener;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.ui.fragments.AboutUs;
import org.telvonor.ims2.ui.fragments.FeedbackFragment;
import org.telvonor.ims2.ui.fragments.MyAccountDefaultFragment;
import org.telvonor.ims2.ui.fragments.MyAccountEmergencyFragment;
import org.telvonor.ims2.ui.fragments.PasswordChangeReset;
import org.telvonor.ims2.ui.fragments.PasswordChangeVerification;

/**
 * @Description : Acts as a default main activity for Settings section. SubPreferences will be added in fragment.
 */
public class SettingsActivity extends AppCompatPreferenceActivity
        implements OnFragmentInteractionListener {

    /**
     * Sets on {@link Preference#setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener)}  Listener}
     * which will be binded later with a {@link Preference Preference} that provides callbacks when a {@link Preference Preference}'s value is changed.
     * <p>
     * Overrides the methods {@link Preference.OnPreferenceChangeListener#onPreferenceChange(Preference preference, Object value)}
     * to set the {@link Preference Preference}s  summary to the selected value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value is never null when it comes from bindPreferenceSummaryToValue, because a
            // missing saved entry is read as an empty string.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the list's entry values,
                // for example the empty string before anything is saved. In that case the summary
                // is cleared to null instead of indexing the entries array.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true accepts the change so the new value is stored. Returning false would
            // keep the old value while the summary had already been changed above.
            return true;
        }
    };
    private Toolbar toolbar;
    /**
     * Settings {@link Preference Preference} items.
     * Do below actions:
     * 1. To set {@link Preference Preference} summary to the saved value.
     * 2. To assign {@link Preference.OnPreferenceClickListener} to Preference item corresponding to its action.
     */
    private Preference mPreference_Username, mPreference_PasswordChange, mPreference_Address, mPreference_VehicleRegNum, mPreference_Phone_Number, mPreference_DrivingLicenseNum;
    private Preference mPreference_EmergencyContact, mPreference_LanguageChange, mPreference_Feedback, mPreference_RateUs, mPreference_AboutUs, mPreference_PrivacyPolicy;
    private Preference mPreference_EmailId;
    /**
     * This is the app's own helper class. The framework class of the same name is written out in
     * full in bindPreferenceSummaryToValue.
     */
    private PreferenceManager manager;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the slide animation applies to this activity opening.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_settings);

        //ToolBar initialisation
        toolbar = findViewById(R.id.toolbar);
        setupToolBar(toolbar);//Sets up the toolbar.
        // Every findPreference call below needs its key to exist in pref_general. A missing key
        // returns null, and the listener setup that follows would throw NullPointerException.
        addPreferencesFromResource(R.xml.pref_general);


        //Initialising Settings {@link Preference Preference} section
        mPreference_PasswordChange = findPreference(getString(R.string.Change_Password_Key));
        mPreference_Username = findPreference(getString(R.string.Pref_UserName_Key));
        mPreference_Address = findPreference(getString(R.string.Pref_UserAddress_Key));
        mPreference_VehicleRegNum = findPreference(getString(R.string.Pref_VehicleRegNumber_Key));
        mPreference_DrivingLicenseNum = findPreference(getString(R.string.Pref_DrivingLicense_Key));
        mPreference_EmailId = findPreference(getString(R.string.Pref_UserEmail_Key));
        mPreference_Phone_Number = findPreference(getString(R.string.Pref_MobileNumber_Key));
        mPreference_EmergencyContact = findPreference(getString(R.string.Pref_EmergencyContacts_Key));
        mPreference_LanguageChange = findPreference(getString(R.string.Pref_LanguageChange_Key));
        mPreference_RateUs = findPreference(getString(R.string.Pref_Rate_Us_Key));
        mPreference_Feedback = findPreference(getString(R.string.Pref_FeedBack_Key));
        mPreference_AboutUs = findPreference(getString(R.string.Pref_About_Us_Key));
        mPreference_PrivacyPolicy = findPreference(getString(R.string.Pref_Privacy_Key));
        // onStart reads saved values through manager, so it must be created here in onCreate,
        // which always runs before onStart.
        manager = new PreferenceManager(getBaseContext());


        // Only the language preference tracks its own stored value. The account summaries are
        // filled in onStart from manager and later through updateSummary.
        bindPreferenceSummaryToValue(mPreference_LanguageChange);

        /** Calls to {@link #addFragment(PreferenceFragment, String)}
         * to add sub Preferences.
         */
        mPreference_Username.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyAccountDefaultFragment mFragment = MyAccountDefaultFragment.newInstance();
                // The tag is passed to the fragment in its arguments. The four account tags must
                // match the case labels in updateSummary, or the summary of the edited item is not
                // refreshed. All four items open the same fragment and differ only by this tag.
                addFragment(mFragment, "Account_UserName_Key");
                return true;
            }
        });

        mPreference_Address.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyAccountDefaultFragment mFragment = MyAccountDefaultFragment.newInstance();
                addFragment(mFragment, "Account_UserAddress_Key");
                return true;
            }
        });

        mPreference_VehicleRegNum.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyAccountDefaultFragment mFragment = MyAccountDefaultFragment.newInstance();
                addFragment(mFragment, "Account_VehicleRegNumber_Key");
                return true;
            }
        });

        mPreference_DrivingLicenseNum.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyAccountDefaultFragment mFragment = MyAccountDefaultFragment.newInstance();
                addFragment(mFragment, "Account_DrivingLicense_Key");
                return true;
            }
        });

        mPreference_PasswordChange.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PasswordChangeVerification mFragment = PasswordChangeVerification.newInstance();
                // This tag is a string resource with no case in updateSummary, so finishing this
                // fragment changes no summary.
                addFragment(mFragment, getString(R.string.Change_Password_Key));
                return true;
            }
        });

        mPreference_EmergencyContact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyAccountEmergencyFragment mFragment = MyAccountEmergencyFragment.newInstance();
                addFragment(mFragment, getString(R.string.Pref_EmergencyContacts_Key));
                return true;
            }
        });

        mPreference_LanguageChange.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled, so no intent attached to the
                // preference is started.
                return true;
            }
        });


        /** Rate us action button click listener
         *  properties.
         */
        mPreference_RateUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The market scheme is handled only by an installed store app. Without one,
                // ActivityNotFoundException sends the user to the web page for the same package
                // id.
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
                // NEW_TASK together with MULTIPLE_TASK opens it in a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                }
                return true;
            }
        });

        mPreference_Feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FeedbackFragment mFragment = FeedbackFragment.newInstance();
                // The action bar is hidden only for Feedback and About Us. onBackPressed shows it
                // again after popping a fragment.
                getSupportActionBar().hide();
                addFragment(mFragment, getString(R.string.Pref_FeedBack_Key));
                return true;
            }
        });

        mPreference_AboutUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AboutUs mFragment = AboutUs.newInstance();
                getSupportActionBar().hide();
                addFragment(mFragment, getString(R.string.Pref_About_Us_Key));
                return true;
            }
        });

        mPreference_PrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled, so no intent attached to the
                // preference is started.
                return true;
            }
        });

    }

    /**
     * {@inheritDoc}
     * <p>
     * To set user saved values for some Settings preferences details.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initialisePreferenceSummary(mPreference_Username, "org.telvonor.ims2.Username");
        initialisePreferenceSummary(mPreference_VehicleRegNum, "org.telvonor.ims2.Reg_Number");
        initialisePreferenceSummary(mPreference_DrivingLicenseNum, "org.telvonor.ims2.DL_Number");
        initialisePreferenceSummary(mPreference_Address, "org.telvonor.ims2.Address");
        initialisePreferenceSummary(mPreference_EmailId, "org.telvonor.ims2.EmailId");
        initialisePreferenceSummary(mPreference_Phone_Number, "org.telvonor.ims2.Phone_Number");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls to initialise of {@link Toolbar} object.
     */
    private void setupToolBar(Toolbar toolbar) {
        if (toolbar != null) {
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
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {

        // The listener is static and shared by every bound preference. It holds no per-preference
        // state.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange
                (preference, android.preference.PreferenceManager.getDefaultSharedPreferences
                        (preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Sets the animation used as this activity is left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Sets on Back stack when ever back key is pressed.
     * <p>
     * Removes back stack from last to top.
     */
    @Override
    public void onBackPressed() {
        // Sub-screens are added on top of the settings list, so a non-empty back stack means a
        // sub-screen is showing.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
            // popBackStack only queues the pop, so this count is still the count from before it.
            // With one entry, popBackStackImmediate removes it at once, and the queued pop then
            // finds nothing to remove.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                getFragmentManager().popBackStackImmediate();
            }
            if (!getSupportActionBar().isShowing()) {
                getSupportActionBar().show();
            }
        } else {
            // With no sub-screen open, back does not simply finish. CLEAR_TASK, which needs
            // NEW_TASK to take effect, empties the task including this activity and starts
            // MainActivity fresh.
            Intent i = new Intent(SettingsActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Replaces the current fragment with the password reset fragment
     * when {@code value} is true.
     */
    @Override
    public void onFragmentInteraction(Boolean value) {
        // A null Boolean throws NullPointerException when unboxed here, so callers must pass TRUE
        // or FALSE.
        if (value) {
            replaceFragment();
        }
    }


    /**
     * This will update the summary of Settings preferences.
     * @param Key current preference objects Key.
     * @param Value changed value corresponds to preference Key.
     */
    @Override
    public void updateSummary(String Key, String Value) {
        // A null Key throws NullPointerException in a string switch. Keys not listed here are
        // ignored.
        switch (Key) {
            case "Account_UserName_Key":
                mPreference_Username.setSummary(Value);
                break;

            case "Account_UserAddress_Key":
                mPreference_Address.setSummary(Value);
                break;

            case "Account_VehicleRegNumber_Key":
                mPreference_VehicleRegNum.setSummary(Value);
                break;

            case "Account_DrivingLicense_Key":
                mPreference_DrivingLicenseNum.setSummary(Value);
                break;

        }

    }

    /**
     * Initialise the Settings preference summary with the saved values.
     */
    private void initialisePreferenceSummary(Preference preference, String key) {
        // Expects a non-null string from manager. An empty value is shown as "Not Available".
        String summary = manager.getString(key);
        if (summary.isEmpty())
            summary = "Not Available";

        preference.setSummary(summary);
    }

    /**
     * Adds the clicked sub preference fragment on top of the container.
     * Sub preference will be added to back stack.
     *
     * @param fragment    current click preference fragment.
     * @param fragmentKey key of the clicked preference, passed to the fragment in its arguments.
     */
    private void addFragment(PreferenceFragment fragment, String fragmentKey) {
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putString("org.telvonor.ims2.Settings_Fragment_Key", fragmentKey);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        // add, not replace, leaves the settings list under the sub-screen. Each call pushes one
        // back-stack entry for onBackPressed to pop.
        ft.add(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Replace Settings sub preference to new preference item in the fragment.
     */
    private void replaceFragment() {
        PasswordChangeReset resetFragment = PasswordChangeReset.newInstance();
        FragmentManager fm = getFragmentManager();
        // Removes the verification screen at once, before the replace. Back from the reset screen
        // then returns to the settings list, not to verification.
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        ft.replace(R.id.container, resetFragment);
        ft.addToBackStack(null);
        ft.commit();
    }


}

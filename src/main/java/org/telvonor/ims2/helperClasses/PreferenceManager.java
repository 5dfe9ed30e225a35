package org.telvonor.ims2.helperClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference manager class to manage Shared Preferences
 */

public class PreferenceManager {
    // Shared Preferences name
    private static final String PREFERENCE_KEY = "org.telvonor.ims2.localcache";

    // Shared Preferences object
    private SharedPreferences shared_pref = null;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor = null;

    /**
     * Constructor to intialize the preference_key with the Context
     */
    public PreferenceManager(Context context) {

        // Private preferences file shared by all instances that use this name.
        shared_pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Initializing the editor with the already created shared preference object
     */
    public void InitializeEditor() {
        // Must be called before any put, or the puts are dropped silently. Calling it again
        // replaces the editor and discards uncommitted puts.
        if (shared_pref != null)
            editor = shared_pref.edit();
    }

    /**
     * Putting an integer value against the KEY
     *
     * @param KEY   Key of the Data
     * @param value value to be added against that KEY
     */
    public void putInt(String KEY, Integer value) {
        if (editor != null) {
            // Boxed arguments are unboxed, so a null value throws NullPointerException. The same
            // holds for the other put methods.
            editor.putInt(KEY, value);
        }
    }

    /**
     * Putting a string value against the KEY
     *
     * @param KEY   Key of the Data
     * @param value String value to be added against that KEY
     */
    public void putString(String KEY, String value) {
        if (editor != null) {
            editor.putString(KEY, value);
        }
    }

    /**
     * Putting a Long value against the KEY
     *
     * @param KEY   Key of the Data
     * @param value Long value to be added against that KEY
     */
    public void putLong(String KEY, Long value) {
        if (editor != null) {
            editor.putLong(KEY, value);
        }
    }

    /**
     * Putting a boolean value against the KEY
     *
     * @param KEY   Key of the Data
     * @param value Boolean value to be added against that KEY
     */
    public void putBoolean(String KEY, Boolean value) {
        if (editor != null) {
            editor.putBoolean(KEY, value);
        }
    }

    /**
     * Putting a Float value against the KEY
     *
     * @param KEY   Key of the Data
     * @param value Float value to be added against that KEY
     */
    public void putFloat(String KEY, Float value) {
        if (editor != null) {
            editor.putFloat(KEY, value);
        }
    }

    /**
     * Getting the boolean data against the KEY
     *
     * @param KEY Key of the data
     * @return boolean value if found or false
     */
    public boolean getBoolean(String KEY) {
        if (shared_pref != null) {
            // Getters see only committed values, not puts still pending in the editor.
            return shared_pref.getBoolean(KEY, false);
        }
        return false;
    }

    /**
     * Getting the integer data against the KEY
     *
     * @param KEY key of the data
     * @return 0 if no data is found
     */
    public Integer getInt(String KEY) {
        if (shared_pref != null) {
            return shared_pref.getInt(KEY, 0);
        }
        return 0;
    }

    /**
     * Getting the string data against the KEY
     *
     * @param KEY key of the data
     * @return empty string if no data is found
     */
    public String getString(String KEY) {

        if (shared_pref != null) {
            // A missing key and a stored empty string both return "".
            return shared_pref.getString(KEY, "");
        }
        return "";
    }

    /**
     * Getting the Float data against the KEY
     *
     * @param KEY key of the data
     * @return 0.0 if no data is found
     */
    public Float getFloat(String KEY) {

        if (shared_pref != null) {
            return shared_pref.getFloat(KEY, 0.0f);
        }
        return 0.0f;
    }

    /**
     * Getting the Long data against the KEY
     *
     * @param KEY key of the data
     * @return 0 if no data is found
     */
    public long getLong(String KEY) {

        if (shared_pref != null) {
            return shared_pref.getLong(KEY, 0);
        }
        return 0;
    }

    /**
     * commit the changes made in the editor
     *
     * @return true if the changes were written, false otherwise or if the editor is not initialized
     */
    public boolean commit() {
        // Writes synchronously to disk, so avoid the main thread. The editor stays usable for
        // later puts.
        return editor != null && editor.commit();
    }

}

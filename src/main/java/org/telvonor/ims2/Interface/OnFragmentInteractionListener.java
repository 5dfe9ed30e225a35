package org.telvonor.ims2.Interface;

/**
 * Implemented by SettingsActivity so its fragments can report back to it.
 */
public interface OnFragmentInteractionListener {
    // true shows the password reset screen.
    void onFragmentInteraction(Boolean value);

    // Sets the summary of the preference tagged Key to Value.
    void updateSummary(String Key, String Value);
}

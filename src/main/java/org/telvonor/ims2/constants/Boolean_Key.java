package org.telvonor.ims2.constants;

/**
 * Flag values put into the extras passed between NavigationActivity and SearchActivity.
 */
public class Boolean_Key {
    // SearchActivity shows and filters the query it was sent back with.
    public static final boolean IsQueryBack = true;
    // NavigationActivity searches nothing when the user came back with the back button.
    public static final boolean IsBtnBack = true;
}

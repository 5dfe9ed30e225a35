// Stands in for the Facebook SDK's Profile: id and name of the signed-in account.
package com.facebook;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    // The sign-in result already carries the profile, so there is nothing left to fetch.
    public static void fetchProfileForCurrentAccessToken() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

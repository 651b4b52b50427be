/*
 * Gson fills these package-private fields by reflection after the no-argument constructor,
 * matching each field name to its JSON key. Renaming a field therefore leaves it unset, and every
 * field except pk has a getter.
 */
package com.vellatia.instastorydownloader.model;

/**
 * An account as Gson reads it from a search result's or a tray entry's "user". The fields carry
 * the JSON keys' names.
 */
public class StoryUser extends BannerIntegrable {
    long pk;
    String username;
    String full_name;
    String profile_pic_url;
    boolean is_private;
    boolean is_verified;

    public StoryUser() {
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public boolean isIs_private() {
        return is_private;
    }

    public boolean isIs_verified() {
        return is_verified;
    }
}

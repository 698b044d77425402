package com.dorvarex.lanvivan.utils;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;

import java.util.UUID;

import tv.athena.util.i;

public class GuidProvider {

    public static String guid;

    public static final String guidKey = "GUID_KEY";

    /**
     * Looks in the in-memory field first, then in shared prefs. Only if both are empty does it
     * create a random UUID and store it, so the same value returns on later runs.
     */
    public static synchronized String getGuid() {
        if (i.a((CharSequence) guid)) {
            guid = MultiProcessSharedPref.Companion.getInstance().getString(guidKey,"");
        }
        if (i.a((CharSequence) guid)) {
            guid = UUID.randomUUID().toString();
            MultiProcessSharedPref.Companion.getInstance().putString(guidKey, guid);
        }
        return guid;
    }
}

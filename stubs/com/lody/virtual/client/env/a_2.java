// Stand-in for the virtualisation engine, which can't be had here: its intent constants.
package com.lody.virtual.client.env;

public class a_2 {
    /** Action of a clone's home-screen shortcut. */
    public static final String q = "com.lody.virtual.action.SHORTCUT";
}

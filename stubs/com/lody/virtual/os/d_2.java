// Stand-in for the virtualisation engine, which can't be had here: the current virtual user.
package com.lody.virtual.os;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private volatile int currentUser;

    public static d_2 g() {
        return INSTANCE;
    }

    /** The user of the clone launched last. */
    public int b() {
        return currentUser;
    }

    public void setCurrentUser(int userId) {
        currentUser = userId;
    }
}

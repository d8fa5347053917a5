// Stand-in for the Tencent Beacon analytics SDK (com.tencent.beacon.event): keeps the user id
// the app tags its events with; there is no report channel here, so nothing is sent.
package com.tencent.beacon.event;

public final class UserAction {
    private static String userID;

    private UserAction() {
    }

    public static void setUserID(String id) {
        userID = id;
    }

    public static String getUserID() {
        return userID;
    }
}

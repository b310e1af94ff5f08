/*
 * Stand-in for Umeng's MobclickAgent (analytics). Analytics is a service that does not run here: the sign-in is not
 * reported anywhere. Holds only the member the app calls.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public static void onProfileSignIn(String provider, String puid) {
    }
}

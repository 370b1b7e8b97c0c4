// Stand-in for the ad service's start-up: keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    private static String sAppId;

    public static void a(Context context, String appId) {
        sAppId = appId;
    }
}

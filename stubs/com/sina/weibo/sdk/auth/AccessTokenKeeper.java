// Stand-in for the Weibo SDK's session store: token, uid and expiry in SharedPreferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps only token, uid and expiry; the SDK's session also has a refresh token, which is not
 * stored here.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_session";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        preferences(context).edit()
                .putString("token", token.getToken())
                .putString("uid", token.getUid())
                .putLong("expires", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences stored = preferences(context);
        return new Oauth2AccessToken(stored.getString("token", ""), stored.getString("uid", ""),
                stored.getLong("expires", 0));
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}

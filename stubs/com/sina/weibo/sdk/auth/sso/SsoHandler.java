// Stand-in for the Weibo sign-in service, which is not rebuilt: authorize grants the listener a
// new session at once, a fresh token and user id that expire in a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final long SESSION_MS = 24L * 60 * 60 * 1000;
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        String uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
        listener.onSuccess(new Oauth2AccessToken(UUID.randomUUID().toString().replace("-", ""), uid,
                System.currentTimeMillis() + SESSION_MS));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

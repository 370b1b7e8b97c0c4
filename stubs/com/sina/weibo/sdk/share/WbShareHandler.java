// Stand-in for the Weibo share service, which is not rebuilt: shareMessage writes the message to
// the log and reports success to the activity it was made for, when that is a WbShareCallback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private int progressColor;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Bitmap image = message.imageObject == null ? null : message.imageObject.image;
        Log.i("WbShareHandler", "share text=" + message.textObject.text + " url=" + message.textObject.actionUrl
                + " image=" + (image == null ? "none" : image.getWidth() + "x" + image.getHeight()));
        if (activity instanceof WbShareCallback) {
            ((WbShareCallback) activity).onWbShareSuccess();
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
    }
}

// Stand-in for the ad service's banner view, which is not rebuilt: a plain grey strip of the ad
// size with the word "Ad"; a(request) loads it and tells the listener through a().
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class e_2 extends TextView {
    private d_2 adSize = d_2.a;
    private String adUnitId;
    private a_2 listener;

    public e_2(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdSize(d_2 size) {
        adSize = size;
        setMinimumHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        if (listener != null) {
            listener.a();
        }
    }
}

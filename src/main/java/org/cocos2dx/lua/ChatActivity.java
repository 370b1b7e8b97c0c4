/*
 * Shows a web page with a fixed back button in its own activity. onCreate reads a Bundle stored
 * under the "bundle" extra of the launching intent, so the caller must supply it; otherwise
 * getBundleExtra returns null and the next call throws. If the bundle has no "touser" string, a
 * fixed forum page loads; otherwise a profile address is built from that value. The back button's
 * image comes from the app's assets through assets2Drawable.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.InputStream;

public class ChatActivity extends Activity  {
    // UI references.
    private WebView m_webView;
    private FrameLayout mMainView;

    /**
     * Returns null when the asset cannot be opened or decoded, after printing the error; the
     * finally block closes the stream whenever it was opened.
     */
    public Drawable assets2Drawable(Context context, String fileName) {

        Drawable nDrawable = null;
        InputStream ims = null;
        try {
            ims = context.getAssets().open(fileName);

            nDrawable = Drawable.createFromStream(ims, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return nDrawable;
    }

    private String bbs = "https://www.taptap.com/app/151372/topic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bd = intent.getBundleExtra("bundle");

        bd.getString("uid");
        bd.getString("accesstoken");
        String touser = bd.getString("touser");
        mMainView =new FrameLayout(this);
        FrameLayout.LayoutParams avp =new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMainView.setLayoutParams(avp);
        mMainView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        m_webView = new WebView(this);
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        m_webView.setLayoutParams(para);
        mMainView.addView(m_webView);
        // Color 0 is fully transparent, so the white frame behind shows through the blank areas of
        // the page.
        m_webView.setBackgroundColor(0);
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        m_webView.getSettings().setAppCacheEnabled(false);
        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        // This later cache mode replaces the LOAD_DEFAULT set above, so pages are fetched from the
        // network instead of read from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // handling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        m_webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                return false;
            }});
        if(touser == null) {

            m_webView.loadUrl(bbs);
        }else{
            // touser is inserted as is between the fixed prefix and the query, so a value
            // containing path or query characters changes the address.
            String gourl = "https://weibo.com/u/"+touser+"?is_all=1";

            m_webView.loadUrl(gourl);
        }
        Button backButton = new Button(this);
        backButton.setBackground(assets2Drawable(this,"res/btbackbt.png"));
        // The sizes are in pixels, so the button's physical size varies with screen density.
        FrameLayout.LayoutParams bpar = new FrameLayout.LayoutParams(
                150,
                150);
        bpar.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        backButton.setLayoutParams(bpar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
        mMainView.addView(backButton);
        setContentView(mMainView);
    }


}

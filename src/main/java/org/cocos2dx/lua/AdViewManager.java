/*
 * Manages two ad objects for an AppActivity: a view pinned to the bottom of the activity's frame
 * layout, and a second object built by addPage. createInstance sets a single shared instance, and
 * getInstance returns null until then. addBanner must run before toShowBannerAd or toHideBannerAd,
 * and addPage before toShowPageAd, because both fields stay null until then. Two flags carry state
 * between the show and hide calls and the load callback, so a banner that finishes loading while
 * hidden stays hidden.
 */
package org.cocos2dx.lua;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;

public class AdViewManager {

	public final static int  MSG_TO_ADD_AD  = 1;
	public final static int  MSG_TO_ADD_PAGE = 2;

	AppActivity mActivy;
	private static AdViewManager adViewManager;
	e_2 adView;
	h interstitial;



    String pageuint = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    String appid = "YOUR_ADMOB_APP_ID";
    String banneunit = "YOUR_BANNER_AD_UNIT_ID";
    boolean addIshow;
    boolean addHidden;


	public AdViewManager(AppActivity app ) {

		mActivy = app;
		addIshow = false;
		i.a(this.mActivy, appid);

	}

	public static void createInstance(AppActivity app){
		adViewManager = new AdViewManager(app);
		
	}

	public static AdViewManager getInstance(){
		return adViewManager;
	}

	void addBanner(){
		adView = new e_2(mActivy);
		adView.setAdSize(d_2.a);
		adView.setAdUnitId(banneunit);
		FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
					 FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.BOTTOM;
		adView.setLayoutParams(para);
		
		mActivy.getFrameLayout().addView(adView);

		adView.setAdListener(new a_2() {


            @Override
            public void a() {
                // Marks the first load as done; after this, toShowBannerAd only changes visibility
                // and sends no new request.
                addIshow = true;
                // The view is hidden first and shown again only if no hide call arrived while the
                // request was in flight.
                adView.setVisibility(View.GONE);
                if (!addHidden) {
                    adView.setVisibility(View.VISIBLE);
                }
                Log.e("gamead","load");
            }


            @Override
            public void a(int errorCode) {
                Log.e("gamead","faid:"+errorCode);

            }

            @Override
            public void b() {

                Log.e("gamead","open");
            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }
        });
	}
	void addPage(){
		interstitial = new h(this.mActivy);
		interstitial.a(pageuint);
		a_2 ad = new a_2() {

			@Override
			public void c() {

			}

			public void a() {
				super.a();
				interstitial.a();
			}
			
		};
		
		interstitial.a(ad);
		
	}
	/**
	 * Before the first load, only keeps the loaded banner from being shown.
	 */
	void toHideBannerAd(){
		addHidden = true;
		if(addIshow){
			adView.setVisibility(View.GONE);
		}
	}
	void toShowBannerAd(){
		addHidden = false;
		// Until the first load callback fires, each call here sends a fresh request.
		if(addIshow == false){
			c_2 adRequest = (new c_2.a_2()).a();
			adView.a(adRequest);

		}else{
			adView.setVisibility(View.VISIBLE);
		}


	}
	void toShowPageAd(){
		c_2 adRequest = (new c_2.a_2()).a();
		interstitial.a(adRequest);
	}
}

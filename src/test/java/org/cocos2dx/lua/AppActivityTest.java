package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static ActivityController<AppActivity> launch(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(granted);
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(AppActivity.class, start).setup();
    }

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void launchShowsBannerSetsUpFilesAndReportsFirstFix() {
        AppActivity activity = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION).get();
        AppActivity.setLocateCallBack("", 7);
        LocationManager lm = (LocationManager) activity.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(fix(30.5, 114.25));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lua().contains("call 7 30.5,114.25"));
        assertTrue(new File(Cocos2dxHelper.sFileDirectory, "res").isDirectory());
        assertTrue(new File(Cocos2dxHelper.sFileDirectory, "cache").isDirectory());
        assertNotNull(activity.mSpeech);
        FrameLayout frame = activity.getFrameLayout();
        View banner = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(banner instanceof e_2);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}

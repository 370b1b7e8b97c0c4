/*
 * Drives AppActivity under Robolectric through its static entry points, the ones the Lua side
 * calls, and checks what comes back: messages logged under LuaBridge, toasts, started intents and
 * SDK objects. Each test first resets AppActivity's statics. It then launches the activity with a
 * chosen set of granted permissions and calls a static method. Next it drains the main looper with
 * idle() so posted work runs, and reads lua(). Locations are fed to the shadow LocationManager by
 * fix(), and private fields are read or replaced by reflection through get() and set(), which
 * MapMainActivityTest also uses.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.e_2;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Granted by most tests at launch; with both, the launch test already finds the speech engine
     * and the storage folders, while a launch with none asks for five permissions.
     */
    static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /** What the Lua side was given, from the bridge stand-in's log. */
    static List<String> lua() {
        List<String> calls = new ArrayList<>();
        // Only messages under the LuaBridge tag count, kept in logging order, so lua().get(0) is
        // the first Lua message; entries read "call <handler> <args>" or "release <handler>".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static void idle() {
        // The main looper is paused, so work AppActivity posts from its static methods runs only
        // when this drains the due tasks; assertions on that work must follow an idle().
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, and the
        // unchecked cast means a wrong T fails only where the value is used.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        // A Class argument means a static field of that class, set with a null receiver; any other
        // object means an instance field of its runtime class.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }

    /** The static state a new process would start with. */
    @Before
    public void freshProcess() throws Exception {
        set(AppActivity.class, "mCurrentLat", 0.0);
        set(AppActivity.class, "mCurrentLon", 0.0);
        set(AppActivity.class, "isFirstLocation", true);
        // Every stored Lua handler id goes back to -1, so a handler registered by an earlier test
        // is neither called nor released in this one.
        for (String handler : new String[]{"mluaLocationCallBack", "mFightFunc", "mNoMapFunc", "mLoginbackFunc",
                "mCreateNewFunc", "mShareSuccessCallbackFunc", "mRequireNearbyCallBackFunc"}) {
            set(AppActivity.class, handler, -1);
        }
    }

    static ActivityController<AppActivity> launch(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, so its start-up checks already see
        // them; with no arguments nothing is granted.
        shadowOf(app).grantPermissions(granted);
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, and setup() takes the activity through
        // create, start, resume and makes it visible.
        return Robolectric.buildActivity(AppActivity.class, start).setup();
    }

    static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The shadow hands this GPS location to the registered listeners; idle() then runs
        // whatever they posted.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /**
     * The first location reaches handler 7 as "lat,lon" without the ",go" suffix the relocation
     * calls add; the launch also creates res and cache under sFileDirectory and adds an e_2 view,
     * visible and pinned to the bottom, as the frame's last child.
     */
    @Test
    public void launchShowsBannerSetsUpFilesAndReportsFirstFixWithoutGo() {
        AppActivity activity = launch(ALL).get();
        AppActivity.setLocateCallBack("", 7);
        fix(30.5, 114.25);

        assertEquals("call 7 30.5,114.25", lua().get(0));
        assertTrue(new File(Cocos2dxHelper.sFileDirectory, "res").isDirectory());
        assertTrue(new File(Cocos2dxHelper.sFileDirectory, "cache").isDirectory());
        assertNotNull(activity.mSpeech);
        FrameLayout frame = activity.getFrameLayout();
        View banner = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(banner instanceof e_2);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void missingPermissionsAreRequestedAndTheAnswersHandled() {
        // Nothing granted: the launch asks for five permissions in one request and the speech
        // engine does not exist until the answer comes.
        AppActivity activity = launch().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, asked.length);
        assertNull(activity.mSpeech);

        // The shadow grant and the answer array agree, so whichever the activity checks, location
        // is granted and every other permission refused.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = asked[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The request code is taken from the recorded request rather than assumed.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, answers);
        // storage refused for good: the app's own files folder is used instead
        assertEquals(activity.getFilesDir().getAbsolutePath(), Cocos2dxHelper.sFileDirectory);
        assertNotNull(activity.mSpeech);
        AppActivity.setLocateCallBack("", 7);
        fix(31.0, 121.5);
        assertEquals("call 7 31.0,121.5", lua().get(0));
    }
    /**
     * Once a location is known, goRelocation and goMap with "Na" both answer handler 7 with the
     * stored position plus ",go"; entry 0 is the first-location report.
     */
    @Test
    public void relocationWithAFixAnswersAtOnce() {
        launch(ALL);
        AppActivity.setLocateCallBack("", 7);
        fix(30.5, 114.25);
        AppActivity.goRelocation("");
        AppActivity.goMap("", "Na", "", "", 1);
        idle();
        assertEquals("call 7 30.5,114.25,go", lua().get(1));
        assertEquals("call 7 30.5,114.25,go", lua().get(2));
    }

    /**
     * With no location yet, goRelocation shows a toast and the answer waits for the next location,
     * so the last logged call carries it.
     */
    @Test
    public void relocationWithoutAFixAsksTheLocationManager() {
        launch(ALL);
        AppActivity.setLocateCallBack("", 7);
        AppActivity.goRelocation("");
        idle();
        assertEquals("未获取到位置，重新定位中,请检查网络和定位权限", ShadowToast.getTextOfLatestToast());
        fix(30.5, 114.25);
        assertEquals("call 7 30.5,114.25,go", lua().get(lua().size() - 1));
    }

    @Test
    public void mapNaWithoutAFixAsksTheLocationManager() {
        launch(ALL);
        AppActivity.setLocateCallBack("", 7);
        // goMap with "Na" waits in the same way when no location is known: nothing is sent until
        // fix() delivers one.
        AppActivity.goMap("", "Na", "", "", 1);
        idle();
        fix(22.5, 113.75);
        assertEquals("call 7 22.5,113.75,go", lua().get(lua().size() - 1));
    }

    @Test
    public void relocationWithNoProviderOpensThePermissionPage() {
        AppActivity activity = launch(ALL).get();
        // Every provider the shadow knows is switched off, so the activity has none to ask.
        for (String provider : locationManager().getAllProviders()) {
            shadowOf(locationManager()).setProviderEnabled(provider, false);
        }
        AppActivity.goRelocation("");
        idle();
        assertEquals("未开启定位权限，请开启定位进行战斗", ShadowToast.getTextOfLatestToast());
        // The started intent matches what PermissionPageUtils builds: the app details screen with
        // a package: URI for this app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void relocationWithoutPermissionAsksAndARefusalMeansNoMap() {
        // Only storage is granted, so goRelocation must ask for fine location; the request begins
        // with it and a single denial answers it.
        AppActivity activity = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        AppActivity.setNoeMapCallBack(3);
        AppActivity.goRelocation("");
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A refusal calls the handler set by setNoeMapCallBack, 3, with the argument 1.
        assertTrue(lua().contains("call 3 1"));
    }

    @Test
    public void providerTurnedOffWhileWaitingMeansNoMap() {
        launch(ALL);
        AppActivity.setNoeMapCallBack(3);
        AppActivity.goRelocation("");
        idle();
        // Turning GPS off after the request, while no location has come, ends the wait with the
        // same answer as a refusal.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertTrue(lua().contains("call 3 1"));
    }

    @Test
    public void talkSpeaksTheTextAndAnEmptyOneRepeatsTheLast() {
        launch(ALL);
        // A null text speaks a fixed greeting; an empty one repeats the last text spoken, so the
        // spoken list ends with the second text twice.
        AppActivity.goTalk(null);
        idle();
        assertEquals("欢迎来到蘑菇城市", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        AppActivity.goTalk("你好");
        AppActivity.goTalk("");
        idle();
        assertEquals(List.of("欢迎来到蘑菇城市", "你好", "你好"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    static ChatActivity openChat(AppActivity activity) {
        // Started intents are recorded rather than run, so the chat activity is built by hand from
        // the intent AppActivity sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static WebView page(ChatActivity chat) {
        // Relies on ChatActivity's layout: the content view's first child holds the WebView as its
        // own first child.
        return (WebView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void chatOpensTheForumAndItsButtonClosesIt() {
        AppActivity activity = launch(ALL).get();
        AppActivity.goChat();
        idle();
        ChatActivity chat = openChat(activity);
        assertEquals("https://www.taptap.com/app/151372/topic", shadowOf(page(chat)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(chat).getSettings().getMixedContentMode());
        ViewGroup main = (ViewGroup) page(chat).getParent();
        // The close button is the second child of the WebView's parent; clicking it finishes the
        // chat activity.
        main.getChildAt(1).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void weiboOpensTheUsersPage() {
        AppActivity activity = launch(ALL).get();
        // The numeric id goes into the user page URL followed by is_all=1; openChat also checks
        // the target is ChatActivity.
        AppActivity.goWeibo("12345");
        idle();
        assertEquals("https://weibo.com/u/12345?is_all=1", shadowOf(page(openChat(activity))).getLastLoadedUrl());
    }

    @Test
    public void loginSignsInStoresTheTokenAndAnswersOnce() {
        AppActivity activity = launch(ALL).get();
        // Handler 11 gets one call with "token,uid" and is then released; both values are read
        // back from AccessTokenKeeper, so no fixed values are needed.
        AppActivity.goLogin("", 11);
        idle();
        String token = AccessTokenKeeper.readAccessToken(activity).getToken();
        String uid = AccessTokenKeeper.readAccessToken(activity).getUid();
        assertTrue(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
        assertEquals(List.of("call 11 " + token + "," + uid, "release 11"), lua());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // a valid stored session answers at once, also after a restart
        launch(ALL);
        // After a second launch the stored session is still valid, so handler 12 gets the same
        // token and uid; its two entries follow the first login's two.
        AppActivity.goLogin("", 12);
        idle();
        assertEquals(List.of("call 12 " + token + "," + uid, "release 12"), lua().subList(2, 4));

        AppActivity.goLogout();
        idle();
        assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
        // After goLogout the session is invalid, so handler 13 gets a token from a new sign-in
        // that differs from the first.
        AppActivity.goLogin("", 13);
        idle();
        String newToken = AccessTokenKeeper.readAccessToken(activity).getToken();
        assertNotEquals(token, newToken);
        assertTrue(lua().get(4).startsWith("call 13 " + newToken + ","));
    }

    @Test
    public void loginCancelAndFailureReleaseTheHandler() {
        AppActivity activity = launch(ALL).get();
        AppActivity.goLogin("", 11);
        // A separately created listener still releases handler 11, so the pending handler id lives
        // in AppActivity's static state; cancel and failure each release without any call.
        activity.new LoginAuthListener().cancel();
        assertEquals("您取消了登录", ShadowToast.getTextOfLatestToast());
        AppActivity.goLogin("", 12);
        activity.new LoginAuthListener().onFailure(new WbConnectErrorMessage("refused"));
        assertEquals("Auth exception : refused", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("release 11", "release 12"), lua());
    }

    static String image(int width, int height) throws Exception {
        // Each call overwrites the same cache file with a blank PNG of the given size and returns
        // its path for share().
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void weiboShareSendsTextLinkAndImageThenAnswersOnce() throws Exception {
        launch(ALL);
        // Type 1 shares through the handler logged under WbShareHandler: text with the download
        // link, the link itself and the decoded size 200x100; handler 21 gets one call with an
        // empty argument, then is released.
        AppActivity.share(image(200, 100), 1, 21);
        idle();
        assertEquals("share text=我在#蘑菇城市#等你https://download.example/app url=https://download.example/app image=200x100",
                ShadowLog.getLogsForTag("WbShareHandler").get(0).msg);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("call 21 ", "release 21"), lua());
    }

    @Test
    public void aNewShareReleasesTheEarlierHandler() throws Exception {
        launch(ALL);
        AppActivity.share(image(10, 10), 2, 21);
        AppActivity.share(image(10, 10), 1, 22);
        idle();
        // The second share, made before idle(), releases handler 21 without calling it; only
        // handler 22 gets an answer.
        assertEquals(List.of("release 21", "call 22 ", "release 22"), lua());
    }

    /** Hands the WeChat SDK's IWXAPI to the activity and keeps what it is sent. */
    static List<SendMessageToWX.Req> wechat(AppActivity activity) throws Exception {
        // Filled by the proxy as requests are sent and returned live, so the caller sees later
        // sends.
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        set(activity, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Only sendReq is recorded; any boolean method answers true and all others
                    // return null.
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        return sent;
    }

    @Test
    public void wechatShareSendsTheImageWithItsThumbnailToTheChosenScene() throws Exception {
        AppActivity activity = launch(ALL).get();
        List<SendMessageToWX.Req> sent = wechat(activity);
        // Type 2 goes to the session scene and type 3 to the timeline; each request carries image
        // bytes, a thumbnail and a transaction starting with img.
        AppActivity.share(image(300, 200), 2, 21);
        idle();
        AppActivity.share(image(300, 200), 3, 22);
        idle();
        // A path with no file still sends a request, but its message has no media object.
        AppActivity.share("/no/such/file.png", 2, 23);
        idle();
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        for (SendMessageToWX.Req req : sent.subList(0, 2)) {
            assertTrue(req.message.mediaObject instanceof WXImageObject);
            assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
            assertTrue(req.message.thumbData.length > 0);
            assertTrue(req.transaction.startsWith("img"));
        }
        assertNull(sent.get(2).message.mediaObject);
    }

    @Test
    public void wechatShareCreatesTheSdkApiWhenNoneIsSet() throws Exception {
        AppActivity activity = launch(ALL).get();
        // With api left unset, a type 3 share creates the SDK object and stores it in the field.
        AppActivity.share(image(300, 200), 3, 21);
        idle();
        assertNotNull(get(activity, "api"));
    }

    @Test
    public void pageAdIsLoadedAndShown() {
        launch(ALL);
        // Clears the launch's log entries so the ad's message is entry 0.
        ShadowLog.reset();
        AppActivity.toAddPager();
        idle();
        assertEquals("show YOUR_INTERSTITIAL_AD_UNIT_ID", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    static Intent back(int type, Bundle extra) {
        // Builds the intent shape the map sends back: the extras copied into a new bundle with the
        // type added, stored as the data extra.
        Bundle data = new Bundle(extra);
        data.putInt("type", type);
        return new Intent().putExtra("data", data);
    }

    @Test
    public void backFromTheMapTellsLuaWhatWasChosen() {
        ActivityController<AppActivity> app = launch(ALL);
        AppActivity.setForFightFunction("", 4);
        AppActivity.setWhenCreateNewHome(5);
        Bundle look = new Bundle();
        look.putInt("mLastLookIndex", 2);
        // A back result sends only the last looked-at index, and also shows the page ad.
        app.newIntent(back(Const.BackTypeBack, look));
        idle();
        assertEquals("call 4 2", lua().get(0));
        assertEquals("show YOUR_INTERSTITIAL_AD_UNIT_ID", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

        look.putString("en", "e1,0,0,1.0,2.0,a,b,N,Foe,1,1,1");
        // A fight result sends the enemy record, then | and the index.
        app.newIntent(back(Const.BackTypeFight, look));
        idle();
        assertEquals("call 4 e1,0,0,1.0,2.0,a,b,N,Foe,1,1,1|2", lua().get(1));

        Bundle spot = new Bundle();
        spot.putDouble("posx", 30.25);
        spot.putDouble("posy", 120.5);
        // A create result sends posx,posy to handler 5.
        app.newIntent(back(Const.BackTypeCreate, spot));
        idle();
        assertEquals("call 5 30.25,120.5", lua().get(2));

        // An intent without the data extra sends nothing, so the log stays at three entries.
        app.newIntent(new Intent(Intent.ACTION_MAIN));
        idle();
        assertEquals(3, lua().size());
    }

    @Test
    public void exitGoesHomeFinishesEveryActivityAndEndsTheProcess() {
        AppActivity activity = launch(ALL).get();
        // toExitGame acts at once: no idle() comes before the home intent, finishing and
        // killed-process checks.
        AppActivity.toExitGame();
        Intent home = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
    @Test
    public void depthCompressShrinksWideImagesMoreThanNarrowOnes() {
        // widths of 960 and more are scaled by 0.35, narrower ones by 0.55
        assertEquals(350, AppActivity.depthCompressBitmap(Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888)).getWidth());
        // 959 × 0.55 = 527.45 gives 527, and 96 × 0.55 = 52.8 gives 53, so the scaled size is
        // rounded, not cut; 64 × 0.55 = 35.2 gives 35.
        assertEquals(527, AppActivity.depthCompressBitmap(Bitmap.createBitmap(959, 700, Bitmap.Config.ARGB_8888)).getWidth());
        Bitmap thumb = AppActivity.depthCompressBitmap(Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
        assertEquals(53, thumb.getWidth());
        assertEquals(35, thumb.getHeight());
    }
}

/*
 * Opens MapMainActivity the way the game does, through AppActivity.goMap, with the player's own
 * homes and other players' records, and checks what the map shows and sends back. Markers,
 * positions and the switcher's cards are read from the activity's fields and view tree, and
 * buttons are found by their text. Whatever the map starts is handed back to AppActivity as a new
 * intent, so a test ends on the Lua call that produces. Each test starts from reset statics, a
 * launched AppActivity and Lua handlers 4, 5 and 9.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapMainActivityTest {
    /**
     * Own homes at level 2 and level 3 by their first type-1 building; FOE's head/ picture makes
     * its x and y offsets, and NEAR_HOME2 sits exactly on HOME2 so its marker gets nudged.
     */
    static final String HOME1 = home("me", 30.0, 114.0, "1A2A0A4A7D2A1A0A0A0", "N", 150);
    static final String HOME2 = home("me", 30.2, 114.2, "2A1A0A0A0D1A3A0A4A7", "N", 150);
    static final String FOE = home("e1", 1500, -2000, "1A1A0A0A0", "head/3.jpg", 1);
    static final String NEAR_HOME2 = home("e2", 30.2, 114.2, "", "N", 1);

    /**
     * Twelve fields: id, two fixed numbers, x, y, a fixed field, buildings, head, Name plus id,
     * two fixed numbers and score; doubles print with a decimal point, so 1500 becomes 1500.0.
     */
    static String home(String id, double x, double y, String builds, String head, int score) {
        return id + ",9,5," + x + "," + y + ",a," + builds + "," + head + ",Name" + id + ",1,1," + score;
    }

    /**
     * A fresh AppActivity per test, to which backToGame hands the map's intents.
     */
    ActivityController<AppActivity> app;

    @Before
    public void startGame() throws Exception {
        // Another class's @Before does not run here, so the static reset is called directly.
        new AppActivityTest().freshProcess();
        app = launch(ALL);
        AppActivity.setForFightFunction("", 4);
        AppActivity.setWhenCreateNewHome(5);
        // 4 receives back and fight results, 5 new-home positions, 9 neighbour requests.
        AppActivity.setRequireNearbyCallBack(9);
    }

    MapMainActivity open(String homes, String fights, int index) {
        // The "go" mode starts the map; fights holds other players' records and index names the
        // starting home, counted from 1.
        AppActivity.goMap(homes, "go", "", fights, index);
        idle();
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        // The started intent is recorded, not run, so the map is built from it.
        return Robolectric.buildActivity(MapMainActivity.class, intent).setup().get();
    }

    static void views(View view, List<View> found) {
        // Pre-order: a parent comes before its children, so searches find the outermost match
        // first.
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        List<View> all = new ArrayList<>();
        views(root, all);
        for (View view : all) {
            // isShown() also checks every ancestor, so texts of closed windows drop out; buttons
            // count too, being TextViews.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    static View screen(MapMainActivity map) {
        return map.getWindow().getDecorView();
    }

    static void click(View root, String text) {
        List<View> all = new ArrayList<>();
        views(root, all);
        for (View view : all) {
            // The first button in tree order whose text matches exactly is clicked; finding none
            // fails the test.
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    static List<ImageView> markers(MapMainActivity map) throws Exception {
        MapView mapView = get(map, "mMapView");
        List<ImageView> markers = new ArrayList<>();
        // Markers are the MapView's ImageView children in the order added: own homes, then other
        // players, so index 2 in the first test is FOE.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) mapView.getChildAt(i));
            }
        }
        return markers;
    }

    static RectangleView head(MapMainActivity map) {
        List<View> all = new ArrayList<>();
        views(screen(map), all);
        for (View view : all) {
            // The first RectangleView holds the open window's head picture; null if none is in the
            // tree.
            if (view instanceof RectangleView) {
                return (RectangleView) view;
            }
        }
        return null;
    }

    static int colour(View button) {
        // Samples pixel (12,12) of the button's bitmap background, which needs native graphics and
        // a bitmap larger than 12 pixels each way.
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(12, 12);
    }

    /** Hands an intent that the map started to AppActivity, as Android does. */
    void backToGame(MapMainActivity map, int type) {
        // Checks the map asked for AppActivity with the expected type and finished itself, then
        // delivers the intent as a new intent.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getBundleExtra("data").getInt("type"));
        assertTrue(map.isFinishing());
        app.newIntent(intent);
        idle();
    }

    @Test
    public void mapShowsHomesPlayersIconScoreAndSwitcher() throws Exception {
        MapMainActivity map = open(HOME1 + "|" + HOME2, FOE + "|" + NEAR_HOME2, 1);
        assertEquals(4, markers(map).size());
        assertEquals("Namee1的家园", markers(map).get(2).getContentDescription());
        // a head/ record's x and y are millionths of a degree from its home
        assertEquals(30.0015, map.posilist.get(2).latitude, 1e-9);
        assertEquals(113.998, map.posilist.get(2).longitude, 1e-9);
        // a marker under 200 m from another is moved by 9.009e-05 degrees each way
        LatLng nudged = map.posilist.get(3);
        assertEquals(9.009009009009009e-05, Math.abs(nudged.latitude - 30.2), 1e-12);
        assertEquals(9.009009009009009e-05, Math.abs(nudged.longitude - 114.2), 1e-12);
        // level 2 shows icon 12 (blue), level 3 icon 13 (purple), level 1 icon 1 (green)
        assertEquals(0xFF1565C0, colour(get(map, "nowHomebn")));
        assertEquals(0xFF6A1B9A, colour(map.myCardList.get(1).bnt));
        // The home switcher starts hidden, with one card per own home.
        assertEquals(View.GONE, map.homeList.getVisibility());
        assertEquals(2, map.myCardList.size());
        // The score shows with its " x " prefix next to the current home's number.
        assertTrue(texts(screen(map)).containsAll(List.of(" x 150", "1")));
    }
    @Test
    public void locateWithoutAFixFindsTheOwnHomeWithin5Km() throws Exception {
        MapMainActivity map = open(HOME1 + "|" + HOME2, "", 1);
        ((View) get(map, "myNowPosBt")).performClick();
        // 0.044 degrees of latitude is about 4.9 km from HOME2, inside 5 km, so locating opens
        // HOME2's window, numbered 2.
        fix(30.2 + 0.044, 114.2);
        assertTrue(texts(screen(map)).containsAll(List.of("Nameme的家园", "返回", "关闭", "2")));
    }

    @Test
    public void locateWithNoHomeWithin5KmOffersANewHome() throws Exception {
        MapMainActivity map = open(HOME1, "", 1);
        View locate = get(map, "myNowPosBt");
        locate.performClick();
        // 0.046 degrees, about 5.1 km, from HOME1, the only home, so a new home is offered with
        // confirm, cancel and relocate buttons.
        fix(30.046, 114.0);
        assertTrue(texts(screen(map)).containsAll(List.of("确定", "取消", "重新定位")));
        click(screen(map), "取消");
        assertFalse(texts(screen(map)).contains("确定"));
        locate.performClick();
        // Relocating closes the offer and waits; the next location reopens it, and confirming
        // sends that position to handler 5.
        click(screen(map), "重新定位");
        assertFalse(texts(screen(map)).contains("确定"));
        fix(30.047, 114.0);
        click(screen(map), "确定");
        backToGame(map, Const.BackTypeCreate);
        assertEquals("call 5 30.047,114.0", lua().get(0));

        // The same offer for a player whose score is 99 only shows a toast and leaves the map
        // open.
        map = open(home("me", 30.0, 114.0, "", "N", 99), "", 1);
        ((View) get(map, "myNowPosBt")).performClick();
        fix(30.046, 114.0);
        click(screen(map), "确定");
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void tappingAPlayerShowsItsWindowAndViewAsksForAFight() throws Exception {
        MapMainActivity map = open(HOME1, FOE, 1);
        // With one home, marker 1 is FOE.
        markers(map).get(1).performClick();
        assertTrue(texts(screen(map)).containsAll(List.of("Namee1的家园", "查看", "关闭")));
        assertNotNull(head(map).getDrawable());
        click(screen(map), "关闭");
        assertFalse(texts(screen(map)).contains("查看"));
        markers(map).get(1).performClick();
        click(screen(map), "查看");
        backToGame(map, Const.BackTypeFight);
        // The fight result carries the enemy record as built, x and y unchanged, then | and the
        // current index 1.
        assertEquals("call 4 e1,9,5,1500.0,-2000.0,a,1A1A0A0A0,head/3.jpg,Namee1,1,1,1|1", lua().get(0));
    }

    @Test
    public void tappingTheOwnHomeShowsItsWindowAndBackReturnsItsIndex() throws Exception {
        MapMainActivity map = open(HOME1 + "|" + HOME2, "", 2);
        // Started at index 2, marker 1 is HOME2, and its back button returns index 2.
        markers(map).get(1).performClick();
        assertTrue(texts(screen(map)).containsAll(List.of("Nameme的家园", "返回")));
        click(screen(map), "返回");
        backToGame(map, Const.BackTypeBack);
        assertEquals("call 4 2", lua().get(0));
    }
    @Test
    public void anHttpHeadIsDownloadedOnceThenReadFromTheCacheAndNoneShowsNothing() throws Exception {
        byte[] body = app.get().getAssets().open("res/head/7.jpg").readAllBytes();
        AtomicInteger requests = new AtomicInteger();
        // A local server on a free port counts requests and serves a head image taken from the
        // app's assets.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/h.jpg", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/h.jpg";
            // e3 has the http head and e4 the head N, which shows no picture.
            MapMainActivity map = open(HOME1, home("e3", 31, 115, "", url, 1) + "|" + home("e4", 32, 116, "", "N", 1), 1);
            markers(map).get(1).performClick();
            Object placeholder = head(map).getDrawable();
            assertNotNull(placeholder);
            // The download finishes off the main thread: poll up to 100 times at 50 ms, about 5 s,
            // until the placeholder is replaced.
            for (int i = 0; i < 100 && head(map).getDrawable() == placeholder; i++) {
                Thread.sleep(50);
                idle();
            }
            assertNotSame(placeholder, head(map).getDrawable());
            // The picture is saved as <id>head.jpg in sFileDirectory with the served length.
            assertEquals(body.length, new File(Cocos2dxHelper.sFileDirectory, "e3head.jpg").length());
            click(screen(map), "关闭");
            markers(map).get(1).performClick();
            assertNotNull(head(map).getDrawable());
            // Reopening the window reads the saved file, so the server saw one request only.
            assertEquals(1, requests.get());

            markers(map).get(2).performClick();
            assertNull(head(map).getDrawable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void switcherCardsShowTheirHomeAndAskLuaOnceForItsNeighbours() throws Exception {
        MapMainActivity map = open(HOME1 + "|" + HOME2, FOE, 1);
        View own = get(map, "nowHomebn");
        // With several homes the own-home button toggles the card list.
        own.performClick();
        assertEquals(View.VISIBLE, map.homeList.getVisibility());
        own.performClick();
        assertEquals(View.GONE, map.homeList.getVisibility());
        own.performClick();
        // Choosing card 1 hides the list, copies its icon to the own-home button, shows number 2
        // and its window, and asks handler 9 for home 2's neighbours.
        map.myCardList.get(1).bnt.performClick();
        assertEquals(View.GONE, map.homeList.getVisibility());
        assertSame(map.myCardList.get(1).bnt.getBackground(), own.getBackground());
        assertEquals(((TextView) get(map, "nowHometext")).getText().toString(), "2");
        assertTrue(texts(screen(map)).contains("Nameme的家园"));
        assertEquals(List.of("call 9 2"), lua());

        // n1's head/ picture makes 3000 an offset, so its latitude is 30.2 + 0.003 = 30.203, and
        // three markers become four.
        MapMainActivity.sendDataToMap(home("n1", 3000, 0, "", "head/5.jpg", 1) + "|", 2);
        idle();
        assertEquals(4, markers(map).size());
        assertEquals(30.203, map.posilist.get(3).latitude, 1e-9);
        map.myCardList.get(1).bnt.performClick();
        // Neither revisiting home 2 nor switching to home 1, the starting one, sends another
        // request.
        map.myCardList.get(0).bnt.performClick();
        assertEquals(List.of("call 9 2"), lua());
    }

    @Test
    public void withOneHomeTheOwnHomeButtonShowsItsWindow() throws Exception {
        // With one home the button opens that home's window instead of a list.
        MapMainActivity map = open(HOME1, "", 1);
        ((View) get(map, "nowHomebn")).performClick();
        assertTrue(texts(screen(map)).containsAll(List.of("Nameme的家园", "返回")));
    }

    @Test
    public void backButtonAndSystemBackReturnTheLastViewedIndex() throws Exception {
        MapMainActivity map = open(HOME1 + "|" + HOME2, "", 1);
        map.myCardList.get(1).bnt.performClick();
        ((LinearLayout) get(map, "myFunctionBattonView")).getChildAt(0).performClick();
        // The first function button returns the home last viewed, here 2; on the reopened map,
        // system back after choosing card 0 returns 1.
        backToGame(map, Const.BackTypeBack);
        map = open(HOME1 + "|" + HOME2, "", 1);
        map.myCardList.get(0).bnt.performClick();
        map.onBackPressed();
        backToGame(map, Const.BackTypeBack);
        // Choosing card 1 asked for home 2's neighbours; each map then reported its last viewed
        // index.
        assertEquals(List.of("call 9 2", "call 4 2", "call 4 1"), lua());
    }

    @Test
    public void fightBackReopensTheMapOnTheSameHomes() throws Exception {
        MapMainActivity map = open(HOME1 + "|" + HOME2, FOE, 2);
        markers(map).get(2).performClick();
        click(screen(map), "查看");
        backToGame(map, Const.BackTypeFight);
        // goFightBack reopens the map with the homes and index it had before the fight: two homes
        // and FOE give three markers, and number 2 is shown.
        AppActivity.goFightBack(1);
        idle();
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        map = Robolectric.buildActivity(MapMainActivity.class, intent).setup().get();
        assertEquals(3, markers(map).size());
        assertTrue(texts(screen(map)).contains("2"));
    }
}

/*
 * Shows a full-screen Baidu map of the player's own homes and rival homes. It is launched with a
 * bundle that carries pipe-separated home records, the current position and the index of the home
 * being viewed. It returns to AppActivity with a result bundle whose type says back, fight or
 * create. onCreate parses own homes into myHomes, placing a marker for each and appending its
 * position to myLatList, shows the current home's card and score, then parses rivals into myEnlist
 * keyed by nameid. Marker clicks, checkNowPos and showHome all end in createInfo, which centres
 * the map and opens an info window whose buttons start AppActivity and finish this one. Location
 * fixes and nearby lists passed to sendDataToMap come back through the static Handler mHander, so
 * an instance must have finished onCreate before sendDataToMap is called.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.crimoon.MushroomCity.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MapMainActivity extends Activity {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    /**
     * Latest known player position. It starts from the launch bundle's posx/posy and is replaced
     * by each location fix. checkNowPos treats it as unknown when both coordinates are within 1e-8
     * of zero.
     */
    LatLng myNowPos;

    /**
     * Message codes handled by mHander; MSG_TO_GET_HEAD is accepted but handled as a no-op.
     */
    public static final int MSG_TO_GET_HEAD = 1;
    public static final int MSG_TO_GO_LOCATION = 3;
    public static final int MSG_TO_GET_SEARCH = 4;

    /**
     * Static so that the static sendDataToMap can post to it. Each onCreate reassigns it, so it
     * always points at the handler of the most recently created instance.
     */
    public static Handler mHander = null;
    protected FrameLayout mFrameLayout = null;
    private LinearLayout myFunctionBattonView = null;
    protected LinearLayout mScoreFrameLayout = null;
    private Button myNowPosBt = null;
    /**
     * Horizontal strip of home cards, created only when there is more than one own home. It stays
     * null otherwise, which the home button's click handler checks before toggling it.
     */
    HorizontalScrollView homeList;
    private TextView nowHometext;
    private Button nowHomebn;
    private LocationClient mLocClient = null;
    LatLng myHome;
    /**
     * Marker positions of own homes in myHomes order, taken after any collision shift, so entry
     * i-1 is where home i is drawn.
     */
    ArrayList<LatLng> myLatList;
    /**
     * Switcher cards in the same 1-based order as myHomes; filled only when nowHomeLength is above
     * 1.
     */
    ArrayList<MC_NodeHomeCard> myCardList;
    /**
     * Every marker position placed so far, own and rival, which createPoi checks to spread out
     * markers that land too close together.
     */
    ArrayList<LatLng> posilist;
    ArrayList<MC_HomeData> myHomes;
    /**
     * Rival homes keyed by nameid. A later record with the same nameid replaces the earlier one,
     * and createInfoWindow and the fight button look rivals up here.
     */
    HashMap<String, MC_HomeData> myEnlist;
    Random random;
    /**
     * Count of non-empty own-home records from the launch bundle; a value above 1 switches on the
     * multi-home switcher in readOnMyHome.
     */
    int nowHomeLength;
    /**
     * Flags indexed by 1-based home index, valid up to 999, marking homes whose nearby rivals are
     * already loaded. showHome asks Lua for the list only while the flag is still 0.
     */
    int[] myAllNear;
    MC_HomeData nowHomeData;
    /**
     * 1-based index of the home being viewed, taken from the launch bundle.
     */
    private int myNowIndex;

    /**
     * Edge in pixels of buttons and cards; onCreate rescales it from the screen height.
     */
    public int btsize = 150;
    public int headsize = 150;

    // Marker点的图标
    private BitmapDescriptor mCurrentMarker;
    /**
     * Static hand-off from sendDataToMap to the handler: the pipe-separated nearby list and the
     * home index it belongs to.
     */
    private static String mSearchList = "";
    private static int mSearchIndex;
    /**
     * nameid of the home whose info window is open. Its button reads this at click time to choose
     * between returning and fighting.
     */
    private String nowShowNameid;

    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private float mCurrentAccracy;
    private double mHomeLat = 0.0;
    private double mHomeLon = 0.0;
    boolean isFirstLoc = true; // 是否首次定位
    boolean isGo = true;
    private MyLocationData locData;
    private float direction;
    /**
     * Lua function handle from the launch bundle. showHome calls it with a home index to request
     * that home's nearby rivals.
     */
    int mRequireNearbyCallBackFunc;
    /**
     * Home index last shown in an info window. Every return path reports it to AppActivity as
     * mLastLookIndex, and it is 0 until a window has been shown.
     */
    private int mLastLookIndex;

    /**
     * Reads the launch bundle, builds the views, places own and rival markers and creates mHander.
     * The order matters: markers need the map from initViews and initMapStatus, and readOnMyHome
     * needs nowHomeData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MCApplication)getApplication()).AddActivy(this);
        WindowManager wm = this.getWindowManager();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // Sizes scale against a 640-pixel-high reference. A 1280-pixel screen gives btsize =
        // round(1280 * 90 / 640) = 180 and headsize = round(1280 * 150 / 640) = 300.
        btsize = Math.round(screenHeight * 90 / 640.0f);
        headsize = Math.round(screenHeight * 150 / 640.0f);
        Intent intent = getIntent();
        // The caller must supply this bundle with nowdata, posx, posy, nowfightlist, myNowIndex
        // and mRequireNearbyCallBackFunc; the two strings are split below without a null check.
        Bundle aBundle = intent.getBundleExtra("bundle");
        // !+_自己的家
        String nowdata = aBundle.getString("nowdata");

        mCurrentLat = aBundle.getDouble("posx");

        mCurrentLon = aBundle.getDouble("posy");
        String nowfightlist = aBundle.getString("nowfightlist");
        myNowIndex = aBundle.getInt("myNowIndex");
        mRequireNearbyCallBackFunc = aBundle.getInt("mRequireNearbyCallBackFunc");
        myEnlist = new HashMap<String, MC_HomeData>(); // !!!#_读取附近名单
        myHomes = new ArrayList<MC_HomeData>();
        myAllNear = new int[1000];
        posilist = new ArrayList<LatLng>();
        myLatList = new ArrayList<LatLng>();
        myCardList = new ArrayList<MC_NodeHomeCard>();
        // Rivals near the current home arrive in nowfightlist below, so its index is marked as
        // loaded up front and showHome will not request them.
        myAllNear[myNowIndex] = 1;
        random = new Random(System.currentTimeMillis());
        myNowPos = new LatLng(mCurrentLat, mCurrentLon);
        nowHomeLength = 0;
        homeList = null;
        // Views and the map must exist before initMapStatus runs and before any readData call adds
        // markers.
        initViews();
        nowShowNameid = "";

        requestPermission();

        initMapStatus();
        // 读取自己的家
       { // !!!#_读取自己的home列表
            // Each non-empty pipe-separated record becomes an own home. nowHomeData is chosen by
            // 1-based position in the split array, so for "a|b|c" with myNowIndex 2 it is b.
            String[] ds = nowdata.split("\\|");
            for (int i = 0; i < ds.length; i++) {
                if (ds[i].length() <= 0) {
                    continue;
                }
                MC_HomeData aNowHomeData = readData(ds[i], true, myNowIndex);
                myHomes.add(aNowHomeData);
                if ((i + 1) == myNowIndex) {
                    nowHomeData = aNowHomeData;
                }
            {
                // Counts only non-empty records, because the continue above skips empty ones.
                nowHomeLength++;
            }
        }
        }
       { // !!!#_读取自己的家
            // Needs nowHomeData, so nowdata must contain a record at position myNowIndex.
            readOnMyHome(nowHomeData);
        }
       { // 读取对手的家
            // Rival records become markers and myEnlist entries. toList is false, so rival
            // positions never enter myLatList.
            String[] yourList = nowfightlist.split("\\|");
            for (int i = 0; i < yourList.length; i++) {
                if (yourList[i].length() <= 0) {
                    continue;
                }
                MC_HomeData enmy = readData(yourList[i], false, myNowIndex);
                if (enmy != null) {
                    myEnlist.put(enmy.nameid, enmy);
                }
            }
        }
        mHander = new Handler() {
            public void handleMessage(Message aMessage) {
                switch (aMessage.what) {
                    case MSG_TO_GET_HEAD:
                        break;
                    case MSG_TO_GO_LOCATION:
                        // Arrives after a location fix and re-runs the nearest-home check with the
                        // new myNowPos.
                        checkNowPos();
                        break;
                    case MSG_TO_GET_SEARCH:
                         {
                             {
                                 // Unlike the launch parse, empty records are not skipped here;
                                 // readData returns null for them and the null check drops them.
                                 // The home's index is flagged so showHome does not request the
                                 // same list again.
                                 String[] yourList = mSearchList.split("\\|");
                                 myAllNear[mSearchIndex] = 1;
                                 for (int i = 0; i < yourList.length; i++) {
                                     MC_HomeData enmy = readData(yourList[i], false, mSearchIndex);
                                     if (enmy != null) {
                                         myEnlist.put(enmy.nameid, enmy);
                                     }
                                 }
                             }
                         }
                        break;
                    default:
                        break;
                }
                super.handleMessage(aMessage);
            }
        };
    }

    /**
     * Wraps the given button in a btsize square frame with the headbian.png frame image layered
     * over it. The home-data argument is not read.
     */
    private FrameLayout createNodeCard(MC_HomeData nowhomedata, Button mHeadImgView) {
        FrameLayout aRelativeHeadLayout = new FrameLayout(this);
        LinearLayout.LayoutParams aLayoutParams = new LinearLayout.LayoutParams(btsize, btsize);
        aLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        aRelativeHeadLayout.setLayoutParams(aLayoutParams);
        aRelativeHeadLayout.addView(mHeadImgView);

        ImageView mTipVImg = new ImageView(this);
        FrameLayout.LayoutParams aImglayout = new FrameLayout.LayoutParams(btsize, btsize);
        mTipVImg.setLayoutParams(aImglayout);
        aRelativeHeadLayout.addView(mTipVImg);
        mTipVImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTipVImg.setImageDrawable(assets2Drawable(MapMainActivity.this, "res/headbian.png"));
        return aRelativeHeadLayout;
    }

    /**
     * Must run after initViews, where mMapView is created; it routes marker clicks to listener.
     */
    private void initMapStatus() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(listener);
    }

    /**
     * Builds the view tree: a full-screen frame holding the map and, over it, a vertical column
     * for the return and locate buttons. readOnMyHome later adds the current-home card to this
     * same column.
     */
    private void initViews() {
        ViewGroup.LayoutParams aViewGroup = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(aViewGroup);
        setContentView(mFrameLayout);

		{
            mMapView = new MapView(this);
            FrameLayout.LayoutParams mapLayoutParams = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mMapView.setLayoutParams(mapLayoutParams);
            mFrameLayout.addView(mMapView);
        }

       {
            //添加按钮


            {
                myFunctionBattonView = new LinearLayout(this);
                LinearLayout.LayoutParams aPlayParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                aPlayParam.weight = 10;
                myFunctionBattonView.setLayoutParams(aPlayParam);
                myFunctionBattonView.setOrientation(LinearLayout.VERTICAL);
                mFrameLayout.addView(myFunctionBattonView);
            }

        }
       {
            {
                // 2. 返回按钮
               {
                    // Returns to AppActivity as BackTypeBack with the last viewed index.
                    // REORDER_TO_FRONT brings an existing AppActivity forward instead of stacking
                    // a new one.
                    Button aReturnButton = new Button(this);//btbackbt.png
                    aReturnButton.setBackground(assets2Drawable(MapMainActivity.this,"res/btbackbt.png"));
                    LinearLayout.LayoutParams aReturnParam = new LinearLayout.LayoutParams(
                            btsize, btsize);
                    aReturnParam.gravity = Gravity.TOP | Gravity.RIGHT;
                    aReturnButton.setLayoutParams(aReturnParam);
                    aReturnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 数据
                            Intent aIntent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("type", Const.BackTypeBack);
                            mBundle.putInt("mLastLookIndex", mLastLookIndex);
                            aIntent.putExtra("data", mBundle);
                            aIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                         {
                                aIntent.setClass(MapMainActivity.this, AppActivity.class);
                            }
                            startActivity(aIntent);
                            finish();
                        }
                    });
                    myFunctionBattonView.addView(aReturnButton);
                }
               {
                    // Locate button: it jumps to an own home near the player or offers to found
                    // one, starting location first if no position is known.
                    myNowPosBt = new Button(this);
                    myNowPosBt.setText("");
                    myNowPosBt.setBackgroundResource(R.drawable.locatationbt);
                    {
                        LinearLayout.LayoutParams aPlayParam = new LinearLayout.LayoutParams(btsize,
                                btsize);
                        aPlayParam.gravity = Gravity.TOP | Gravity.RIGHT;
                        myNowPosBt.setLayoutParams(aPlayParam);
                    }
                    myFunctionBattonView.addView(myNowPosBt);
                    myNowPosBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkNowPos();

                        }
                    });
                }
            }

        }

    }

    /**
     * A position within 1e-8 degrees of (0, 0) means no fix yet, so location is started. The fix
     * comes back through the handler and calls this method again.
     */
    void checkNowPos() {
        if (myNowPos.latitude < 0.00000001 && myNowPos.latitude > -0.00000001 &&
                myNowPos.longitude < 0.00000001 && myNowPos.longitude > -0.00000001) {
            goLocation();
            return;
        }
        boolean hasGot = false;
        int index = 1;
        // This picks the first own home within 5000 m, in myHomes order, with its 1-based index,
        // matching myCardList and myLatList.
        for (MC_HomeData home : myHomes) {
            LatLng aLatLng = new LatLng(home.x, home.y);
            double dis = DistanceUtil.getDistance(aLatLng, myNowPos);
            // DistanceUtil returns metres. A home 4200 m away is chosen and the loop stops; one
            // 5200 m away is passed over and index moves on.
            if (dis <= 5000) {
                hasGot = true;
                Drawable icon = null;
                // With one home there is no card list, so icon stays null and showHome only opens
                // the window.
                if (nowHomeLength > 1) {
                    MC_NodeHomeCard aMC_NodeHomeCard = myCardList.get(index - 1);
                    icon = aMC_NodeHomeCard.bnt.getBackground();
                }
                showHome(home, index, icon);
                break;
            }
            index++;
        }
        // No own home within range: centre on the player at zoom 18 and open a prompt with
        // confirm, cancel and relocate buttons.
        if (!hasGot) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(myNowPos).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            LinearLayout linearLayout = new LinearLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);
            LinearLayout background = new LinearLayout(this);
            background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            background.setOrientation(LinearLayout.VERTICAL);
            background.setBackgroundResource(R.drawable.bg_rectangle_corner);

            LinearLayout datas = new LinearLayout(this);
            datas.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            datas.setOrientation(LinearLayout.VERTICAL);
            background.addView(datas);

            TextView mTextView = new TextView(this);
            mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            datas.addView(mTextView);
            mTextView.setText("当前位置5km范围内都没有您的蘑菇，\n是否花费100积分占领此地建立新的家园?");
            mTextView.setTextColor(Color.rgb(0, 0, 0));

            LinearLayout aLinearlayout = new LinearLayout(this);
            aLinearlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            background.addView(aLinearlayout);
            Button lingquBatton = new Button(this);
            lingquBatton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            aLinearlayout.addView(lingquBatton);
            lingquBatton.setText("确定");
            lingquBatton.setBackgroundResource(R.drawable.bt_rectangle_corner);
            lingquBatton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //货币不足
                    int selectIndex = Integer.parseInt(nowHomeData.score);
                    if (selectIndex < 100) {
                        Toast toast = Toast.makeText(MapMainActivity.this, "积分不足", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    // 数据
                    Intent aIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    // BackTypeCreate carries the player's position as the place to found the new
                    // home.
                    mBundle.putInt("type", Const.BackTypeCreate);
                    mBundle.putDouble("posx", myNowPos.latitude);
                    mBundle.putDouble("posy", myNowPos.longitude);
                    aIntent.putExtra("data", mBundle);
                    aIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	{
                  		aIntent.setClass(MapMainActivity.this,AppActivity.class);
                  	}
                    mBaiduMap.hideInfoWindow();
                    startActivity(aIntent);
                    finish();
                }
            });//取消
            Button closeBatton = new Button(this);
            closeBatton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            aLinearlayout.addView(closeBatton);
            closeBatton.setText("取消");
            closeBatton.setBackgroundResource(R.drawable.bt_rectangle_corner);
            closeBatton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBaiduMap.hideInfoWindow();
                }
            });
            Button brushBatton = new Button(this);
            brushBatton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            aLinearlayout.addView(brushBatton);
            brushBatton.setBackgroundResource(R.drawable.bt_rectangle_corner);
            brushBatton.setText("重新定位");
            brushBatton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Restarts location; the next fix runs checkNowPos again, which reopens this
                    // prompt or a home window.
                    goLocation();
                    mBaiduMap.hideInfoWindow();
                }
            });
            linearLayout.addView(background);
            ImageView mImageView = new ImageView(this);
            LinearLayout.LayoutParams aImglayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            aImglayout.gravity = Gravity.CENTER;
            mImageView.setLayoutParams(aImglayout);
            mImageView.setImageResource(R.drawable.triangle_down);
            linearLayout.addView(mImageView);
            addInfoWindow(linearLayout, myNowPos);
        }
    }

    /**
     * Centres the map on latLng at zoom 18 and opens an info window with the home's head image,
     * name and two buttons. It records homeindex and nameid first, because the button handlers run
     * later and read these fields.
     */
    void createInfo(MC_HomeData nowhomedata, LatLng latLng, int homeindex) {
        mLastLookIndex = homeindex;
        String pointName = nowhomedata.nameid;
        nowShowNameid = pointName;

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        LinearLayout background = new LinearLayout(this);
        background.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        background.setBackgroundResource(R.drawable.bg_rectangle_corner);
        linearLayout.addView(background);

        LinearLayout datas = new LinearLayout(this);
        datas.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        datas.setOrientation(LinearLayout.VERTICAL);
        background.addView(datas);

        LinearLayout aLinearlayout = new LinearLayout(this);
        aLinearlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        aLinearlayout.setOrientation(LinearLayout.VERTICAL);
        background.addView(aLinearlayout);

        Button lingquBatton = new Button(this);
        lingquBatton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        aLinearlayout.addView(lingquBatton);
        // The first button reads as return for the player's current home and as view for any other
        // home.
        if (pointName.equals(nowHomeData.nameid)) {
            lingquBatton.setText("返回");
        } else {
            lingquBatton.setText("查看");
        }
        lingquBatton.setBackgroundResource(R.drawable.bt_rectangle_corner);
        lingquBatton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 数据
                Intent aIntent = new Intent();
                Bundle mBundle = new Bundle();
                // Decides at click time from nowShowNameid. For a rival it sends BackTypeFight
                // with that rival's myEnlist record as a string, plus the shown index.
                if (nowShowNameid.equals(nowHomeData.nameid)) {
                    mBundle.putInt("mLastLookIndex", mLastLookIndex);
                    mBundle.putInt("type", Const.BackTypeBack);
                } else {
                    mBundle.putInt("mLastLookIndex", mLastLookIndex);
                    MC_HomeData enem = myEnlist.get(nowShowNameid);
                    mBundle.putInt("type", Const.BackTypeFight);
                    mBundle.putString("en", enem.toString());
                }
                aIntent.putExtra("data", mBundle);
                aIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	{
              		aIntent.setClass(MapMainActivity.this,AppActivity.class);
              	}   
                mBaiduMap.hideInfoWindow();
                startActivity(aIntent);
                finish();

            }
        });//取消
        Button closeBatton = new Button(this);
        closeBatton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        aLinearlayout.addView(closeBatton);
        closeBatton.setText("关闭");
        closeBatton.setBackgroundResource(R.drawable.bt_rectangle_corner);
        closeBatton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
            }
        });

        RectangleView mImageView = new RectangleView(this);
        datas.addView(mImageView);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(180, 180));
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setRectFSize(10, 10, -10, -10);
        // Head source. A URL uses the cached file <sFileDirectory>/<nameid>head.jpg if it exists;
        // otherwise it shows a random placeholder while RectangleView downloads the file. A value
        // with N but no http leaves the image unset. Anything else is loaded as an asset path
        // under res/.
        if (nowhomedata.userhead.indexOf("http") != -1 || nowhomedata.userhead.indexOf("N") != -1) {
            if (nowhomedata.userhead.indexOf("http") != -1) {
                String newfilename = Cocos2dxHelper.sFileDirectory + "/" + pointName + "head.jpg";
                File headFile = new File(newfilename);
                if (headFile.exists()) {
                    try
                    {
                        Drawable aDrawable = Drawable.createFromPath(newfilename);
                        mImageView.setImageDrawable(aDrawable);
                    }
					catch(Exception e)
					{
					
					}
                }
                else{
                    // nextInt(29) yields 0 to 28, so the placeholder is res/head/1.jpg through
                    // res/head/29.jpg.
                    mImageView.setImageDrawable(assets2Drawable(MapMainActivity.this, "res/head/" + (random.nextInt(29) + 1) + ".jpg"));
                    mImageView.startDonwn(nowhomedata.userhead,pointName);
                }
               
            }
        }else{
            mImageView.setImageDrawable(assets2Drawable(MapMainActivity.this, "res/" + nowhomedata.userhead));
        }
        // 添加

        TextView mTextView = new TextView(this);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        datas.addView(mTextView);
        mTextView.setText(nowhomedata.name + "的家园");
        mTextView.setTextColor(Color.rgb(0, 0, 0));

        ImageView mImageView2 = new ImageView(this);
        LinearLayout.LayoutParams aImglayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        aImglayout.gravity = Gravity.CENTER;
        mImageView2.setLayoutParams(aImglayout);
        mImageView2.setImageResource(R.drawable.triangle_down);
        linearLayout.addView(mImageView2);
        // 添加
        addInfoWindow(linearLayout, latLng);

    }

    /**
     * Resolves a nameid to home data: the current own home when the nameid matches, otherwise the
     * rival stored in myEnlist.
     */
    void createInfoWindow(final String pointName, LatLng latLng, int homeindex) {
        MC_HomeData nowhomedata;
        if (pointName.equals(nowHomeData.nameid)) {
            nowhomedata = nowHomeData;
        } else {
            nowhomedata = myEnlist.get(pointName);
        }
        createInfo(nowhomedata, latLng, homeindex);

    }

    // 点击事件
    BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         *
         * @param marker 被点击的 marker
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Every marker carries nameid and homeindex in the extra bundle built by createPoi.
            // Returning true marks the click as handled.
            Bundle mBundle = marker.getExtraInfo();
            String nameid = mBundle.getString("nameid");
            int homeindex = mBundle.getInt("homeindex");
            LatLng latLng = marker.getPosition();
            createInfoWindow(nameid, latLng, homeindex);
            return true;
        }
    };

    /**
     * Great-circle distance by the haversine formula. Each coordinate is converted to radians, and
     * the central angle times EARTH_RADIUS in kilometres is rounded to four decimals and then
     * scaled to metres. For example, 1.23456 km becomes 1.2346 km and then 1234.6 m.
     */
    public double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = rad(lon1);
        double radLat2 = rad(lon2);
        double a = radLat1 - radLat2;
        double b = rad(lat1) - rad(lat2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        s = s * 1000;
        return s;
    }

    /**
     * Earth radius in kilometres, used by getDistance.
     */
    private double EARTH_RADIUS = 6378.137;

    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    // !!~#_添加地图上的图层。
    private MC_HomeData readData(String minehome, boolean toList, int myNowIndex) {
        // Parses one record into MC_HomeData, places its marker through createPoi and returns the
        // data; empty input returns null and places no marker. With toList true, the drawn
        // position is also appended to myLatList.
        if (minehome.length() == 0) {
            return null;
        }
        MC_HomeData mMC_HomeData = new MC_HomeData(minehome);
        String aHeadUrl = mMC_HomeData.userhead;
        if (aHeadUrl.indexOf("head/") != -1) {
            // 坐标是相对于当前家园的偏移（百万分之一度）
            MC_HomeData currentHome = myHomes.get(myNowIndex - 1);
            // myHomes must already hold home myNowIndex. For example, a current home at x 31.2
            // with an offset x of 1500 gives 31.2 + 0.0015 = 31.2015.
            LatLng alActLng = new LatLng(currentHome.x + (mMC_HomeData.x / 1000000.0), currentHome.y + (mMC_HomeData.y / 1000000.0));
            createPoi(alActLng, mMC_HomeData, toList, myNowIndex);
        } else {
            // Any other head value means x and y are absolute coordinates.
            final LatLng d = new LatLng(mMC_HomeData.x, mMC_HomeData.y);
            createPoi(d, mMC_HomeData, toList, myNowIndex);
        }
        return mMC_HomeData;
    }

    // 读自己的家
    private void readOnMyHome(MC_HomeData mHome) {
        // Stores the home position for showSelfHome and centres the map on it at zoom 17.
        myHome = new LatLng(mHome.x, mHome.y);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(myHome).zoom(17.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // Home levels 2 and 3 map to icon numbers 12 and 13; other levels keep their own number,
        // so level 1 loads build_icon1.png.
        int level = mHome.getHomeLevel();
        if (level == 2) {
            level = 12;
        } else if (level == 3) {
            level = 13;
        }

        // 一个是家园的图片
        {
            Button mHeadImgView = new Button(this);
            mHeadImgView.setText("");
            FrameLayout.LayoutParams aLayoutParams = new FrameLayout.LayoutParams(btsize, btsize);
            mHeadImgView.setLayoutParams(aLayoutParams);
            mHeadImgView.setBackground(assets2Drawable(MapMainActivity.this, "res/pic/icon/build/build_icon" + level + ".png"));
            mHeadImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one home a click opens its info window; with several it toggles the
                    // visibility of the card strip.
                    if (myHome == null) return;
                    if (nowHomeLength == 1) {
                        showSelfHome();
                        return;
                    }
                    if (homeList != null) {
                        int aVisible = View.VISIBLE;
                        if (homeList.getVisibility() == View.VISIBLE) {
                            aVisible = View.GONE;
                        }
                        homeList.setVisibility(aVisible);
                    }

                }
            });
            FrameLayout aNowHome = createNodeCard(mHome, mHeadImgView);
            nowHomebn = mHeadImgView;
            // Several homes: build a row with the hidden card strip beside the current-home card.
            // That card gets a switch badge and a label with its index, which showHome later
            // updates.
            if (nowHomeLength > 1) {
                LinearLayout aNowPosLinear = new LinearLayout(this);
                LinearLayout.LayoutParams aPlayParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                aPlayParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                aNowPosLinear.setLayoutParams(aPlayParam);

                {
                    ImageView mTipVImg = new ImageView(this);
                    FrameLayout.LayoutParams aImglayout = new FrameLayout.LayoutParams(54, 68);
                    aImglayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    mTipVImg.setLayoutParams(aImglayout);
                    aNowHome.addView(mTipVImg);
                    mTipVImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mTipVImg.setImageDrawable(assets2Drawable(MapMainActivity.this, "res/btchange.png"));
                }
               {
                    TextView mTextView = new TextView(this);
                    mTextView.setText("" + (myNowIndex));
                    FrameLayout.LayoutParams aGravityParam = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    aGravityParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    mTextView.setLayoutParams(aGravityParam);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    mTextView.setTextColor(Color.rgb(255, 124, 0));
                    nowHometext = mTextView;
                    aNowHome.addView(mTextView);

                }

                homeList = new HorizontalScrollView(this);
                LinearLayout aNowPos = new LinearLayout(this);
                LinearLayout.LayoutParams aPlayParam2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                aNowPos.setLayoutParams(aPlayParam2);
                // Cards are numbered from 1 in myHomes order, matching myLatList and the indexes
                // that checkNowPos and showHome use.
                int index = 1;
                for (MC_HomeData home : myHomes) {
                    MC_NodeHomeCard card = new MC_NodeHomeCard(home, this, index);
                    aNowPos.addView(card);
                    index++;
                    myCardList.add(card);
                }
                aNowPos.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams aGravityParam = new LinearLayout.LayoutParams(
                        450, ViewGroup.LayoutParams.WRAP_CONTENT);
                aGravityParam.gravity = Gravity.TOP | Gravity.RIGHT;
                homeList.setLayoutParams(aGravityParam);
                homeList.addView(aNowPos);
                aNowPosLinear.addView(homeList);
                aNowPosLinear.addView(aNowHome);
                myFunctionBattonView.addView(aNowPosLinear);
                homeList.setVisibility(View.GONE);
            } else {
                myFunctionBattonView.addView(aNowHome);
            }
        }


        {
            // Score panel laid over the map: a coin image followed by the current home's score.
            mScoreFrameLayout = new LinearLayout(this);
            LinearLayout.LayoutParams frmLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mScoreFrameLayout.setLayoutParams(frmLayoutParams);

            ImageView mIconImageView = new ImageView(this);
            mScoreFrameLayout.addView(mIconImageView);
            mIconImageView.setLayoutParams(new LinearLayout.LayoutParams(100,100));
            mIconImageView.setAdjustViewBounds(true);
            mIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Drawable mCoinDrawable = assets2Drawable(this,"res/coin1.png");
            mIconImageView.setImageDrawable(mCoinDrawable);
            TextView mScoreTextView = new TextView(MapMainActivity.this);
            mScoreTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            mScoreFrameLayout.addView(mScoreTextView);
            mScoreTextView.setText(" x " + mHome.score);
            mScoreTextView.setTextColor(Color.rgb(0,0,0));
            mFrameLayout.addView(mScoreFrameLayout);
        }
    }

    /**
     * Opens the info window for the current home at the position stored by readOnMyHome.
     */
    public void showSelfHome() {
        createInfoWindow(nowHomeData.nameid, myHome, myNowIndex);
    }

    /**
     * icon is non-null only when the multi-home switcher exists. homeList and nowHometext are
     * created only in that case, so they are touched only then.
     */
    public void showHome(MC_HomeData homeData, int homeindex, Drawable icon) {
        // homeindex must be from 1 to the size of myLatList. With the switcher present, it also
        // hides the strip, relabels and re-icons the current-home button, and asks Lua for that
        // home's nearby rivals while its myAllNear flag is 0. The reply comes back through
        // sendDataToMap.
        createInfo(homeData, myLatList.get(homeindex - 1), homeindex);
        if (icon != null) {
            homeList.setVisibility(View.GONE);
            nowHometext.setText("" + (homeindex));
            nowHomebn.setBackground(icon);
            if (myAllNear[homeindex] == 0) {
                //搜索
               Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mRequireNearbyCallBackFunc, "" + homeindex);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When brought back with REORDER_TO_FRONT on API 19 or later and this is not the task
        // root, the whole task is also moved to the front.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (!isTaskRoot()) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }
            }
        }
        Bundle aBundle = intent.getBundleExtra("bundle");
        int fightresult = aBundle.getInt("fightresult");
    }

    // 开始定位
    public void goLocation() {
        // Creates the client only when none exists, asking for GPS, bd09ll coordinates and a 1000
        // ms scan. The listener stops and clears the client after the first fix, so each call
        // yields one fix and the next call builds a new client.
        if (mLocClient == null) {
            // 定位初始化
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(new GOLocationListenner());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
        }
        mLocClient.start();
    }

    // 定位监听回调
    public class GOLocationListenner implements BDLocationListener {

        /**
         * Handles a location fix from the client created in goLocation.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Null fixes are ignored and the client keeps running until a real fix arrives.
            if (location == null) {
                return;
            }
            myNowPos = new LatLng(location.getLatitude(), location.getLongitude());
            if (mLocClient != null) {
                mLocClient.stop();
                mLocClient = null;
            }
            // Hands the fix to mHander, which runs checkNowPos on the thread that created the
            // handler.
            mHander.sendEmptyMessage(MSG_TO_GO_LOCATION);
        }
    }

    /**
     * Static, so the permission request is made at most once per process, even if this activity is
     * recreated.
     */
    private static boolean isPermissionRequested;

    /**
     * Runtime requests exist only from Android 6.0; earlier versions return at once. Only fine
     * location is asked for, and only when it is not already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!isPermissionRequested) {
            isPermissionRequested = true;
            ArrayList<String> permissionsList = new ArrayList<String>();
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            for (String perm : permissions) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(perm);
                }
            }
            if (permissionsList.size() == 0) {
                return;
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 0);
            }
        }
    }

    // 发点的时候创建图标
    public void createPoi(LatLng to, MC_HomeData homedata, boolean toLi, int index) {
        // Home levels 2 and 3 map to icon numbers 12 and 13, as in readOnMyHome, so markers and
        // the home button use the same icon set.
        int mLevel = homedata.getHomeLevel();
        if (mLevel == 2) {
            mLevel = 12;
        } else if (mLevel == 3) {
            mLevel = 13;
        }
        // 与已有图标距离过近时随机错开一点
        for (LatLng den : posilist) {
            // Each earlier marker within 200 m moves this one by a fixed step, with the sign
            // chosen at random on each axis. The shifted point is tested only against the entries
            // that remain in the loop.
            if (DistanceUtil.getDistance(to, den) < 200) {
                to = new LatLng(to.latitude + (random.nextInt(2) == 1 ? 9.009009009009009e-05 : -9.009009009009009e-05),
                        to.longitude + (random.nextInt(2) == 1 ? 9.009009009009009e-05 : -9.009009009009009e-05));
            }
        }
        // Stored after shifting, so later markers avoid this spot and myLatList holds the position
        // actually drawn.
        posilist.add(to);
        Bundle aBundle = new Bundle();
        aBundle.putString("nameid", homedata.nameid);
        aBundle.putInt("homeindex", index);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromAsset("res/pic/icon/build/build_icon" + mLevel + ".png");
        MarkerOptions option = new MarkerOptions().position(to).title(homedata.name + "的家园").icon(mCurrentMarker).animateType(MarkerOptions.MarkerAnimateType.grow).extraInfo(aBundle);
        mBaiduMap.addOverlay(option);
        if (toLi) {
            myLatList.add(to);
        }

    }


    /**
     * Shows the given view as an info window anchored at latLng with a y offset of -100.
     */
    public void addInfoWindow(View mImageView2, LatLng latLng) {
        //构造InfoWindow
        //point 描述的位置点
        //yOffset InfoWindow Y轴偏移量
        InfoWindow mInfoWindow = new InfoWindow(mImageView2, latLng, -100);

        //使InfoWindow生效
        mBaiduMap.showInfoWindow(mInfoWindow);

    }

    public void onGetSearchResult(CloudSearchResult result, int poiindex) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the intent then brings AppActivity forward with the same
        // back result that the return button sends.
        super.onBackPressed();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("type", Const.BackTypeBack);
        bundle.putInt("mLastLookIndex", mLastLookIndex);
        intent.putExtra("data", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    
      	{
        	intent.setClass(this,AppActivity.class);
      	}           
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending location request so that no fix is delivered after the map is
        // destroyed.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }

        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        ((MCApplication)getApplication()).removeActivy(this);
    }

    /**
     * Stores the nearby list and home index in statics and posts MSG_TO_GET_SEARCH. mHander must
     * already exist. A second call made before the message is handled overwrites the first list.
     */
    public static void sendDataToMap(String nearlist, int index) {
        mSearchList = nearlist;
        mSearchIndex = index;
        mHander.sendEmptyMessage(MSG_TO_GET_SEARCH);
    }

    public void getSearch() {

    }

    public int getDis() {
        return 0;
    }

    /**
     * Turns comma-separated decimal character codes into a string, so "72,105" gives "Hi". A part
     * that is not a number throws NumberFormatException.
     */
    public String asciiToString(String value) {
        StringBuffer sbu = new StringBuffer();
        String valuea[] = value.split(",");
        for (int i = 0; i < valuea.length; i++) {
            sbu.append((char) Integer.parseInt(valuea[i]));// 直接强制转化就OK
        }
        return sbu.toString();
    }

    /**
     * Loads an asset as a Drawable. On any failure it prints the stack trace and returns null, and
     * a stream that was opened is always closed.
     */
    public Drawable assets2Drawable(Context context, String path) {
        Drawable mDrawable = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            mDrawable = Drawable.createFromStream(is, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mDrawable;
    }
}

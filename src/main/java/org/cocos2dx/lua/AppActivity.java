/*
 * Connects a Lua game running in this Cocos2d-x activity to native Android features: location,
 * Weibo login and chat, image sharing to Weibo and WeChat, ads, speech, and a map screen. Lua
 * calls the static methods, which store callback handles and data in static fields and then post a
 * message number to mHander. The handler built in onCreate does the work on the main thread and
 * answers Lua through Cocos2dxLuaJavaBridge. Positions come from either Baidu's LocationClient or
 * the system LocationManager; both write mCurrentLat/mCurrentLon and post MSG_TO_SETPOSITION.
 * MapMainActivity comes back through onNewIntent with a "data" bundle.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Implements WbShareCallback so the Weibo share handler can report success, failure or cancel back
 * to this activity after onActivityResult forwards the result to it.
 */
public class AppActivity extends Cocos2dxActivity implements WbShareCallback
{

    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * Comma-separated Weibo permission scopes, passed with APP_KEY and REDIRECT_URL into the
     * AuthInfo that onCreate installs.
     */
    public static final String SCOPE        = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    /**
     * 定位请求回调接口
     */
    public class MyLocationListenner implements BDLocationListener
    {
        /**
         * Takes one fix from the Baidu client and stores it in the shared static coordinates. It
         * then stops and drops the client, so the next goLocation builds a fresh one. Finally it
         * posts MSG_TO_SETPOSITION, so Lua gets the coordinates on the main thread.
         */
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null result is ignored and the client keeps running, so a later callback can still
            // deliver a position.
            if (location == null)
            {
                return;
            }
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            if (mLocClient != null)
            {
                mLocClient.stop();
                mLocClient = null;
            }

            mHander.sendEmptyMessage(MSG_TO_SETPOSITION);
        }
    }

    /**
     * Null whenever no Baidu request is active; goLocation creates it lazily, and the listener and
     * onDestroy both stop it and clear it.
     */
    private LocationClient mLocClient;
    private MyLocationListenner myListener;

    /**
     * Weibo token loaded from AccessTokenKeeper in onCreate, replaced on login success and by an
     * empty token on logout; the chat and login cases read its uid and token.
     */
    private Oauth2AccessToken mAccessToken;

    //微博授权
    private SsoHandler mSsoHandler;


    /**
     * Home data saved by goMap and put into the bundles sent to MapMainActivity.
     */
    private static String nowHomeData;
    /**
     * Latest fix, written by both location listeners and by a create-home return from the map.
     * goRelocation and goMap treat a value within ±1e-8 of zero as having no fix.
     */
    private static double mCurrentLat;
    private static double mCurrentLon;
    /**
     * Lua function handles from Cocos2dxLuaJavaBridge, where -1 means none is set. Login and share
     * handles are released after one use; the others are kept until onDestroy.
     */
    static private int mluaLocationCallBack = -1;
    static private  int mFightFunc = -1;
    static private int mNoMapFunc = -1;
    static private int mRequireNearbyCallBackFunc = -1;
    static private int mLoginbackFunc = -1;
    static private int mCreateNewFunc = -1;
    static private int mShareSuccessCallbackFunc = -1;
    /**
     * Index the map activity last showed, returned to Lua by MSG_TO_GO_BACK_FROMMAP and appended
     * to enemy data for MSG_TO_GOFight.
     */
    static private int goIndex;
    /**
     * Set by goFightBack and passed to MapMainActivity in the MSG_TO_FIGHTBACK bundle.
     */
    static private int fightresult = -1;
    static private  int myNowIndex = 1;
    private static String nowFightList = "";



    private String provider;


    /**
     * True until the first position reaches Lua or a relocation is asked for. It decides whether
     * MSG_TO_SETPOSITION appends ",go" and whether MSG_TO_GO_LOCATION shows the retry toast.
     */
    private static boolean isFirstLocation = true;// 第一次定位

    /**
     * Request code for the single fine-location request made by systemGetLocation, handled apart
     * from the batch request in onRequestPermissionsResult.
     */
    private static final int LOCATION_CODE = 5;
    /**
     * Assigned by systemGetLocation and set back to null after the first system fix, so onDestroy
     * only removes updates that are still registered.
     */
    LocationManager lm;


    /**
     * android 6.0 以上需要动态申请权限
     * */
    private static final int    MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
    private        static boolean      isPermissionRequested;
    /**
     * Order matters: requestPermission tests positions 1 (storage) and 3 (fine location) by index,
     * so reordering this array changes which setup runs when a permission is already granted.
     */
    private        static String[]     permissions                = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };
    /**
     * Rebuilt on every requestPermission call so it holds only the permissions not yet granted.
     */
    private List<String> mPermissionList                    = new ArrayList<>();

    /**
     * Path of the image to share, set by share and read by the Weibo and both WeChat share cases.
     */
    private static String sharefile;

    /**
     * Created on the first Weibo share; once it exists, onActivityResult passes every result
     * intent to it.
     */
    private WbShareHandler shareHandler = null;
    private		String myDownUrl = "https://download.example/app";


    /**
     * Created by whichever WeChat share case runs first. The two cases pass different third
     * arguments to createWXAPI, and the first one to run decides it for both.
     */
    private IWXAPI api = null;

    // 缩略图尺寸
    private static final int THUMB_SIZEWIDTH = 96;
    /**
     * Each shared image is scaled to 96x64 before depthCompressBitmap shrinks it further for the
     * WeChat thumbnail.
     */
    private static final int THUMB_SIZEHEIGHT = 64;


    /**
     * The session scene is used by MSG_TO_SHARE_TO_WEIXIN and the timeline scene by
     * MSG_TO_SHARE_TO_PENGYOUQUAN.
     */
    private int   mTargetScene = SendMessageToWX.Req.WXSceneSession;
    private int   mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Builds a WeChat transaction id: the type followed by the current millisecond count, or the
     * bare count when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Shrinks a bitmap until its JPEG form is at most 96*1024*2 = 196608 bytes, then decodes those
     * bytes into a new bitmap. w / 480 is integer division, widened to float afterwards. For
     * example, a width of 96 gives 0, so the scale is 0.55; a width of 960 gives 2, so the scale
     * is 0.35.
     */
    public static Bitmap depthCompressBitmap(Bitmap bmp) {
        Bitmap bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode returns no pixels, so this pass only fills outWidth and outHeight.
        newOpts.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        float size2 = w / 480;
        float be2 = (size2 >= 2.0f) ? 0.35f : 0.55f;

        Matrix matrix = new Matrix();
        matrix.setScale(be2, be2);// 长和宽放大缩小的比例
        int nw = newOpts.outWidth;
        int nh = newOpts.outHeight;
        // Copies the whole source through the scale matrix, so the result is about nw*be2 by
        // nh*be2. For example, 96x64 at 0.55 becomes about 53x35.
        bitmap = Bitmap.createBitmap(bmp, 0, 0, nw, nh, matrix, true);
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // After the quality-50 encode above, the loop tries quality 40, 30, 20 and 10 in turn. It
        // stops when the bytes fit, or after the quality-10 pass, when options reaches 0.
        int options = 40;
        while (baos.toByteArray().length > 96 * 1024 * 2) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options = options - 10;
            if (options <= 0) {
                break;
            }
        }
        // If even quality 10 is too large, the data is decoded, scaled by 0.8 and encoded once
        // more at quality 70, with no further size check.
        if (baos.toByteArray().length > 96 * 1024 * 2) {
            ByteArrayInputStream isBm2 = new ByteArrayInputStream(baos.toByteArray());
            // inJustDecodeBounds was reset to false, so this and the final decode read full
            // pixels.
            Bitmap tmpBit = BitmapFactory.decodeStream(isBm2, null, newOpts);
            matrix.setScale(0.8f, 0.8f);
            Bitmap resizedBitmap = Bitmap.createBitmap(tmpBit, 0, 0, tmpBit.getWidth(), tmpBit.getHeight(), matrix,
                    true);
            baos.reset();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        }
        // The caller gets a fresh bitmap; the input bmp is not recycled here, so the caller still
        // owns it.
        ByteArrayInputStream isBm3 = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm3, null, newOpts);
        return bitmap;
    }

    public AppActivity()
    {

    }



    /**
     * Assigned only in the task-root instance's onCreate. Every static entry point and listener
     * posts to it, so they depend on that onCreate having run first.
     */
    public static Handler mHander = null;
    /**
     * Created once storage is usable, in requestPermission or in the permission result;
     * MSG_TO_TALK skips speaking while it is null.
     */
    Speech mSpeech = null;

    /**
     * Shows the page ad through the handler; onNewIntent calls it when the map returns with a back
     * type.
     */
    static void toAddPager(){
        mHander.sendEmptyMessage(MSG_TO_ADD_AD);
    }




    /**
     * Message codes for mHander. share computes codes 13 to 15 by adding to MSG_TO_FIGHTBACK, so
     * those three must stay consecutive and in this order.
     */
    public static final int MSG_TO_ADD_AD = 1;
    public static final int MSG_TO_ADD_PAGE = 2;
    public static final int MSG_TO_GO_LOCATION = 3;
    public static final int MSG_TO_REQUIREPERMISSION = 4;
    public static final int MSG_TO_SETPOSITION = 5; //将坐标放进去
    public static final int MSG_TO_GOMap = 6;
    public static final int MSG_TO_GOFight = 7;
    public static final int MSG_TO_LOGIN = 8;
    public static final int MSG_TO_LOGOUT = 9;
    public static final int MSG_TO_GET_HEAD = 10;
    public static final int MSG_TO_GET_CHAT = 11;
    public static final int MSG_TO_FIGHTBACK = 12;
    public static final int MSG_TO_SHARE = 13;
    public static final int MSG_TO_SHARE_TO_WEIXIN = 14;
    public static final int MSG_TO_SHARE_TO_PENGYOUQUAN = 15;
    public static final int MSG_TO_GO_BACK_FROMMAP = 16;
    public static final int MSG_TO_TALK = 17;
    public static final int MSG_TO_NO_MAP = 18;
    public static final int MSG_TO_CREATE_NEWHOME = 19;
    public static final int MSG_TO_SHARE_SUCESS = 20;
    public static final int MSG_TO_USER_WERIBO = 21;


    /**
     * Enemy data from the map with "|" and goIndex appended, sent to mFightFunc by MSG_TO_GOFight.
     */
    String enFightData;
    /**
     * Text spoken on MSG_TO_TALK. onCreate sets a default, and goTalk replaces it only with
     * non-empty text.
     */
    static private  String mTalkString;

    /**
     * On API 23 and above, gathers the ungranted permissions into one dialog with code 2. For
     * permissions already granted, it runs their setup right away: storage runs checkFiles and
     * creates Speech, and location runs goLocation. Below API 23 all of these setups run directly.
     * When nothing is missing, no dialog is shown.
     */
    private void requestPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++)
            {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                {
                    mPermissionList.add(permissions[i]);
                }
                else
                {
                    if(i == 1)/// 内部存储
                    {
                        checkFiles();
                        mSpeech = new Speech(this);
                    }else if(i == 3/*定位权限*/){
                        goLocation();
                    }
                }
            }
            if (mPermissionList.isEmpty())
            {
                return;
            }
            else
            {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
            }
        }
        else
        {
            checkFiles();
            mSpeech = new Speech(this);
            goLocation();
        }
    }

    /**
     * For code 2, results are matched by permission name, not by index, because the request held
     * only the missing permissions. For example, if only storage and location were missing,
     * storage is index 0 and location is index 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA)
        {
            for (int i = 0; i < grantResults.length; i++)
            {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    //内部存储的路径
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        //写入相关的函数
                        checkFiles();
                        mSpeech = new Speech(this);
                    }
                    else
                    {
                        // When the system would still show a rationale, the user has not refused
                        // for good, so this permission is skipped. Otherwise setup falls back to
                        // the app's internal files directory.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                        {
                            continue;
                        }
                        // Points Cocos2dxHelper.sFileDirectory at internal storage so that
                        // checkFiles creates its folders there instead.
                        Cocos2dxHelper.sFileDirectory = getFilesDir().getAbsolutePath();
                        checkFiles();
                        mSpeech = new Speech(this);
                    }
                }
                else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)/*定位权限*/)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        goLocation();
                    }
                }
            }

        }else if(requestCode == LOCATION_CODE){
            // Code 5 comes from systemGetLocation. A grant retries it. A refusal shows a toast and
            // posts MSG_TO_NO_MAP, which calls mNoMapFunc with "1".
            if( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ){
                systemGetLocation();
            }else{
                Toast.makeText(AppActivity.this, "定位权限被禁止，相关地图功能无法使用！", Toast.LENGTH_LONG).show();
                mHander.sendEmptyMessage(MSG_TO_NO_MAP);

            }
        }

        // The superclass is called after both branches, whichever request code arrived.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    public FrameLayout getFrameLayout()
    {
        return mFrameLayout;
    }

	/************************************************************定位**********************************/
	public static void goRelocation(final String useType)
	{
	    isFirstLocation = false;
        // && binds tighter than ||, so this is true when either coordinate lies within ±1e-8 of
        // zero; NaN also counts as no fix. For example, lat 0.0 asks for a new location, while lat
        // 31.2 with lon 121.5 calls Lua with "31.2,121.5,go".
        if (!(mCurrentLat > 1.0E-8) && !(mCurrentLat < -1.0E-8) || !(mCurrentLon > 1.0E-8) && !(mCurrentLon < -1.0E-8))
		{
            //当前位置取得不成功 让lua更新一次定位信息
            mHander.sendEmptyMessage(MSG_TO_GO_LOCATION);
		}
		else
		{
            String strParam = ""  + mCurrentLat + "," + mCurrentLon + ",go";
            // This call runs on the caller's thread rather than through mHander.
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mluaLocationCallBack, strParam);
		}

	}

    /**
     * Null or empty text keeps the previous string, but the message is still posted, so that
     * string is spoken again.
     */
    public static void goTalk(String talk){
        if(talk != null && (talk.length() > 0) ){
            mTalkString = talk;
        }

        mHander.sendEmptyMessage(MSG_TO_TALK);
    }


	/************************************************************定位**********************************/

    public static void goFightBack(int fr){
        fightresult = fr;
        mHander.sendEmptyMessage(MSG_TO_FIGHTBACK);
    }


    /**
     * Opens ChatActivity with the current token's uid and token through the handler.
     */
    public static void goChat(){
        mHander.sendEmptyMessage(MSG_TO_GET_CHAT);
    }

	public static void goMap(String homeData, String useType, String ext1, String fightlist, int nowIndex)
	{
		// "Na" only refreshes the position; any other type saves the home data, fight list and
		// index, then opens the map.
		if(useType.equals("Na")){
            //重定位一次
            isFirstLocation = false;
            if (!(mCurrentLat > 1.0E-8) && !(mCurrentLat < -1.0E-8) || !(mCurrentLon > 1.0E-8) && !(mCurrentLon < -1.0E-8))
            {
                mHander.sendEmptyMessage(MSG_TO_GO_LOCATION);
            }
            else
            {
                // With a valid fix, MSG_TO_SETPOSITION is posted again, and because
                // isFirstLocation is now false, Lua gets the ",go" form.
                mHander.sendEmptyMessage(MSG_TO_SETPOSITION);
            }
		}else{
			//保存当前领地数据
			nowHomeData = homeData;
            nowFightList = fightlist;
            myNowIndex = nowIndex;

			mHander.sendEmptyMessage(MSG_TO_GOMap);
		}

	}



	public static void  setHead(String nowhead, String userid){

	}

	public static void sendMessage(String host, String msg){

	}

    /**
     * Not called from here; the handle is passed to MapMainActivity in the map bundles and
     * released in onDestroy.
     */
    public static void setRequireNearbyCallBack(int handler){
        mRequireNearbyCallBackFunc = handler;
    }

    /**
     * Stores the Lua function that receives the enemy data and the back-from-map index.
     */
    public static void setForFightFunction(String ennemyData, int fightFunc){
        mFightFunc = fightFunc;
    }

    /**
     * The handle is used once: the handler either answers at once from a valid cached token or
     * starts SSO, and releases the handle after the result.
     */
    public static void goLogin(String result, int loginFunc){
        mLoginbackFunc = loginFunc;
        mHander.sendEmptyMessage(MSG_TO_LOGIN);

    }
    /**
     * Until this is set, MSG_TO_SETPOSITION returns without reporting anything.
     */
    public static void setLocateCallBack(String useStr, int handler){
        mluaLocationCallBack = handler;
    }

    /**
     * The user name travels in msg.obj and becomes the "touser" extra for ChatActivity.
     */
    public static  void goWeibo(String username){
        Message msg = new Message();

        msg.what = MSG_TO_USER_WERIBO;
        msg.obj = username;
        mHander.sendMessage(msg);

    }

    public static void setNoeMapCallBack(int mapnoFunc){
        mNoMapFunc = mapnoFunc;
    }

    public static void setWhenCreateNewHome(int createFunc){
        mCreateNewFunc = createFunc ;
    }

    public static void goLogout(){
        mHander.sendEmptyMessage(MSG_TO_LOGOUT);
    }

	/**
	 * Sends the user to the home screen, removes the activities tracked by MCApplication, then
	 * kills the process. The cast needs getContext() to be an AppActivity.
	 */
	public static void toExitGame(){

		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_HOME);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		AppActivity.getContext().startActivity(intent);

		((MCApplication)((AppActivity)getContext()).getApplication()).removeAllActivy();

		Process.killProcess(Process.myPid());

	}

    /**
     * Releases any earlier pending callback before storing the new one, so at most one share
     * callback holds a Lua reference.
     */
    public static void share(String path, int shareType, int callback){
        sharefile = path;
        if(mShareSuccessCallbackFunc != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mShareSuccessCallbackFunc);
        }
        mShareSuccessCallbackFunc = callback ;
        // shareType is added to MSG_TO_FIGHTBACK (12), so 1, 2 and 3 post 13, 14 and 15. Any other
        // value posts whatever message has that number, e.g. 0 posts MSG_TO_FIGHTBACK itself.
        // shareType 1..3 对应 MSG_TO_SHARE..MSG_TO_SHARE_TO_PENGYOUQUAN
        mHander.sendEmptyMessage(shareType + MSG_TO_FIGHTBACK);
    }

	/**
	 * The virtual-button flag is set before the superclass runs. A non-root duplicate returns
	 * right after super.onCreate, so it never replaces mHander or registers with MCApplication.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        if (!this.isTaskRoot()) {
            return;
        }
        ((MCApplication)getApplication()).AddActivy(this);

        // The Weibo SDK is installed before SsoHandler and token reads, which depend on it.
        WbSdk.install(this,new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE));
        AdViewManager.createInstance(this);
        // 创建微博实例
        mSsoHandler = new SsoHandler(AppActivity.this);

        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        mTalkString = "欢迎来到蘑菇城市";
        // Created with no Looper argument, so it binds to the main thread running onCreate, and
        // every case below runs there.
        mHander = new Handler() {

            @Override
            public void handleMessage(Message message)
            {
                switch (message.what)
                {
                    case MSG_TO_ADD_AD :{
                        AdViewManager.getInstance().toShowPageAd();

                    } break;
                    case MSG_TO_ADD_PAGE:
                    {
                        AdViewManager.getInstance().toShowPageAd();
                    }break;
                    case MSG_TO_USER_WERIBO:{
                        //打开与指定用户的聊天界面
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        // The chat screen gets the saved Weibo uid and token plus the target user.
                        mBundle.putString("uid", mAccessToken.getUid());
                        mBundle.putString("accesstoken", mAccessToken.getToken());
                        mBundle.putString("touser", (String)message.obj);
                        mIntent.putExtra("bundle", mBundle);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mIntent.setClass(AppActivity.this, ChatActivity.class);
                        AppActivity.this.startActivity(mIntent);

                    }break;
                    case MSG_TO_TALK:{

                        if(mSpeech != null){
                            mSpeech.speech(mTalkString);
                        }
                    }break;
                    // The Lua callback runs once with an empty string and is then released and
                    // reset to -1.
                    case MSG_TO_SHARE_SUCESS:{
                        if(mShareSuccessCallbackFunc != -1){
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mShareSuccessCallbackFunc, "");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mShareSuccessCallbackFunc);
                            mShareSuccessCallbackFunc = -1;
                        }
                    }break;
                    case MSG_TO_CREATE_NEWHOME:
                    {
                        if(mCreateNewFunc != -1){
                            // Uses the coordinates that onNewIntent's create branch just copied
                            // from the map, sent as "lat,lon".
                            String strParam = ""  + mCurrentLat + "," + mCurrentLon;
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCreateNewFunc, strParam);
                        }
                    }
                    break;
                    case MSG_TO_NO_MAP:{
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mNoMapFunc, "1");
                    }break ;
                    case MSG_TO_GO_BACK_FROMMAP:{
                        // goIndex was set by onNewIntent just before this message was posted.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mFightFunc, goIndex + "");
                    }break;
                    case MSG_TO_GET_CHAT:{
                        //打开聊天界面
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("uid", mAccessToken.getUid());
                        mBundle.putString("accesstoken", mAccessToken.getToken());
                        mIntent.putExtra("bundle", mBundle);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mIntent.setClass(AppActivity.this, ChatActivity.class);
                        AppActivity.this.startActivity(mIntent);
                    }break;
                    case MSG_TO_GOFight:{
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mFightFunc, enFightData);

                    }break;
                    // Posted by systemGetLocation when no enabled fine provider exists; it opens
                    // the system permission page through PermissionPageUtils.
                    case MSG_TO_REQUIREPERMISSION:{
                        //没有权限 提示去开权限
                        Toast.makeText(AppActivity.this, "未开启定位权限，请开启定位进行战斗", Toast.LENGTH_LONG).show();
                        PermissionPageUtils permissionPageUtils = new PermissionPageUtils(AppActivity.this);
                        permissionPageUtils.jumpPermissionPage();
                    }break;
                    case MSG_TO_GO_LOCATION:{
                        if(!isFirstLocation)
                        {
                            Toast.makeText(AppActivity.this, "未获取到位置，重新定位中,请检查网络和定位权限", Toast.LENGTH_LONG).show();
                        }
                        systemGetLocation();
                    }break;
                    case MSG_TO_SETPOSITION: {
                        // Returns with no callback set, so isFirstLocation stays true until a
                        // callback is registered.
                        if (mluaLocationCallBack == -1)
                        {
                            return;
                        }
                        String strParam = "";
                        // The first report is "lat,lon", such as "31.2,121.5"; later reports add
                        // ",go", such as "31.2,121.5,go".
                        if (isFirstLocation)
                        {
                            strParam = "" + mCurrentLat + "," + mCurrentLon + "";
                            isFirstLocation = false;
                        }
                        else
                        {
                            strParam = "" + mCurrentLat + "," + mCurrentLon + "," + "go";
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mluaLocationCallBack, strParam);
                    } break;
                    case MSG_TO_GOMap:{
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("nowdata", nowHomeData);
                        mBundle.putDouble("posx", mCurrentLat);
                        mBundle.putDouble("posy", mCurrentLon);
                        mBundle.putString("nowfightlist", nowFightList);
                        mBundle.putInt("mRequireNearbyCallBackFunc", mRequireNearbyCallBackFunc);
                        mBundle.putInt("myNowIndex", myNowIndex);
                        mIntent.putExtra("bundle", mBundle);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mIntent.setClass(AppActivity.this, MapMainActivity.class);
                        AppActivity.this.startActivity(mIntent);
                    }break;
                    case MSG_TO_LOGIN:
                    {
                        // A valid cached token answers Lua at once with "token,uid". Otherwise SSO
                        // starts, and its result comes back through onActivityResult to
                        // LoginAuthListener.
                        if (mAccessToken != null && mAccessToken.isSessionValid())
                        {
                            String strParam = "" + mAccessToken.getToken() + "," + mAccessToken.getUid();
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginbackFunc, strParam);
                            if(mLoginbackFunc != -1){
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginbackFunc );
                                mLoginbackFunc = -1;
                            }
                        }
                        else
                        {
                            mSsoHandler.authorize(new LoginAuthListener());
                        }
                    }break;

                    case MSG_TO_LOGOUT:
                    {
                        // Clears the saved token and puts an empty token in memory, so the next
                        // login goes through SSO.
                        AccessTokenKeeper.clear(getApplicationContext());
                        mAccessToken = new Oauth2AccessToken();

                    }break;
                    case MSG_TO_SHARE_TO_WEIXIN:
                    {
                        if (api == null)
                        {
                            api = WXAPIFactory.createWXAPI(AppActivity.this, Const.APP_ID, true);
                            api.registerApp(Const.APP_ID);
                        }
                        WXMediaMessage msg = new WXMediaMessage();
                        try {
                            // Loads the file, uses the full image as the media object, and builds
                            // a 96x64 thumbnail before recycling the original. If reading or
                            // decoding throws, the request is still sent with whatever fields were
                            // set.
                            InputStream inStream = new FileInputStream(sharefile);
                            Bitmap resultBm = BitmapFactory.decodeStream(inStream);
                            inStream.close();
                            WXImageObject wxImageObject = new WXImageObject(resultBm);
                            msg.mediaObject = wxImageObject;

                            Bitmap thumbBmp = Bitmap.createScaledBitmap(resultBm, THUMB_SIZEWIDTH, THUMB_SIZEHEIGHT, true);
                            resultBm.recycle();
                            Bitmap tmpBt = depthCompressBitmap(thumbBmp);
                            thumbBmp.recycle();
                            msg.thumbData = Util.bmpToByteArray(tmpBt, true);
                        } catch (Exception e){

                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = mTargetScene;
                        api.sendReq(req);
                    }break;
                    case MSG_TO_SHARE_TO_PENGYOUQUAN:{
                        if (api == null)
                        {
                            api = WXAPIFactory.createWXAPI(AppActivity.this, Const.APP_ID, false);
                            api.registerApp(Const.APP_ID);
                        }
                        WXMediaMessage msg = new WXMediaMessage();
                        try {
                            InputStream inStream = new FileInputStream(sharefile);
                            Bitmap resultBm = BitmapFactory.decodeStream(inStream);
                            inStream.close();
                            WXImageObject wxImageObject = new WXImageObject(resultBm);
                            msg.mediaObject = wxImageObject;
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(resultBm, THUMB_SIZEWIDTH, THUMB_SIZEHEIGHT, true);
                            resultBm.recycle();
                            Bitmap tmpBt = depthCompressBitmap(thumbBmp);
                            thumbBmp.recycle();
                            msg.thumbData = Util.bmpToByteArray(tmpBt, true);
                        } catch (Exception e){

                        }


                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = mTargetScene2;
                        api.sendReq(req);
                    }break;
                    case MSG_TO_SHARE:{
                        // The handler is built and registered once. Its result reaches
                        // onWbShareSuccess, onWbShareFail or onWbShareCancel through
                        // onActivityResult.
                        if (shareHandler == null) {
                            shareHandler = new WbShareHandler(AppActivity.this);
                            shareHandler.registerApp();
                            shareHandler.setProgressColor(0xff33b5e5);
                        }
                        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                        TextObject tObj = new TextObject();
                        // The post text is the tag phrase followed by the download link, which is
                        // also the action URL.
                        tObj.text = "我在#蘑菇城市#等你" + myDownUrl;
                        tObj.title = "蘑菇城市";
                        tObj.actionUrl = myDownUrl;
                        ImageObject imgobj = new ImageObject();
                        try{
                            InputStream inStream = new FileInputStream(sharefile);
                            imgobj.setImageObject(BitmapFactory.decodeStream(inStream));
                            inStream.close();
                        }catch (Exception e){

                        }

                        multiMessage.textObject = tObj;
                        multiMessage.imageObject = imgobj;
                        shareHandler.shareMessage(multiMessage, false);
                    }break;
                    // Opens the map with the same bundle as MSG_TO_GOMap plus fightresult; reached
                    // from goFightBack or from share with shareType 0.
                    case MSG_TO_FIGHTBACK:{
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("nowdata", nowHomeData);
                        mBundle.putInt("fightresult", fightresult);
                        mBundle.putDouble("posx", mCurrentLat);
                        mBundle.putDouble("posy", mCurrentLon);
                        mBundle.putString("nowfightlist", nowFightList);
                        mBundle.putInt("mRequireNearbyCallBackFunc", mRequireNearbyCallBackFunc);
                        mBundle.putInt("myNowIndex", myNowIndex);
                        mIntent.putExtra("bundle", mBundle);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mIntent.setClass(AppActivity.this, MapMainActivity.class);
                        AppActivity.this.startActivity(mIntent);

                    }break;
                    case MSG_TO_GET_HEAD:{
                    }break;
                    default:
                        break;
                }

            }
        };

        // The banner is always shown; the page ad shows at start only when a saved token is still
        // valid.
        AdViewManager.getInstance().addBanner();
        AdViewManager.getInstance().addPage();
        AdViewManager.getInstance().toShowBannerAd();
        if(mAccessToken.isSessionValid()){
            AdViewManager.getInstance().toShowPageAd();
        }

        mLocClient = null;
        // myListener must exist before requestPermission, because that call may reach goLocation,
        // which registers it.
        myListener = new MyLocationListenner();
        requestPermission();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On API 19 and above, a reorder intent to a non-root instance brings its task to the
        // front together with the home screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (!this.isTaskRoot()){
                    ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                    activityManager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        }

        // Only the map's intents carry a "data" bundle; any other one is ignored.
        Bundle mBundletmp = intent.getBundleExtra("data");
        if (mBundletmp == null) {
            return;
        }
        // For Back, the page ad is shown and the index is returned to Lua. For Fight, "en" gets
        // "|" and the index appended; for example, "abc" with index 3 becomes "abc|3". For Create,
        // the map's coordinates overwrite the current fix.
        int type = mBundletmp.getInt("type");

        if(type == Const.BackTypeBack) {
            toAddPager();
            goIndex = mBundletmp.getInt("mLastLookIndex");
            mHander.sendEmptyMessage(MSG_TO_GO_BACK_FROMMAP);
            return;
        }

        if(type == Const.BackTypeFight){
            enFightData = mBundletmp.getString("en");

            goIndex = mBundletmp.getInt("mLastLookIndex");
            enFightData += "|"+goIndex;
            mHander.sendEmptyMessage(MSG_TO_GOFight);
            return;
        }

        if(type == Const.BackTypeCreate){
            mCurrentLat = mBundletmp.getDouble("posx");
            //将位置信息
            mCurrentLon = mBundletmp.getDouble("posy");
            mHander.sendEmptyMessage(MSG_TO_CREATE_NEWHOME);
        }

    }


    @Override
    protected  void onResume(){
        super.onResume();
    }

    @Override
    protected  void onPause(){
		super.onPause();
	}

	@Override
	protected void onStop(){
        super.onStop();
	}

	/**
	 * Reuses a running client; otherwise it builds one with GPS on, bd09ll coordinates and a 1000
	 * ms scan span, then starts it. The listener stops it after the first fix.
	 */
	public void goLocation()
    {
        if (mLocClient == null)
        {
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener); //注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
        }
        mLocClient.start();// 开始定位
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both the SSO handler and the share handler, each of which exists
        // once created.
        super.onActivityResult(requestCode, resultCode, data);
        // 当 SSO 授权 Activity 退出时，该函数被调用。
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if(shareHandler != null){
            shareHandler.doResultIntent(data, this);
        }
    }

    @Override
	protected void onDestroy(){

		// Stops both location sources and releases the stored Lua handles, resetting five of the
		// seven to -1.
		super.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
        ((MCApplication)getApplication()).removeActivy(this);

        Cocos2dxLuaJavaBridge.releaseLuaFunction(mluaLocationCallBack);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mFightFunc );
        if(mNoMapFunc != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mNoMapFunc );
            mNoMapFunc = -1;
        }
        if(mLoginbackFunc != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginbackFunc );
            mLoginbackFunc = -1;
        }
        if(mCreateNewFunc != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mCreateNewFunc );
            mCreateNewFunc = -1;
        }
        if(mShareSuccessCallbackFunc != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mShareSuccessCallbackFunc );
            mShareSuccessCallbackFunc = -1;
        }
        if(mRequireNearbyCallBackFunc != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mRequireNearbyCallBackFunc );
            mRequireNearbyCallBackFunc = -1;
        }

     }


	// 确保文件目录及其 res、cache 子目录存在且可读写
	void checkFiles(){

        // The root path comes from Cocos2dxHelper.sFileDirectory, which the permission result may
        // have switched to internal storage. setWritable(true, false) allows writing for everyone,
        // not only the owner.
        File dir = new File(Cocos2dxHelper.sFileDirectory);
        if (!dir.exists()) {
            dir.setExecutable(true);
            dir.setReadable(true);
            dir.setWritable(true, false);
            dir.mkdirs();
        }
        else
        {
            dir.setExecutable(true);
            dir.setReadable(true);
            dir.setWritable(true, false);
        }

        // The res and cache subfolders are created only when missing; existing ones keep their
        // flags.
        File f = new File(Cocos2dxHelper.sFileDirectory + "/res");
		if (!f.exists()) {
            f.setExecutable(true);
            f.setReadable(true);
            f.setWritable(true, false);
            f.mkdirs();
		}

        File f2 = new File(Cocos2dxHelper.sFileDirectory + "/cache");
		if (!f2.exists())
		{
            f2.setExecutable(true);
            f2.setReadable(true);
            f2.setWritable(true, false);
            f2.mkdirs();
		}

	}

    /**
     * Posts MSG_TO_SHARE_SUCESS so the pending Lua share callback runs on the handler thread.
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this,
                "分享成功", Toast.LENGTH_LONG).show();
        mHander.sendEmptyMessage(MSG_TO_SHARE_SUCESS);
    }

    /**
     * The callback stays pending after a failure until the next share or onDestroy releases it.
     */
    @Override
    public void onWbShareFail() {
        Toast.makeText(this,
                ("分享失败"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareCancel() {
    }


    //启动系统定位
    public void systemGetLocation() {

        // Without fine-location permission it asks once with code 5 and returns; a grant calls
        // back into this method. With permission, it picks the best enabled provider. If there is
        // none, it posts MSG_TO_REQUIREPERMISSION; otherwise it starts updates with 0 ms and 0 m
        // limits.
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("BRG", "没有权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
            Toast.makeText(this, "没有权限", Toast.LENGTH_SHORT).show();
            return;
        }
        String provider = getProvider();


        if(provider == null || provider.length() == 0)
        {
            Toast.makeText(this, "系统检测到未开启GPS定位服务",Toast.LENGTH_SHORT).show();
            mHander.sendEmptyMessage(MSG_TO_REQUIREPERMISSION);
        }
        else
        {
            lm.requestLocationUpdates(provider, 0, 0, locationListener);
        }
    }
    //获取最佳的可用定位提供者
    private String getProvider() {
        // getBestProvider with enabledOnly true returns only an enabled provider, or null when
        // none matches, which the caller checks.
        String provider = "";
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(true);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
        provider = lm.getBestProvider(criteria, true);
        return provider;
    }




    //重写位置变化接口
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stores the fix and reports it, then removes the updates and clears lm, so only the
            // first fix is used.
            if(location!=null){
                mCurrentLat=location.getLatitude();
                mCurrentLon=location.getLongitude();
                Log.e("getPosition", "getposition:" + mCurrentLat + " " + mCurrentLon);

                mHander.sendEmptyMessage(MSG_TO_SETPOSITION);

                //停止请求数据
                lm.removeUpdates(locationListener);
                lm = null;
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {

            // Turning off the provider in use triggers the Lua no-map callback with "1".
            mHander.sendEmptyMessage(MSG_TO_NO_MAP);
        }
    };

    /**
     * 微博认证授权回调类
     */
    class LoginAuthListener implements WbAuthListener {

        @Override
        public void onSuccess( final Oauth2AccessToken token) {
            // Runs on the UI thread. A valid token is saved and sent to Lua as "token,uid". The
            // login handle is released whether or not the token was valid.
            AppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(AppActivity.this, mAccessToken);
                        String strParam = "" + mAccessToken.getToken() + "," + mAccessToken.getUid();
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginbackFunc, strParam);
                        Toast.makeText(AppActivity.this,
                                "登录成功", Toast.LENGTH_SHORT).show();
                    }
                    if(mLoginbackFunc != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginbackFunc );
                        mLoginbackFunc = -1;
                    }

                }
            });
        }

        @Override
        public void cancel() {
            // Cancelling releases the pending login handle without calling it.
            if(mLoginbackFunc != -1)
            {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginbackFunc );
                mLoginbackFunc = -1;
            }

            Toast.makeText(AppActivity.this,
                    "您取消了登录"
                    , Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // Failure also releases the handle without calling it and shows the SDK's error
            // message.
            if(mLoginbackFunc != -1){
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginbackFunc );
                mLoginbackFunc = -1;
            }
            Toast.makeText(AppActivity.this, "Auth exception : " + errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

}

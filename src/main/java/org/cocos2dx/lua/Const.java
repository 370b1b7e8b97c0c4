/*
 * Holds shared constants: third-party credentials, the names of two speech data files, numeric
 * codes for returning from screens, and keys for passing a shared message's title, text and
 * thumbnail.
 */
package org.cocos2dx.lua;

/**
 * 关于一些常量的设置
 *
 */
public class Const {
    //微信相关
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";


    //--微信end

    //-----------------------------百度语音-----------------------------------------------
    public static final String TEXT_FILENAME = "res/bd_etts_text.dat";   //baidu data
    /**
     * Speech uses each of these file names both as an asset path and as a path under the Cocos2dx
     * file directory.
     */
    public static final String MODEL_FILENAME = "res/bd_etts_yy.dat";   //baidu data

    //app id, key and secret，设置sdk使用

    public static String BAIDUSPEAKAppId = "YOUR_BAIDU_APP_ID";
    /**
     * These are not final; Speech reads them once in its constructor, so later changes do not
     * reach an existing Speech.
     */
    public static String BAIDUSPEAKAppKey = "YOUR_BAIDU_API_KEY";
    public static String BAIDUSPEAKAppSecret = "YOUR_BAIDU_SECRET_KEY";

    //百度语音-----------------------------------------------

    public static int BackTypeBack = 1;
    public static int BackTypeFight = 2;
    public static int BackTypeCreate = 3;
    public static int BackTypeShareSuccess = 4;

    /**
     * 分享的信息的key
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}

/*
 * Initializes the Baidu map SDK at process start and tracks open activities, so that all of them
 * can be finished together.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;

public class MCApplication extends Application {
	private ArrayList<Activity> oList;//用于存放所有启动的Activity的集合  

	@Override
	public void onCreate() {
		super.onCreate();

		isDebug = true;
		// 存储所有acitvity
		oList = new ArrayList<Activity>();
        // 初始化并使用百度地图sdk
        SDKInitializer.initialize(this);
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}

	/**
	 * 结束所有Activity退出程序
	 */
	public void removeAllActivy() {
		// The list is not emptied here; an entry leaves only when removeActivy is called for it.
		for (Activity activity : oList) {
			activity.finish();
		}
	}

	/**
	 * 将单独页面在加入Application集合中统一结束
	 * 
	 * @param activity
	 */
	public void AddActivy(Activity activity) {
		// The contains check keeps an activity from being listed twice when it is added again.
		if (!oList.contains(activity)) {
			oList.add(activity);
		}
	}

	/**
	 * Called from onDestroy, so finished activities are not kept.
	 */
	public void removeActivy(Activity activity) {
		oList.remove(activity);
	}

	private boolean isDebug;
}

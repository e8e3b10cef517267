package com.telrilor.webike;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

/**
 * WEBikeApplication.
 */
public class WEBikeApplication extends Application {

    /**
     * WEBikeApplication TAG.
     */
    private static final String TAG = WEBikeApplication.class.getSimpleName();
    /**
     * 上下文.
     */
    private static Context mAppContext;
    /**
     * 单例模式.
     */
    private static WEBikeApplication instance;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before anything else so that getAppContext works for code called
        // during startup.
        mAppContext = getApplicationContext();
        instance = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(mAppContext);
        //获取屏幕尺寸
        final Point outSize = new Point();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Below API 13 the display gives its width and height one at a time.
        if (Build.VERSION.SDK_INT < 13) {
            outSize.x = wm.getDefaultDisplay().getWidth();
            outSize.y = wm.getDefaultDisplay().getHeight();
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }
        Constants.WIDTH_OF_SCREEN = outSize.x;
        Constants.HEIGHT_OF_SCREEN = outSize.y;
    }
    /**
     * The running application, stored by onCreate; an Application made with new is returned only
     * before that, and has no context.
     */
    public static WEBikeApplication getInstance() {
        if (instance == null) {
            instance = new WEBikeApplication();
        }
        return instance;
    }
    /**
     * 返回上下文.
     * @return AppContext
     */
    public static Context getAppContext() {
        return mAppContext;
    }
}

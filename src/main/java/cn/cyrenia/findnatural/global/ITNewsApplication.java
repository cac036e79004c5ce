/*
 * At process start it keeps the application context in a static field for getContext and
 * initialises xUtils with this Application. It also sets the default night mode from the "isNight"
 * preference, day when the preference is unset.
 */
package cn.cyrenia.findnatural.global;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import cn.cyrenia.findnatural.utils.SpUtil;

import org.xutils.x;

/**
 * Holds the application context, initialises xUtils and applies the stored night mode.
 */
public class ITNewsApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        AppCompatDelegate.setDefaultNightMode(SpUtil.getBoolean(this, "isNight", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}

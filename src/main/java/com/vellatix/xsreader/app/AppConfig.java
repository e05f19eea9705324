/*
 * Holds list paging and loading-state constants, the external book folder path, and one lazily
 * created instance that reads and writes string preferences. getAppConfig must be called with a
 * Context before getPref or setPref, because both use the stored context to open the
 * SharedPreferences file named after the package.
 */
package com.vellatix.xsreader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class AppConfig {

    private static final String APP_CONFIG = "config";

    /**
     * 当前为20每页
     */
    public final static int PAGE_SIZE = 20;

    /**
     * 加载数据的条件
     */
    public static final int LISTVIEW_DATA_MORE = 0x01;

    /**
     * 加载数据中
     */
    public static final int LISTVIEW_DATA_LOADING = 0x02;

    /**
     * 已经 加载完成，没有更多数据了
     */
    public static final int LISTVIEW_DATA_FULL = 0x03;

    /**
     * 数据加载失败
     */
    public static final int LISTVIEW_DATA_EMPTY = 0x04;

    public static final int LISTVIEW_ACTION_INIT = 0x01;

    public static final int LISTVIEW_ACTION_REFRESH = 0x02;

    public static final int LISTVIEW_ACTION_SCROLL = 0x03;

    public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

    /**
     * 60 × 60000 ms = 3,600,000 ms, one hour.
     */
    private static final int CACHE_TIME = 60 * 60000;// 缓存失效时间

    private Context mContext;

    private static AppConfig appConfig;

    /**
     * Built once when the class loads: the external storage root followed by "/TxtBook/".
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/TxtBook/";

    /**
     * Only the first call stores its context; later calls return the same instance and ignore the
     * context they pass.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }


    public String getPref(String key, String strDefault) {
        String packname = mContext.getPackageName();
        SharedPreferences shut = mContext.getSharedPreferences(packname,
                Context.MODE_PRIVATE);
        String strValue = shut.getString(key, strDefault);

        return strValue;
    }

    public void setPref(String key, String value) {
        String packname = mContext.getPackageName();
        SharedPreferences shut = mContext.getSharedPreferences(packname,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = shut.edit();
        ed.putString(key, value);
        // commit() writes to storage synchronously before returning.
        ed.commit();
    }

}

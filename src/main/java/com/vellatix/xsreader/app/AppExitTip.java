/*
 * Implements press-twice-to-exit: a call shows a toast and records the time, and a second call
 * within three seconds calls AppManager's App_Exit.
 */
package com.vellatix.xsreader.app;

import android.content.Context;
import android.widget.Toast;

public class AppExitTip {
    private static long exitTime = 0;

    /**
     * 三秒内再按一次才退出程序
     */
    public static void Exit(Context cont) {
        // exitTime starts at 0, so the first call always shows the toast.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(cont, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().App_Exit();
        }
    }
}

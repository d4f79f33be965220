// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf, not served by any registry
// here; a reporting service, so a plain stand-in that sends nothing): the app start trace; only its foreground check is used.
package com.google.firebase.perf.metrics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppStartTrace {
    private AppStartTrace() {
    }

    /** True when a process of this app runs in the foreground (importance FOREGROUND or VISIBLE). */
    public static boolean isAnyAppProcessInForeground(Context appContext) {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return false;
        String packageName = appContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.uid != Process.myUid()) continue;
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
            if (process.processName.equals(packageName) || process.processName.startsWith(packageName + ":")) {
                return true;
            }
        }
        return false;
    }
}

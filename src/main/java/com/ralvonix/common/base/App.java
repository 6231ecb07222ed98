/*
 * Reads the app's own version name and code from the PackageManager, looking up its package with
 * no extra flags.
 */
package com.ralvonix.common.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class App {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageManager pManager = context.getPackageManager();
        // The package name comes from the passed context, so the result describes the calling app
        // itself.
        String packageName = getPackageName(context); // 接收指定apk的包名
        PackageInfo info = null;
        try {
            info = pManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } // 获取指定apk的信息

        return info.versionName;
    }

    /**
     * Returns the integer versionCode, which both plugins use to locate their expansion file.
     */
    public static int getVersionCode(Context context) {

        PackageManager pManager = context.getPackageManager();
        String packageName = getPackageName(context); // 接收指定apk的包名
        PackageInfo info = null;
        try {
            info = pManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionCode;
    }
}

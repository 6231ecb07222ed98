/*
 * Small replacement for the APK expansion zip library (not served): finds the app's main and
 * patch expansion files under <external storage>/Android/obb/<package>/.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /**
     * Opens main.<mainVersion>.<package>.obb and, when patchVersion is above 0, the patch file of
     * that version; files that are not there are left out, and with none there the result is null.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        // Unlike the library, this stub does not first check that external storage is mounted.
        String packageName = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        List<File> files = new ArrayList<File>();
        if (mainVersion > 0) {
            files.add(new File(dir, "main." + mainVersion + "." + packageName + ".obb"));
        }
        if (patchVersion > 0) {
            files.add(new File(dir, "patch." + patchVersion + "." + packageName + ".obb"));
        }
        ZipResourceFile zip = null;
        for (File file : files) {
            if (file.isFile()) {
                if (zip == null) zip = new ZipResourceFile();
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}

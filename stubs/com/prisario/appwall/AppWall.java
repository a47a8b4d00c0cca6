// Stand-in for the maker's app-wall SDK, which is not served: its wall holds no apps.
package com.prisario.appwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class AppWall {

    public static void init(Context context, AppWallConfig config) {
    }

    public static String getCount(Context context) {
        return "0";
    }

    /**
     * Shows the empty wall as a plain dialog.
     */
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("App wall: " + getCount(activity) + " apps")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

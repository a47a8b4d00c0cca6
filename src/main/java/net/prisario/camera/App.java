/*
 * Stores the display's pixel width and height in static fields once the process starts, so that
 * any class can read them without a Context.
 */
package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

public class App extends Application {
    /**
     * Stays 0 until onCreate runs. The value is taken in the orientation the display had at start
     * and is not updated afterwards.
     */
    private static int screenWidth;
    private static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // The camera screen sizes its frame covers and the picture's crop from these.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}

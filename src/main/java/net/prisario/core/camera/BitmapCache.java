/*
 * Keeps bitmaps in one static map under string keys. Both methods are synchronized, so the picture
 * thread and the main thread can share it. A put under an existing key replaces the old bitmap.
 */
package net.prisario.core.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a bitmap from one screen to the next, which an Intent is too small to carry.
 */
public class BitmapCache {
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static synchronized void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public static synchronized Bitmap get(String key) {
        return bitmaps.get(key);
    }
}

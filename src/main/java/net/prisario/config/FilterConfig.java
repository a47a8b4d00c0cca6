/*
 * Holds the effect settings that both the GL preview and the saved picture read, all in static
 * fields: the filter index, the vignette and lens blur switches, the blur level, and colour
 * matrices parsed from resources. init or applyFilter must run before getColorMatrix, which
 * otherwise meets a null array. The setters only store values; redrawing is left to the callers.
 */
package net.prisario.config;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.camera.galaxy.slaca.R;

/**
 * The effects that the preview and the picture are drawn with: the filter's colour matrix, the
 * vignette and the lens blur.
 */
public class FilterConfig {
    private static int filter;
    private static boolean vignetteOn;
    private static boolean lensBlurOn;
    // 1 high, 0 low.
    private static int lensBlurLevel = 1;
    private static float[][] colorMatrices;

    /**
     * Loads the filters' colour matrices, one row of res/values/arrays.xml a filter: saturation,
     * red, green and blue scales, and the brightness added to each colour.
     */
    public static void init(Context context) {
        String[] rows = context.getResources().getStringArray(R.array.filter_matrices);
        float[][] matrices = new float[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // Trimming first keeps leading spaces from giving an empty first token. Each row needs
            // five numbers, or the indexing below throws; a non-number throws
            // NumberFormatException.
            String[] values = rows[i].trim().split("\\s+");
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(Float.parseFloat(values[0]));
            ColorMatrix scale = new ColorMatrix();
            scale.setScale(Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]), 1);
            // postConcat applies the scale after the saturation change. A row of 1 1 1 1 0 leaves
            // the identity matrix.
            matrix.postConcat(scale);
            float[] array = matrix.getArray();
            float brightness = Float.parseFloat(values[4]);
            // Indexes 4, 9 and 14 are the offset column of the red, green and blue rows in the 4x5
            // row-major layout; alpha keeps its offset. Offsets are in 0..255 units, so 25.5 lifts
            // each channel by a tenth.
            array[4] += brightness;
            array[9] += brightness;
            array[14] += brightness;
            matrices[i] = array;
        }
        // Assigned only after every row has parsed, so a failing row leaves the earlier matrices
        // in place.
        colorMatrices = matrices;
    }

    public static void applyFilter(Context context, int filter, boolean vignette, boolean lensBlur) {
        // Parsed once per process; later calls only change the three settings.
        if (colorMatrices == null) {
            init(context);
        }
        setFilter(filter);
        setVignette(vignette);
        setLensBlur(lensBlur);
    }

    /**
     * The current filter's 4x5 colour matrix, laid out as android.graphics.ColorMatrix holds it.
     */
    public static float[] getColorMatrix() {
        // Returns the stored array itself. filter must lie within the parsed rows.
        return colorMatrices[filter];
    }

    /**
     * How far the lens blur reaches at the picture's edge, as a share of its width: 0 while it is
     * off, and twice as far at the high level as at the low one.
     */
    public static float getLensBlurRadius() {
        if (!lensBlurOn) {
            return 0;
        }
        // Any level other than 1 counts as low. Example: a 2000-pixel-wide picture blurs with a
        // 60-pixel step at the high level and 30 at the low one.
        return lensBlurLevel == 1 ? 0.03f : 0.015f;
    }

    public static int getFilter() {
        return filter;
    }

    public static void setFilter(int filter) {
        FilterConfig.filter = filter;
    }

    public static boolean isVignetteOn() {
        return vignetteOn;
    }

    public static void setVignette(boolean on) {
        vignetteOn = on;
    }

    public static boolean isLensBlurOn() {
        return lensBlurOn;
    }

    public static void setLensBlur(boolean on) {
        lensBlurOn = on;
    }

    public static void setLensBlurLevel(int level) {
        lensBlurLevel = level;
    }
}

/*
 * Maps a filter index to its string and drawable resource ids through two parallel arrays. The
 * same index selects FilterConfig's colour matrix, and SwitchGLSurfaceView wraps the index with
 * COUNT.
 */
package net.prisario.camera.model.filter;

import com.camera.galaxy.slaca.R;

/**
 * The names and icons of the 25 filters, by filter index. FilterConfig's colour matrices follow
 * the same order.
 */
public class FilterList {
    /**
     * Must equal the length of NAMES and ICONS and the number of matrix rows. The swipe wraps
     * indexes modulo this value, so a larger number would reach past the arrays.
     */
    public static final int COUNT = 25;

    /**
     * Entry i is the name of filter i. A new filter goes into both arrays, and into the matrix
     * rows, at the same position.
     */
    private static final int[] NAMES = {
            R.string.filter_original, R.string.filter_beauty, R.string.filter_mono,
            R.string.filter_sepia, R.string.filter_warm, R.string.filter_cool,
            R.string.filter_vivid, R.string.filter_fade, R.string.filter_rose,
            R.string.filter_lime, R.string.filter_ocean, R.string.filter_sunset,
            R.string.filter_retro, R.string.filter_noir, R.string.filter_pastel,
            R.string.filter_bright, R.string.filter_dusk, R.string.filter_frost,
            R.string.filter_golden, R.string.filter_mint, R.string.filter_lilac,
            R.string.filter_amber, R.string.filter_teal, R.string.filter_crisp,
            R.string.filter_moody};

    private static final int[] ICONS = {
            R.drawable.filter_original, R.drawable.filter_beauty, R.drawable.filter_mono,
            R.drawable.filter_sepia, R.drawable.filter_warm, R.drawable.filter_cool,
            R.drawable.filter_vivid, R.drawable.filter_fade, R.drawable.filter_rose,
            R.drawable.filter_lime, R.drawable.filter_ocean, R.drawable.filter_sunset,
            R.drawable.filter_retro, R.drawable.filter_noir, R.drawable.filter_pastel,
            R.drawable.filter_bright, R.drawable.filter_dusk, R.drawable.filter_frost,
            R.drawable.filter_golden, R.drawable.filter_mint, R.drawable.filter_lilac,
            R.drawable.filter_amber, R.drawable.filter_teal, R.drawable.filter_crisp,
            R.drawable.filter_moody};

    /**
     * The index must be in 0..COUNT-1; anything else throws ArrayIndexOutOfBoundsException. The
     * same holds for getIconRes.
     */
    public static int getNameRes(int index) {
        return NAMES[index];
    }

    public static int getIconRes(int index) {
        return ICONS[index];
    }
}

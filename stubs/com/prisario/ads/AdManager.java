// Stand-in for the maker's ad SDK, which is not served: it has no ads to load or show.
package com.prisario.ads;

import android.app.Activity;
import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void loadAds(Context context, int type, int delay) {
    }

    /**
     * There is no exit ad to show, so the app goes on at once to what follows the ad.
     */
    public void showExitAd(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}

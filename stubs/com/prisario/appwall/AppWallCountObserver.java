// Stand-in for the maker's app-wall SDK, which is not served: the empty wall's count never
// changes, so the listener hears the count once, when it registers.
package com.prisario.appwall;

import android.content.Context;

public class AppWallCountObserver {
    public interface Listener {
        void onCountChanged(String count);
    }

    private final Listener listener;

    public AppWallCountObserver(Listener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        listener.onCountChanged(AppWall.getCount(context));
    }

    public void unregister(Context context) {
    }
}

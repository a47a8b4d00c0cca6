// Stand-in for the maker's app-wall SDK, which is not served: the empty wall needs no settings.
package com.prisario.appwall;

public class AppWallConfig {

    public AppWallConfig setAutoShow(boolean autoShow) {
        return this;
    }

    public AppWallConfig setStyle(int style) {
        return this;
    }

    public AppWallConfig setDebug(boolean debug) {
        return this;
    }
}

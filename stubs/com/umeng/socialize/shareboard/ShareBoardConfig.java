// Stand-in for the Umeng share SDK's share board settings.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    boolean cancelButtonVisible = true;

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        return this;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }
}

// Stand-in for the maker's in-app promotional-message library (not served by any registry): messages
// are kept in a small local SQLite store where they can be added, listed and closed.
package com.meltarix.android.pcl.ui;

public interface PCLActionCallback {
    void onPCLClosed();
}

package com.kennyc.bottomsheet;

import android.view.MenuItem;

/**
 * Stand-in for the bottom sheet library's listener, which no registry serves.
 */
public interface BottomSheetListener {
    void onSheetShown();

    void onSheetItemSelected(MenuItem item);

    void onSheetDismissed(int which);
}

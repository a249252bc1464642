package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;

/**
 * Stand-in for the bottom sheet library's menu, which no registry serves: appcompat's MenuBuilder
 * already is a Menu that a MenuInflater fills.
 */
public class BottomSheetMenu extends MenuBuilder {

    public BottomSheetMenu(Context context) {
        super(context);
    }
}

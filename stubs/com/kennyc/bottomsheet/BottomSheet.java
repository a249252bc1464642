/*
 * Builder collects a menu and a listener, show() makes one row per visible item, and
 * onSheetDismissed always receives 0.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kennyc.bottomsheet.menu.BottomSheetMenu;

/**
 * Stand-in for the bottom sheet library, which no registry serves: the design library's
 * BottomSheetDialog lists the menu's visible items, and a tap reports the item and closes the
 * sheet.
 */
public class BottomSheet {

    public static class Builder {
        private final Context context;
        private final int style;
        private Menu menu;
        private BottomSheetListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setSheet(int menuRes) {
            menu = new BottomSheetMenu(context);
            new MenuInflater(context).inflate(menuRes, menu);
            return this;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        /**
         * The column count is ignored and items always form one vertical list, whereas the library
         * lays them out in a grid of that many columns.
         */
        public Builder setColumnCount(int columns) {
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheetDialog show() {
            final BottomSheetDialog dialog = new BottomSheetDialog(context, style);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                if (!item.isVisible()) {
                    continue;
                }
                TextView row = new TextView(context);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setPadding(40, 40, 40, 40);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSheetItemSelected(item);
                        }
                    }
                });
                list.addView(row);
            }
            dialog.setContentView(list);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (listener != null) {
                        listener.onSheetDismissed(0);
                    }
                }
            });
            dialog.show();
            if (listener != null) {
                listener.onSheetShown();
            }
            return dialog;
        }
    }
}

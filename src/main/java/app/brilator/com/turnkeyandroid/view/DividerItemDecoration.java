/*
 * Paints the theme's list divider as a strip beneath every child the list currently holds, each
 * time the list draws.
 */
package app.brilator.com.turnkeyandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under each row of a vertical list (orientation 1).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        // The drawable comes from the theme's listDivider attribute, and the TypedArray is
        // recycled as soon as it is read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A theme without a list divider leaves the drawable null, and then nothing is drawn.
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The strip runs from the left padding to the width minus the right padding, so 16 to
            // 984 for a width of 1000 with 16 on each side, and it is as tall as the drawable's
            // intrinsic height.
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}

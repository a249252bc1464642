/*
 * Shows a thin popup pinned just above the soft keyboard that opens a list of suggestions when
 * tapped. Keyboard state is inferred from a global layout listener on the root view. Each layout
 * pass compares the screen height with the visible window frame, then shows or moves the popup
 * when the gap looks like a keyboard and dismisses it otherwise, telling an optional listener
 * about the change. registerGlobalLayoutListener must be called for this to start, and
 * unregisterGlobalLayoutListener stops it.
 */
package app.brilator.com.turnkeyandroid.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.SuggestedTextListDialog;

import java.util.ArrayList;

public class SuggestionsPopup extends PopupWindow {
    public static final int MESSAGE_HEIGHT_CLOSED = 60;
    OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private int keyBoardHeight = 0;
    private Boolean isOpened = false;
    Context mContext;
    View rootView;
    int yOffset;
    ArrayList<String> items;

    public SuggestionsPopup(View rootView, Context mContext, ArrayList<String> items) {
        super(mContext);
        this.mContext = mContext;
        this.rootView = rootView;
        View customView = createCustomView();
        setContentView(customView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Initial size; the layout listener replaces it with the frame width and a height of
        // MESSAGE_HEIGHT_CLOSED once a keyboard is seen.
        setSize((int) mContext.getResources().getDimension(R.dimen.keyboard_height), ViewGroup.LayoutParams.MATCH_PARENT);
        // The click handler reads this field when tapped, so setItems can change the list after
        // construction.
        this.items = items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;


    }

    public void showAboveKeyboard() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, yOffset);
    }

    public Boolean isKeyBoardOpen() {
        return isOpened;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            int screenHeight = getUsableScreenHeight();
            // Screen height minus the visible frame height, less the status bar, is taken as the
            // keyboard height.
            int heightDifference = screenHeight - (r.bottom - r.top);
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                heightDifference -= mContext.getResources().getDimensionPixelSize(resourceId);
            }

            // A gap over 100 pixels counts as an open keyboard: with a 1920 pixel screen, a frame
            // from 0 to 1000 and a 50 pixel status bar the gap is 870, so the popup is shown 870
            // pixels up from the bottom, 60 high.
            if (heightDifference > 100) {
                keyBoardHeight = MESSAGE_HEIGHT_CLOSED;
                setSize(r.right, keyBoardHeight);
                yOffset = heightDifference;
                // onKeyboardOpen fires only on the change from closed to open, while
                // onKeyboardClose below fires on every layout pass with the keyboard closed.
                if (!isOpened && onSoftKeyboardOpenCloseListener != null)
                    onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                isOpened = true;
                showAboveKeyboard();
            } else {
                isOpened = false;
                if (onSoftKeyboardOpenCloseListener != null)
                    onSoftKeyboardOpenCloseListener.onKeyboardClose();
                dismiss();
            }
        }
    };

    public void registerGlobalLayoutListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

    }

    public void unregisterGlobalLayoutListener() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public int getUsableScreenHeight() {
        int height;
        // From Jelly Bean MR1 the display's height in pixels is used, before that the height of
        // the root view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels;
        } else
            height = rootView.getRootView().getHeight();
        return height;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    private View createCustomView() {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.suggested_text_popup, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no items or an empty list does nothing.
                if(items != null && items.size() > 0) {
                    Intent intent = new Intent(mContext, SuggestedTextListDialog.class);
                    intent.putStringArrayListExtra("items", items);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }
}

/*
 * Draws a small stroked icon centred in the view: a right-pointing chevron, three horizontal bars
 * or an X, chosen by mode. The colour and mode come from the indicatorColor and indicatorMode
 * attributes when inflated from layout, with dark grey and the arrow as defaults. setMode and
 * setStrokeColor change them later and redraw. The view size is stored in onSizeChanged and used
 * by onDraw to find the centre.
 */
package app.brilator.com.turnkeyandroid.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.brilator.com.turnkeyandroid.R;

public class ListIndicator extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float halfLineWidth;
	float halfArrowHeight;
	float arrowLength;
	private int strokeColor;
    int h, w;
    public static final int MODE_ARROW = 1, MODE_HAMBURGER = 2, MODE_X = 3;
    int mode = MODE_ARROW;
	
	public ListIndicator(Context context) {
		super(context);
		initPaint(context, null);
	}

	public ListIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListIndicator, 0, 0);
		initPaint(context, a);
	}

	public ListIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListIndicator, defStyleAttr, 0);
		initPaint(context, a);
	}

	void initPaint(Context context, TypedArray a){
		int color = ContextCompat.getColor(context, R.color.darkGrey);
		try {
			if (a != null) {
                color = a.getColor(R.styleable.ListIndicator_indicatorColor, color);
                mode = a.getInteger(R.styleable.ListIndicator_indicatorMode, MODE_ARROW);
            }
		} finally {
			// The attribute array is recycled even if reading it throws.
			if(a != null)
				a.recycle();
		}
		paint.setColor(color);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		Resources r = getResources();
		// The arrow's half height and length are both 7dp, so on a screen with density 2 both are
		// 14 pixels.
		halfArrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics());
		arrowLength = halfArrowHeight;
		halfLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;

    }

    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        int centerH = h/2;
        int centerW = w/2;
        switch(mode) {
            // Two lines from above and below the centre meet at a point to its right; in a 40 by
            // 40 view at density 2 they run from (20,6) and (20,34) to (34,20).
            case MODE_ARROW:
                canvas.drawLine(centerW, centerH - halfArrowHeight, centerW + arrowLength, centerH, paint);
                canvas.drawLine(centerW, centerH + halfArrowHeight, centerW + arrowLength, centerH, paint);
                break;
            case MODE_HAMBURGER:
                // Bar and X offsets are plain pixels rather than dip, so these icons keep the same
                // pixel size on every screen: bars 30 pixels wide and 4 apart.
                canvas.drawLine(centerW - 15, centerH - 4, centerW + 15, centerH - 4, paint);
                canvas.drawLine(centerW - 15, centerH, centerW + 15, centerH, paint);
                canvas.drawLine(centerW - 15, centerH + 4, centerW + 15, centerH + 4, paint);
                break;
            case MODE_X:
                int padding = 7;
                canvas.drawLine(centerW - padding, centerH - padding, centerW + padding, centerH + padding, paint);
                canvas.drawLine(centerW - padding, centerH + padding, centerW + padding, centerH - padding, paint);
                break;

        }
	}

    public void setMode(int mode) {
        this.mode = mode;
        // Redraws at once; a value other than the three modes draws nothing.
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        paint.setColor(strokeColor);
        invalidate();
    }
}

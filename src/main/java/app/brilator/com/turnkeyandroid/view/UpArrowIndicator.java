/*
 * Draws an upward-pointing chevron centred in the view, in a colour taken from the indicatorColor
 * attribute, dark grey by default. The size is stored in onSizeChanged and onDraw works from the
 * centre it gives.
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

public class UpArrowIndicator extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float halfArrowHeight;
	float arrowLength;
	int h, w;
	
	public UpArrowIndicator(Context context) {
		super(context);
		initPaint(context, null);
	}

	public UpArrowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reuses the ListIndicator attributes, reading only the colour.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListIndicator, 0, 0);
		initPaint(context, a);
	}

	public UpArrowIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListIndicator, defStyleAttr, 0);
		initPaint(context, a);
	}

	void initPaint(Context context, TypedArray a){
		int color = ContextCompat.getColor(context, R.color.darkGrey);
		try {
			if(a != null)
				color = a.getColor(R.styleable.ListIndicator_indicatorColor, color);
		} finally {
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
		// Half height is 7dp and each arm reaches 11dp sideways, so on a screen with density 1 the
		// chevron is 22 pixels wide and 7 high.
		halfArrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics());
		arrowLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, r.getDisplayMetrics());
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
        // Both lines start at the apex above the centre and end level with the centre on either
        // side; in a 40 by 40 view at density 1 they run from (20,13) to (9,20) and to (31,20).
        canvas.drawLine(centerW, centerH - halfArrowHeight, centerW - arrowLength, centerH, paint);
        canvas.drawLine(centerW, centerH - halfArrowHeight, centerW + arrowLength, centerH, paint);
	}
}

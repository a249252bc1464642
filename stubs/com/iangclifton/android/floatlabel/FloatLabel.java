/*
 * The hint and inputType attributes set up a hidden label and the EditText, and edits reach
 * beforeTextChanged, which drives the animator.
 */
package com.iangclifton.android.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the floating label field, which no registry serves: an EditText with a label made
 * from android:hint, shown through the LabelAnimator while the field holds text.
 */
public class FloatLabel extends LinearLayout implements TextWatcher {
    private final TextView label;
    private final EditText editText;
    /**
     * If no animator is set, the label never appears here, whereas the library falls back to its
     * own default animator.
     */
    private LabelAnimator labelAnimator;

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        label = new TextView(context);
        label.setText(hint);
        label.setAlpha(0f);
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.addTextChangedListener(this);
        addView(label);
        addView(editText);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setLabelAnimator(LabelAnimator labelAnimator) {
        this.labelAnimator = labelAnimator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (labelAnimator != null && s.length() == 0 && after > 0) {
            labelAnimator.onDisplayLabel(label);
        } else if (labelAnimator != null && s.length() > 0 && s.length() == count && after == 0) {
            labelAnimator.onHideLabel(label);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface LabelAnimator {
        void onDisplayLabel(View label);

        void onHideLabel(View label);
    }
}

/*
 * Shows a settings row with two buttons, each of which opens PreviewActivity with its own URL as
 * the "url" extra. The button texts are set through setLeftText and setRightText, which also make
 * that button visible, and are kept so a row built again shows them. URLs are read only at click
 * time, so they can be set any time before a tap.
 */
package app.brilator.com.turnkeyandroid.view;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.PreviewActivity;

public class BusinessCenterPreference extends Preference implements View.OnClickListener {
    private Button leftButton, rightButton;
    private String leftUrl, rightUrl;
    private String leftText, rightText;

    public BusinessCenterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusinessCenterPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.business_center);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.business_center, parent, false);
        leftButton = (Button) view.findViewById(R.id.left_button);
        rightButton = (Button) view.findViewById(R.id.right_button);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // A row made again shows the texts set before.
        if (leftText != null) {
            setLeftText(leftText);
        }
        if (rightText != null) {
            setRightText(rightText);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getContext(), PreviewActivity.class);
        // Only the two button ids set a URL; any other view id opens the preview with no url
        // extra.
        switch (v.getId()) {
            case R.id.left_button:
                intent.putExtra("url", leftUrl);
                break;
            case R.id.right_button:
                intent.putExtra("url", rightUrl);
                break;
        }
        this.getContext().startActivity(intent);
    }

    public void setLeftText(String s) {
        // Needs the row to have been created, since it touches the button; the text is also kept
        // for the next onCreateView.
        leftText = s;
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(s);
    }

    public void setRightText(String s) {
        rightText = s;
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(s);
    }

    public void setLeftUrl(String s) {
        // Read when the button is tapped, so a change takes effect on the next tap.
        this.leftUrl = s;
    }

    public void setRightUrl(String s) {
        this.rightUrl = s;
    }
}

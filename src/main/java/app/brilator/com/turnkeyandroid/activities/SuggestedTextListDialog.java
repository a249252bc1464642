/*
 * Dialog-styled screen that shows one suggested text from the "items" extra.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;

import java.util.ArrayList;

/**
 * Shows the first of the texts passed in the "items" extra; any touch closes it.
 */
public class SuggestedTextListDialog extends TKAppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suggested_text_dialog);

        final ArrayList<String> items = getIntent().getStringArrayListExtra("items");

        final TextView tv = (TextView) findViewById(R.id.textView);

        // Requires the extra to be present with at least one entry; a missing extra or an empty
        // list throws here.
        tv.setText(items.get(0));
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Any touch finishes the activity, and the event still goes on to the default handling.
        this.finish();
        return super.onTouchEvent(event);
    }

}

/*
 * Inflates the Twitter layout and, when asked to load, fills it through PlatformFragment's
 * loadDefaultData, like the Facebook page.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.brilator.com.turnkeyandroid.R;

/**
 * The Twitter post: its text and the share preview.
 */
public class TwitterFragment extends PlatformFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

    @Override
    public void loadView() {
        loadDefaultData();
    }
}

/*
 * Inflates the Instagram layout and, when asked to load, fills it through PlatformFragment's
 * loadDefaultData, the same way the other platform pages do.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.brilator.com.turnkeyandroid.R;

/**
 * The Instagram post: the image Instagram is handed, with its preview.
 */
public class InstagramFragment extends PlatformFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies only layout params here; the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_instagram, container, false);
    }

    @Override
    public void loadView() {
        loadDefaultData();
    }
}

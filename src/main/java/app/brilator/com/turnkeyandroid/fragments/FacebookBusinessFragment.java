package app.brilator.com.turnkeyandroid.fragments;

/**
 * A Facebook business page post looks like a Facebook post.
 */
public class FacebookBusinessFragment extends FacebookFragment {
}

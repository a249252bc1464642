/*
 * Lets the user write and send a post about one media item to one social platform, now, at the
 * best time or at a chosen time. onCreate reads the item and platform from the intent, registers
 * one auth authority per platform, builds the matching platform fragment and fills it from the
 * server's share data. Text typed in the fragment comes back through afterTextChanged, which marks
 * blocked words, fills the compliance list, counts Twitter characters and turns the share button
 * on or off. share() sends the fragment's content with the schedule mode, the calendar and the
 * endpoint. The endpoint is "me" unless a business-page broadcast or the Pinterest board picker
 * replaces it. For Instagram, the image is downloaded instead and handed to the Instagram app, and
 * success is reported when the user returns.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.FacebookBusinessFragment;
import app.brilator.com.turnkeyandroid.fragments.FacebookFragment;
import app.brilator.com.turnkeyandroid.fragments.InstagramFragment;
import app.brilator.com.turnkeyandroid.fragments.LinkedInFragment;
import app.brilator.com.turnkeyandroid.fragments.PinterestFragment;
import app.brilator.com.turnkeyandroid.fragments.PlatformFragment;
import app.brilator.com.turnkeyandroid.fragments.TwitterFragment;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Post;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.network.ShareService;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.social.auth.AuthManager;
import app.brilator.com.turnkeyandroid.social.auth.FaceBookAuthority;
import app.brilator.com.turnkeyandroid.social.auth.FaceBookBusinessAuthority;
import app.brilator.com.turnkeyandroid.social.auth.InstagramAuthority;
import app.brilator.com.turnkeyandroid.social.auth.LinkedInAuthority;
import app.brilator.com.turnkeyandroid.social.auth.PinterestAuthority;
import app.brilator.com.turnkeyandroid.social.auth.TwitterAuthority;
import app.brilator.com.turnkeyandroid.storage.UserData;
import app.brilator.com.turnkeyandroid.util.RegexUtil;
import app.brilator.com.turnkeyandroid.view.SuggestionsPopup;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends TKAppCompatActivity implements TextWatcher, RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Match types for afterTextChanged and getCompliancePhrase; any type other than
     * WORD_TYPE_ERROR is drawn as a yellow warning.
     */
    private static final int WORD_TYPE_WARNING = 1;
    private static final int WORD_TYPE_ERROR = 0;
    public static final int DID_SHARE_MEDIA = 200;
    /**
     * Schedule mode read by getOptimizeName, share and successfulPostMessage. onCheckedChanged
     * keeps it equal to the radio group's selection.
     */
    private int currentlyCheckedRadioButtonId;
    /**
     * View id of the chosen platform button, from the "platform" extra (-1 when absent). It picks
     * the fragment, drives the auth calls and gives the server platform id.
     */
    private int platformId;
    private Item item;
    private Post post;
    /**
     * Read from resources in onCreate and used only for the Twitter remaining-character count.
     */
    private int MAX_CHAR_LIMIT;
    private String CHAR_LIMIT_TEXT;
    private RadioGroup radioGroup;
    private SpotsDialog dialog;
    /**
     * Pixel values worked out in onCreate from 60dp and 10dp for the current screen density, used
     * to lay out compliance rows.
     */
    private static float COMPLIANCE_ITEM_HEIGHT;
    private static float COMPLIANCE_ITEM_MARGIN;
    private LoginResponse.Keywords keywords;
    /**
     * Built from the blocked keywords; when null, afterTextChanged skips highlighting and leaves
     * the compliance list alone.
     */
    private Pattern pattern;
    private LinearLayout complianceList;
    /**
     * Gives the weekday, month name, day and year, then "at" and a 12-hour time with AM/PM, for
     * schedule_description.
     */
    private SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
    /**
     * Scheduled time. It is seeded from the last viewed date, changed by the date and time
     * pickers, and passed to ShareService on every share.
     */
    private Calendar calendar = Calendar.getInstance();
    private TextView schedule_description;
    private AuthManager authManager;
    SuggestionsPopup popup;
    /**
     * Set just before handing the image to Instagram so that onResume, when the user comes back,
     * shows the success toast once.
     */
    boolean openingInstagram = false;
    /**
     * Platform-specific editor chosen in onCreate. It holds the post text, shows the server's
     * share data and reports edits to this activity.
     */
    private PlatformFragment fragment = null;
    /**
     * Target sent with each share: "me" by default, a Facebook business page id after that
     * broadcast, or the JSON text of Pinterest board ids after the board picker returns.
     */
    String endpoint = "me";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // AuthManager dispatches shouldAuthenticate, beginAuthenticating, handleResult and cleanUp
        // by platform id across these six authorities.
        authManager = new AuthManager();
        authManager.registerAuthority(new FaceBookAuthority(this));
        authManager.registerAuthority(new FaceBookBusinessAuthority(this));
        authManager.registerAuthority(new TwitterAuthority(this));
        authManager.registerAuthority(new InstagramAuthority(this));
        authManager.registerAuthority(new PinterestAuthority(this));
        authManager.registerAuthority(new LinkedInAuthority(this));

        COMPLIANCE_ITEM_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        COMPLIANCE_ITEM_MARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        item = getIntent().getParcelableExtra("item");
        post = getIntent().getParcelableExtra("post");
        // Falls back to -1 when the extra is missing.
        platformId = getIntent().getIntExtra("platform", -1);

        TextView title = (TextView) findViewById(R.id.title);
        keywords = UserData.getInstance().getBlockedWords();
        pattern = RegexUtil.compileComplianceRegex(keywords);
        CHAR_LIMIT_TEXT = getResources().getText(R.string.char_limit).toString();
        MAX_CHAR_LIMIT = getResources().getInteger(R.integer.post_char_limit);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        complianceList = (LinearLayout) findViewById(R.id.compliance_layout);
        schedule_description = (TextView) findViewById(R.id.schedule_description);
        dialog = new SpotsDialog(this, R.style.spots_dialog);
        keywords = UserData.getInstance().getBlockedWords();
        // The share button starts disabled; afterTextChanged enables it once there is text with no
        // restricted word, and the Instagram case enables it at once.
        findViewById(R.id.share).setEnabled(false);
        findViewById(R.id.share).setBackgroundColor(ContextCompat.getColor(this, R.color.disabled));

        // "Best time" is the default. A stored last viewed date switches to "later" and seeds the
        // calendar and its description instead.
        radioGroup.check(R.id.ideal_radio);
        currentlyCheckedRadioButtonId = R.id.ideal_radio;

        if (MediaItems.getLastViewedDate() != null) {
            radioGroup.check(R.id.later_radio);
            currentlyCheckedRadioButtonId = R.id.later_radio;
            calendar.setTime(MediaItems.getLastViewedDate());
            schedule_description.setText(format.format(calendar.getTime()));
        }

        // Attached only after the checks above, because with a listener in place radioGroup.check
        // would call onCheckedChanged and open the date picker during setup.
        radioGroup.setOnCheckedChangeListener(this);

        // Both receivers are removed again in onDestroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(socialAuthNotificationReceiver, new IntentFilter("social.auth.notification"));
        localBroadcastManager.registerReceiver(businessPageSelectedReceiver, new IntentFilter("business.page.selected"));

        // RESULT_CANCELED is reported unless something sets another result, so leaving through
        // cancel or back reports it.
        setResult(RESULT_CANCELED, null);
        // The progress dialog stays up until the share-data request succeeds or fails.
        dialog.show();
        UserData userData = UserData.getInstance();
        // The callback uses fragment, which the switch further down assigns.
        MediaService.getPlatformShare(userData.getToken(), userData.getUserId(), "" + item.id, SocialPlatformsUtil.getServerPlatformId(item, platformId), new HttpCallback() {
            @Override
            public void success(String result) {
                // Once the activity is finishing, for example after the Instagram store redirect,
                // the response is ignored so no view work happens.
                if (!isFinishing()) {
                    try {
                        JSONObject o = new JSONObject(result);
                        fragment.setPlatformShareData(o);
                        fragment.loadView();
                        // When Pinterest needs no login, the board picker opens at once with
                        // request code 1; its result arrives in onActivityResult.
                        if (platformId == R.id.pinterest_button && !authManager.shouldAuthenticate(platformId)) {
                            startActivityForResult(new Intent(ShareActivity.this, PinboardActivity.class), 1);
                        }
                        ArrayList<String> items = new ArrayList<>();
                        // The server's suggestedText becomes the only entry in the suggestions
                        // popup.
                        items.add(o.getJSONObject("data").getString("suggestedText"));
                        popup.setItems(items);
                    } catch (JSONException e) {
                        // A malformed response is only logged; the dialog is still hidden below.
                        Log.d(ShareActivity.class.getSimpleName(), e.getMessage(), e);
                    }

                    dialog.hide();
                }
            }

            @Override
            public void failure(String result) {
                if (!isFinishing()) {
                    dialog.hide();
                    // Every request failure shows the same timeout message.
                    makeASnack(getString(R.string.service_timeout));
                }
            }
        });

        // Without Instagram installed, the store page opens (market link first, then the web link)
        // and the share screen closes.
        if (platformId == R.id.instagram_button) {
            if (!appInstalledOrNot("com.instagram.android")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.instagram.android")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.instagram.android")));
                }
                finish();
                return;
            }
        } else {
            // Any login result comes back through onActivityResult into authManager.handleResult
            // and through the social.auth.notification broadcast.
            if (authManager.shouldAuthenticate(platformId)) {
                authManager.beginAuthenticating(platformId);
            }
        }

        // Each case sets the title and creates the fragment for the platform.
        switch (platformId) {
            case R.id.facebook_business_button:
                title.setText(getString(R.string.share_on, getString(R.string.facebook_business)));
                fragment = new FacebookBusinessFragment();
                break;
            case R.id.facebook_button:
                title.setText(getString(R.string.share_on, getString(R.string.facebook)));
                fragment = new FacebookFragment();
                break;
            case R.id.twitter_button:
                title.setText(getString(R.string.share_on, getString(R.string.twitter)));
                fragment = new TwitterFragment();
                break;
            case R.id.linkedin_button:
                title.setText(getString(R.string.share_on, getString(R.string.linkedin)));
                fragment = new LinkedInFragment();
                break;
            case R.id.pinterest_button:
                title.setText(getString(R.string.share_on, getString(R.string.pinterest)));
                fragment = new PinterestFragment();
                break;
            case R.id.instagram_button:
                // Instagram can be shared at once; the schedule label, radios and description are
                // hidden and the schedule text changes, because the post happens in the Instagram
                // app.
                findViewById(R.id.share).setEnabled(true);
                findViewById(R.id.share).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

                findViewById(R.id.schedule_label).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.schedule)).setText(R.string.continue_instagram);
                radioGroup.setVisibility(View.GONE);
                schedule_description.setVisibility(View.GONE);
                title.setText(getString(R.string.share_on, getString(R.string.instagram)));
                fragment = new InstagramFragment();
                break;
        }
        // Hidden until afterTextChanged finds a blocked word.
        complianceList.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.platform_fragment, fragment)
                .commit();

        // The popup is anchored to the root layout. Its layout listener is added in onStart and
        // removed in onStop.
        popup = new SuggestionsPopup(findViewById(R.id.root_layout), this, null);
        popup.setAnimationStyle(R.style.SuggestionsPopup);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_outline));
    }

    @Override
    protected void onStart() {
        super.onStart();
        popup.registerGlobalLayoutListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        popup.unregisterGlobalLayoutListener();
    }

    /**
     * Click handler for the cancel button; the result stays RESULT_CANCELED.
     */
    public void cancel(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching here with the flag set means the user came back from Instagram; the flag is
        // cleared first so the toast shows only once.
        if (openingInstagram) {
            openingInstagram = false;
            successfulPostMessage();
        }
        // Done on every resume so edits in the fragment reach afterTextChanged.
        fragment.setTextListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for cancel, back and a completed share alike, so every exit uses the slide-down
        // animation.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auth manager is cleaned up and both receivers registered in onCreate are removed.
        authManager.cleanUp();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(socialAuthNotificationReceiver);
        localBroadcastManager.unregisterReceiver(businessPageSelectedReceiver);
    }

    /**
     * Click handler to pick Pinterest boards again, with the same request code 1 that onCreate
     * uses.
     */
    public void showPinBoards(View view) {
        startActivityForResult(new Intent(ShareActivity.this, PinboardActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The board picker's result code carries the board selection. Every other result is
        // passed to the auth manager.
        if (resultCode == PinboardActivity.RESULT_CODE) {
            // With no data the selection is ignored. Otherwise the "ids" array's JSON text becomes
            // the endpoint: ids a and b give the endpoint ["a","b"], and the "boards" array text
            // goes to the Pinterest fragment.
            if (data != null) {
                try {
                    JSONObject result = new JSONObject(data.getStringExtra("boards"));
                    endpoint = result.optJSONArray("ids").toString();
                    ((PinterestFragment) fragment).setBoards(result.optJSONArray("boards").toString());
                } catch (JSONException e) {
                    Log.d(ShareActivity.class.getSimpleName(), "onActivityResult: " + e.getMessage(), e);
                }
            }
        } else {
            authManager.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the checked radio to the server's schedule name: "optimize", "now" or "schedule". It
     * returns null for any other id.
     */
    private String getOptimizeName() {
        String name = null;
        switch (currentlyCheckedRadioButtonId) {
            case R.id.ideal_radio:
                name = "optimize";
                break;
            case R.id.now_radio:
                name = "now";
                break;
            case R.id.later_radio:
                name = "schedule";
                break;
        }
        return name;
    }

    public void share(View v) {
        share();
    }

    private void share() {
        // Instagram posts through the Instagram app, so the server share request is sent only for
        // the other platforms.
        if (platformId == R.id.instagram_button) {
            handleInstagram();
        } else {
            dialog.show();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    UserData userData = UserData.getInstance();
                    final StringBuilder success = new StringBuilder();
                    boolean later;
                    // The calendar is always passed to ShareService, but only the "later" radio
                    // sets the later flag.
                    if (currentlyCheckedRadioButtonId == R.id.later_radio) {
                        later = true;
                    } else {
                        later = false;
                    }

                    try {
                        final String id = SocialPlatformsUtil.getServerPlatformId(item, platformId);
                        // Both the platform id and the message are read on the background thread,
                        // just before the request.
                        String message = fragment.getContent();
                        ShareService.share(userData.getToken(), userData.getUserId(), id, Integer.toString(item.id), message,
                                getOptimizeName(), endpoint, later, calendar, new HttpCallback() {
                                    @Override
                                    public void success(String result) {
                                        success.append("true");
                                    }

                                    @Override
                                    public void failure(String result) {
                                        success.append("false");
                                    }
                                });
                    } catch (JSONException e) {
                        Log.d(ShareActivity.class.getSimpleName(), "doInBackground: " + e.getMessage(), e);
                    }

                    // The result is read from the builder after ShareService.share returns. Only
                    // "true" parses to true, so anything else, including a callback that has not
                    // appended yet, counts as failure.
                    return Boolean.parseBoolean(success.toString());
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    dialog.dismiss();
                    if (success) {
                        // Clearing the last viewed date stops the next share screen from
                        // preselecting "later" with the old time.
                        MediaItems.setLastViewedDate(null);
                        successfulPostMessage();
                        finish();
                    } else {
                        makeASnack(getString(R.string.unknown_share_error));
                    }
                }
            }.execute();
        }
    }

    /**
     * The "later" message also covers the "best time" mode; only the "now" radio gets
     * now_response.
     */
    private void successfulPostMessage() {
        String message = getResources().getString(R.string.later_response);
        if (currentlyCheckedRadioButtonId == R.id.now_radio) {
            message = getResources().getString(R.string.now_response);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Gets the image URL from the server, downloads it on a new thread, then on the main thread
     * starts a chooser with an image send intent limited to the Instagram package.
     * openingInstagram is set first so that returning to this screen counts as success.
     */
    private void handleInstagram() {
        final UserData userStorage = UserData.getInstance();
        openingInstagram = true;
        dialog.show();

        MediaService.getPlatformPostData(userStorage.getUserId(), userStorage.getToken(), "" + item.id, SocialPlatformsUtil.getServerPlatformId(item, platformId), new HttpCallback() {

            @Override
            public void success(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    final String filelocation = object.getJSONObject("data").getString("file");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                downloadImage(filelocation);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setPackage("com.instagram.android");
                                        share.setType("image/*");
                                        // The same external-storage file that downloadImage
                                        // writes.
                                        File media = new File(Environment.getExternalStorageDirectory() + "/instagram.png");
                                        Uri uri = Uri.fromFile(media);
                                        share.putExtra(Intent.EXTRA_STREAM, uri);

                                        // Before the chooser opens, a toast shows the server
                                        // platform key.
                                        String name = SocialPlatformsUtil.getServerPlatformKey(platformId);
                                        Toast.makeText(ShareActivity.this, name, Toast.LENGTH_LONG).show();
                                        startActivity(Intent.createChooser(share, "Share to"));
                                    }
                                });
                            } catch (final IOException e) {
                                Log.d(ShareActivity.class.getSimpleName(), e.getMessage(), e);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        failure(e.getMessage());
                                    }
                                });
                            }
                        }
                    }).start();

                } catch (JSONException e) {
                    Log.d(ShareActivity.class.getSimpleName(), e.getMessage(), e);
                    // A response without data.file goes through the same failure path.
                    failure(e.getMessage());
                }
            }

            @Override
            public void failure(String result) {
                dialog.dismiss();
                Log.d(ShareActivity.class.getSimpleName(), "failure: " + result);
                // Nothing went to Instagram, so coming back shows no success either.
                openingInstagram = false;
                makeASnack(getString(R.string.unknown_share_error));
            }
        });
    }

    /**
     * Runs on the worker thread started by handleInstagram. It streams the URL's body into
     * instagram.png in external storage and replaces any earlier file. Both streams are closed
     * even if the copy fails, and IOException goes to the caller.
     */
    private void downloadImage(String url) throws IOException {
        URL imageUrl = new URL(url);
        URLConnection ucon = imageUrl.openConnection();
        ucon.connect();
        File file = new File(Environment.getExternalStorageDirectory(), "instagram.png");
        InputStream is = ucon.getInputStream();
        OutputStream os = new FileOutputStream(file);

        try {
            IOUtils.copy(is, os);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Only afterTextChanged does work; this method and onTextChanged are empty because TextWatcher
     * requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Check if list contains the word in a case insensitive mode
     *
     * @param word - word to check for
     * @return true if word is contained in list
     */
    private boolean containsIgnoreCase(String word) {
        // The list searched is keywords.RESTRICTED_TURNKEY; when it is null, no word counts as
        // restricted.
        boolean contains = false;
        if (keywords.RESTRICTED_TURNKEY != null) {
            for (String compare : keywords.RESTRICTED_TURNKEY) {
                if (compare.equalsIgnoreCase(word)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean containsNonCompliantWords = false;
        if (pattern != null) {
            Matcher matcher = pattern.matcher(s.toString());
            // Rows from the previous pass are removed so the list shows only the current matches.
            clearComplianceList();
            // Old colour spans go too, so each pass colours exactly the words matched now and words
            // that were deleted or edited lose their highlight.
            for (ForegroundColorSpan old : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                s.removeSpan(old);
            }

            List<String> matched = new ArrayList<>();
            while (matcher.find()) {
                // Every regex match starts as a yellow warning; one that is also in the restricted
                // list becomes a red error, which disables sharing.
                int type = WORD_TYPE_WARNING;
                int color = Color.YELLOW;
                String match = matcher.group();

                if (containsIgnoreCase(match)) {
                    type = WORD_TYPE_ERROR;
                    color = Color.RED;
                    containsNonCompliantWords = true;
                }

                ForegroundColorSpan span = new ForegroundColorSpan(color);
                // Exclusive-exclusive spans do not spread to text typed right before or after the
                // match.
                s.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Log.d(ShareActivity.class.getSimpleName(), "matched " + match);
                // Each occurrence gets its own row, so a word typed twice is listed twice.
                addToComplianceList(match, type);
                matched.add(match);
            }
            if (matched.size() > 0) {
                complianceList.setVisibility(View.VISIBLE);
            } else {
                complianceList.setVisibility(View.GONE);
            }
        }

        if (platformId == R.id.twitter_button) {
            // Can go below zero: with a limit of 280 and 300 characters typed, the fragment shows
            // -20 followed by the limit text.
            int characterRemaining = MAX_CHAR_LIMIT - s.length();
            String remainingText = String.format("%d %s", characterRemaining, CHAR_LIMIT_TEXT);
            fragment.setRemainingText(remainingText);
        }

        // Sharing needs at least one character and no restricted word; warnings alone do not block
        // it.
        boolean enabled = s.length() > 0 && !containsNonCompliantWords;
        // The fragment's content is kept equal to the edited text, and share() sends that content.
        fragment.setContent(s.toString());
        findViewById(R.id.share).setEnabled(enabled);
        findViewById(R.id.share).setBackgroundColor(ContextCompat.getColor(this, enabled ? R.color.colorAccent : R.color.disabled));
    }

    void clearComplianceList() {
        // Children at index 0 to 2 are kept. The views added by addToComplianceList come later,
        // and they are gathered first because removing them inside the loop would shift the
        // indices being walked.
        List<View> remove = new ArrayList<>();
        for (int i = 3; i < complianceList.getChildCount(); i++) {
            remove.add(complianceList.getChildAt(i));
        }
        for (View v : remove) {
            complianceList.removeView(v);
        }
    }

    void addToComplianceList(String word, int type) {
        // Each word adds two children: a 60dp text row with 10dp left padding, then a 1px dark
        // grey divider indented by the same margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) COMPLIANCE_ITEM_HEIGHT);
        TextView textView = new TextView(this);
        textView.setLayoutParams(params);
        textView.setPadding((int) COMPLIANCE_ITEM_MARGIN, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        SpannableStringBuilder spannable = getCompliancePhrase(word, type);
        textView.setText(spannable);
        complianceList.addView(textView);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        View line = new View(this);

        lineParams.leftMargin = (int) COMPLIANCE_ITEM_MARGIN;
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGrey));
        complianceList.addView(line);
    }

    @NonNull
    private SpannableStringBuilder getCompliancePhrase(String word, int type) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String phrase;
        int color;

        if (type == WORD_TYPE_ERROR) {
            phrase = getString(R.string.compliance_error, word);
            color = Color.RED;
        } else {
            phrase = getString(R.string.compliance_warn, word);
            color = Color.YELLOW;
        }

        spannable.append(phrase);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int index = phrase.indexOf(word);
        spannable.setSpan(span, index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The "later" radio opens the date picker and lets a tap on the description reopen it. The
        // other radios remove that tap and show a fixed description, leaving the calendar as it
        // is.
        currentlyCheckedRadioButtonId = checkedId;
        if (checkedId == R.id.later_radio) {
            showDatePicker();
            schedule_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
        } else {
            schedule_description.setOnClickListener(null);
            if (checkedId == R.id.ideal_radio) {
                schedule_description.setText(R.string.ideal_description);
            } else {
                schedule_description.setText(R.string.post_immediatly);
            }
        }
    }

    void showDatePicker() {
        // The picker opens on the calendar's current date and does not allow days before today.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.show(getFragmentManager(), "datePicker");
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name, and that
            // is the "not installed" result.
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Month indexes start at 0, as Calendar uses them. The time picker follows so that date
        // and time are chosen together.
        calendar.set(year, monthOfYear, dayOfMonth);
        showTimePicker();
    }

    void showTimePicker() {
        // The picker is seeded with the hour of the day (0 to 23), which comes back in onTimeSet
        // as hourOfDay.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show(getFragmentManager(), "timePicker");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Keeps the chosen date and replaces the hour and minute.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        Calendar now = Calendar.getInstance();
        // A time already past is replaced by the current moment. Picking an hour ago today leaves
        // the calendar at now and shows the no_past message.
        if (calendar.getTime().getTime() < now.getTime().getTime()) {
            calendar = now;
            makeASnack(getResources().getString(R.string.no_past));
        }
        String dateTime = format.format(calendar.getTime());
        // The description shows the final time, after any move up to now.
        schedule_description.setText(dateTime);
    }

    private void makeASnack(String message) {
        // Messages are anchored to the activity's content view.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();

    }

    /**
     * Gets login results from the authorities. It shows their message and stores whether the
     * platform is connected under the server key for the broadcast id.
     */
    BroadcastReceiver socialAuthNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("social.auth.notification")) {
                String message = intent.getStringExtra("message");
                boolean success = intent.getBooleanExtra("success", false);
                int id = intent.getIntExtra("id", -1);
                Log.d(ShareActivity.class.getSimpleName(), "got notification " + message + " with id " + id + " and success " + success);
                makeASnack(message);
                if (!success) {
                    String key = SocialPlatformsUtil.getServerPlatformKey(id);
                    SocialPlatformsUtil.setServerPlatformStatus(ShareActivity.this, key, false);
                } else {
                    String key = SocialPlatformsUtil.getServerPlatformKey(id);
                    SocialPlatformsUtil.setServerPlatformStatus(ShareActivity.this, key, true);
                }
            }
        }
    };

    /**
     * When a Facebook business page is chosen, later shares go to that page id, and the id is also
     * saved as the default page.
     */
    BroadcastReceiver businessPageSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("business.page.selected")) {
                String pageId = intent.getStringExtra("pageId");
                endpoint = pageId;
                SocialPlatformsUtil.setDefaultFacebookBusinessPageId(ShareActivity.this, pageId);
            }
        }
    };
}

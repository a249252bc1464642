/*
 * Hosts the landing screen: a toolbar over a two-tab ViewPager whose pages draw on the shared
 * MediaItems cache. onCreate builds the views and dialogs, sends a GCM token from a background
 * thread, then calls getLibrary, which either reuses a non-empty cache or runs refreshLibrary.
 * refreshLibrary chains a library request and a posts request, fills MediaItems and signals the
 * pages through BusStation with "done". A one-minute timeout and a non-cancelable retry dialog
 * cover stalls and failures. Once items are available, a "mediaId" intent extra opens that item in
 * ItemActivity, and timeoutRunnable must exist before getLibrary runs.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.ViewPagerAdapter;
import app.brilator.com.turnkeyandroid.models.BusStation;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Posts;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.LoginService;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main landing activity for the library
 */

public class MainActivity extends TKAppCompatActivity{

    public static MainActivity instance = null;
    private Toolbar toolbar;

    ViewPagerAdapter adapter;
    private ViewPager mPager;
    private SmartTabLayout mTabs;

    private SpotsDialog dialog;
    private MaterialDialog material_dialog;
    private MaterialDialog.Builder material_builder;
    /**
     * Callback of the library request started by refreshLibrary. The timeout reads its isComplete
     * state, so it is replaced on each refresh and stays null until the first one.
     */
    private HttpCallback httpCallback;

    /**
     * Created while the activity is constructed on the main thread, so the timeout it runs can
     * show toasts and dialogs.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;

    /**
     * Set by showAccount before AccountActivity opens and reset in onResume, so the return from
     * that screen is handled once.
     */
    boolean fromAccount = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the most recently created activity; it is overwritten each time
        // onCreate runs and cleared when that activity is destroyed.
        instance = this;
        setContentView(R.layout.activity_main);

        this.toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Tab titles in page order, handed to ViewPagerAdapter together with the fragment manager.
        final String[] TITLES = new String[] { getResources().getString(R.string.trending), getResources().getString(R.string.library) };

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), TITLES, this);
        mPager = (ViewPager)findViewById(R.id.pager);
        mTabs = (SmartTabLayout)findViewById(R.id.tabs);

        mPager.setAdapter(adapter);
        mTabs.setDistributeEvenly(true);
        mTabs.setViewPager(mPager);

        material_builder = new MaterialDialog.Builder(this);
        material_builder.title(getResources().getString(R.string.service_timeout_title));
        material_builder.content(getResources().getString(R.string.service_timeout));
        material_builder.positiveText(getResources().getString(R.string.ok));
        // Retry path shared by the timeout and both failure callbacks. getLibrary reloads if the
        // cache is empty, the Boolean true is posted to bus subscribers, and the dialog closes.
        material_builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getLibrary();
                BusStation.getBus().post(true);
                material_dialog.dismiss();
            }
        });
        material_dialog = material_builder.build();
        // With cancel disabled, back presses and outside touches can't close it, so the retry
        // button is the only way out.
        material_dialog.setCancelable(false);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog = new SpotsDialog(MainActivity.this, R.style.spots_dialog);

        // InstanceID.getToken blocks on the network, so registration runs on its own thread. Its
        // outcome is only logged and does not hold up loading.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(MainActivity.this);
                try {
                    String senderID = "YOUR_GCM_SENDER_ID"; //This is your senderID (also called projectID)
                    Log.d("senderid", senderID);
                    // An IOException here is caught below, so the thread logs it and ends without
                    // sending anything.
                    String gcmtoken = instanceID.getToken(senderID, "GCM", null);
                    String version = Build.VERSION.RELEASE;

                    UserData userData = UserData.getInstance();

                    LoginService.sendGcmToken(userData.getUserId(), userData.getToken(), gcmtoken, version, new HttpCallback() {
                        @Override
                        public void success(String response) {
                            Log.d(MainActivity.class.getSimpleName(), response);
                        }

                        @Override
                        public void failure(String error) {
                            Log.d(MainActivity.class.getSimpleName(), error);
                        }
                    });
                } catch(IOException e) {
                    Log.d(MainActivity.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }).start();

        // Runs one minute after refreshLibrary schedules it. It acts only while the library
        // request has not completed: it shows a toast, hides the spinner and shows the retry
        // dialog if that isn't already up.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (httpCallback != null) {
                    if (!httpCallback.isComplete()) {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.service_timeout), Toast.LENGTH_LONG).show();

                        dialog.hide();
                        if (!material_dialog.isShowing()) {
                            material_dialog.show();
                        }
                    }
                }
            }
        };
        // Loaded only after timeoutRunnable exists so the timeout can be scheduled
        getLibrary();
    }

    @Override
    protected void onDestroy() {
        // A pending timeout would otherwise show its dialog on a finished screen.
        handler.removeCallbacks(timeoutRunnable);
        // Cleared only while it still points at this activity, so a newer MainActivity created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromAccount) {
            // On return from AccountActivity, the first tab is selected and "done" is posted,
            // giving subscribers the same signal as after a load.
            mTabs.getTabAt(0).performClick();
            fromAccount = false;
            BusStation.getBus().post("done");
        }

        // The help screen opens on the first resume only. The flag defaults to true and is written
        // false before HelpCenterActivity starts, so later resumes skip it.
        SharedPreferences sharedPreferences = getSharedPreferences("help",MODE_PRIVATE);
        boolean showHelp = sharedPreferences.getBoolean("show_help",true);
        if (showHelp) {
            sharedPreferences.edit().putBoolean("show_help",false).apply();
            Intent helpCenterIntent = new Intent(this,HelpCenterActivity.class);
            startActivity(helpCenterIntent);
        }
    }

    /**
     * Reloads the cache in two chained requests: the library response replaces
     * MediaItems.getItems(), then the posts response is stored. The timeout is scheduled first, so
     * it covers the chain until a callback removes it.
     */
    private void refreshLibrary() {
        handler.postDelayed(timeoutRunnable, TimeUnit.MINUTES.toMillis(1L));
        Log.d(MainActivity.class.getSimpleName(), "refreshing library");
        this.dialog.show();
        final UserData userData = UserData.getInstance();

        final HttpCallback getPostsCallback = new HttpCallback() {
            @Override
            public void success(String response) {
                // Posts are stored globally before the spinner closes and "done" is posted, so
                // subscribers see both items and posts.
                Posts posts = new Gson().fromJson(response, Posts.class);
                MediaItems.setPosts(posts);
                dialog.hide();

                BusStation.getBus().post("done");
                Log.d(MainActivity.class.getSimpleName(), "posting done");
                handler.removeCallbacks(timeoutRunnable);
                // A "mediaId" extra opens the matching item in ItemActivity once the data is
                // loaded. If no item matches, a toast is shown.
                String mediaId = getIntent().getStringExtra("mediaId");

                if (mediaId != null && !mediaId.isEmpty()) {
                    if (!checkForSpecificMediaItemReturnFoundStatus(mediaId)) {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.bad_media_id), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void failure(String error) {
                // Without posts the cache is incomplete, so a retry loads the library again.
                MediaItems.getItems().clear();
                dialog.hide();
                if (!material_dialog.isShowing()) {
                    material_dialog.show();
                }
            }
        };

        httpCallback = new HttpCallback() {

            @Override
            public void success(String response) {
                // Cleared before parsing so a reload never appends to old items. On a JSON error
                // the list keeps only the entries parsed before it (a bad entry at index 3 leaves
                // 0 to 2), and posts are still requested.
                MediaItems.getItems().clear();
                JSONObject object = null;
                try {
                    object = new JSONObject(response);


                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Item item = Item.fromJson(jsonObject);
                        MediaItems.getItems().add(item);
                    }
                } catch (JSONException e) {
                    Log.d(MainActivity.class.getSimpleName(), e.getMessage(), e);
                    dialog.hide();
                }

                MediaService.getPosts(userData.getToken(), userData.getUserId(), getPostsCallback);
            }

            @Override
            public void failure(String error) {
                // Appending an empty string turns a null error into the text "null".
                Toast.makeText(MainActivity.this, error + "",Toast.LENGTH_LONG).show();

                dialog.hide();

                handler.removeCallbacks(timeoutRunnable);

                if (!material_dialog.isShowing()) {
                    material_dialog.show();
                }
            }
        };
        MediaService.getLibrary(userData.getToken(), userData.getUserId(), httpCallback);
    }

    /**
     * Entry point for start-up and the retry button. An empty cache triggers a full refresh;
     * otherwise cached items are reused and only the mediaId extra is checked, so returning here
     * after a load with 12 cached items makes no request.
     */
    public void getLibrary() {
        Log.d(MainActivity.class.getSimpleName(), "getting library");
        if (MediaItems.getItems().size() == 0) {
            refreshLibrary();
        } else {
            checkForSpecificMediaItemWithRefresh();
        }
    }

    /**
     * A mediaId missing from the cache marks the cache as stale and reloads it; the posts callback
     * then opens the item or shows the bad-id toast. When the id is found or absent, "done" is
     * posted after 200 ms through a new main-thread Handler, with no request.
     */
    private void checkForSpecificMediaItemWithRefresh() {
        String mediaId = getIntent().getStringExtra("mediaId");

        if (mediaId != null && !mediaId.isEmpty()) {
            if (!checkForSpecificMediaItemReturnFoundStatus(mediaId)) {
                refreshLibrary();
            }
            else {
                Log.d(MainActivity.class.getSimpleName(), "posting done");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusStation.getBus().post("done");
                    }
                },TimeUnit.MILLISECONDS.toMillis(200));
            }
        }
        else {
            Log.d(MainActivity.class.getSimpleName(), "posting done");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusStation.getBus().post("done");
                }
            },TimeUnit.MILLISECONDS.toMillis(200));
        }
    }

    /**
     * Opens ItemActivity for the first item whose id matches. A non-numeric id, for example "abc",
     * matches none.
     */
    private boolean checkForSpecificMediaItemReturnFoundStatus(String mediaId) {
        // "42" parses to 42 and matches an item whose id is 42. Only the first match opens,
        // because the loop breaks.
        boolean foundItem = false;
        int media_id;
        try {
            media_id = Integer.parseInt(mediaId);
        } catch (NumberFormatException e) {
            return false;
        }
        for (Item item:MediaItems.getItems()) {
            if (item.id == media_id) {
                foundItem = true;
                Intent intent = new Intent(MainActivity.this, ItemActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
                break;
            }
        }

        Log.d(MainActivity.class.getSimpleName(), "found item: " + foundItem);
        return foundItem;
    }

    /**
     * Takes a View so it can serve as a click handler. It sets fromAccount so that onResume reacts
     * when this screen comes back.
     */
    public void showAccount(View view) {
        this.fromAccount = true;
        Intent accountIntent = new Intent(MainActivity.this,AccountActivity.class);
        startActivity(accountIntent);
    }
}

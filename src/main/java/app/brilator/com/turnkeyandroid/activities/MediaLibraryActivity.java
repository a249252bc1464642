/*
 * Shows the shared MediaItems cache as a two-column staggered grid with one tab per category.
 * Loading follows MainActivity: getLibrary reuses a non-empty cache or runs refreshLibrary, which
 * chains library and posts requests under a one-minute timeout and a retry dialog. A "mediaId"
 * extra opens the matching item in ItemActivity. Instead of posting "done", this screen calls
 * populateLibrary, which rebuilds the categories list, the tabs and a new MasonryAdapter. onResume
 * calls populateFavorites to update the favorites tab in place, relying on the category order that
 * populateLibrary sets.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.MasonryAdapter;
import app.brilator.com.turnkeyandroid.adapters.SpacesItemDecoration;
import app.brilator.com.turnkeyandroid.models.BusStation;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Posts;
import app.brilator.com.turnkeyandroid.models.TrendingOrderComparator;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.LoginService;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryActivity extends TKAppCompatActivity {
    /**
     * Spacing value given both to the grid's SpacesItemDecoration and to each MasonryAdapter.
     */
    private static final int ITEM_MARGIN =  10;

    TabLayout tabLayout;
    private RecyclerView recyclerView;
    private SpotsDialog dialog;
    private MaterialDialog material_dialog;
    private MaterialDialog.Builder material_builder;
    private HttpCallback httpCallback;
    /**
     * Tabs and this list share positions: tab i shows categories.get(i). populateLibrary rebuilds
     * it, and populateFavorites edits index 1 in place.
     */
    ArrayList<Category> categories = new ArrayList<>();
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;
    private boolean fromAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_media_library);
        tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        recyclerView = (RecyclerView) this.findViewById(R.id.masonry_grid);
        // Two vertical columns of cells with varying heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(ITEM_MARGIN);
        recyclerView.addItemDecoration(itemDecoration);

        material_builder = new MaterialDialog.Builder(this);
        material_builder.title(getResources().getString(R.string.service_timeout_title));
        material_builder.content(getResources().getString(R.string.service_timeout));
        material_builder.positiveText(getResources().getString(R.string.ok));
        material_builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getLibrary();
                BusStation.getBus().post(true);
                material_dialog.dismiss();
            }
        });
        material_dialog = material_builder.build();
        material_dialog.setCancelable(false);

        dialog = new SpotsDialog(MediaLibraryActivity.this, R.style.spots_dialog);

        // Runs on its own thread, so onCreate continues without waiting for the token.
        sendGCMTokenToServer();

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (httpCallback != null) {
                    if (!httpCallback.isComplete()) {
                        Toast.makeText(MediaLibraryActivity.this, MediaLibraryActivity.this.getResources().getString(R.string.service_timeout), Toast.LENGTH_LONG).show();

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
        this.setTitle(R.string.media_library);
    }

    @Override
    protected void onDestroy() {
        // A pending timeout would otherwise show its dialog on a finished screen.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromAccount) {
            fromAccount = false;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("help",MODE_PRIVATE);
        boolean showHelp = sharedPreferences.getBoolean("show_help",true);
        if (showHelp) {
            sharedPreferences.edit().putBoolean("show_help",false).apply();
            Intent helpCenterIntent = new Intent(this,HelpCenterActivity.class);
            startActivity(helpCenterIntent);
        }
        // Runs on every resume, including the first, so changes to items' favorite flags made
        // while away show on return. Before the first load it changes nothing.
        populateFavorites();
    }

    /**
     * Same two-step load as MainActivity, except that a successful posts response rebuilds the
     * grid with populateLibrary instead of posting on the bus.
     */
    private void refreshLibrary() {
        handler.postDelayed(timeoutRunnable, TimeUnit.MINUTES.toMillis(1L));
        Log.d(MainActivity.class.getSimpleName(), "refreshing library");
        this.dialog.show();
        final UserData userData = UserData.getInstance();

        final HttpCallback getPostsCallback = new HttpCallback() {
            @Override
            public void success(String response) {
                Posts posts = new Gson().fromJson(response, Posts.class);
                MediaItems.setPosts(posts);
                // The grid is rebuilt before the spinner closes and before any mediaId lookup, so
                // the library is already in place behind an opened ItemActivity.
                populateLibrary();
                dialog.hide();

                Log.d(MainActivity.class.getSimpleName(), "posting done");
                handler.removeCallbacks(timeoutRunnable);
                String mediaId = getIntent().getStringExtra("mediaId");

                if (mediaId != null && !mediaId.isEmpty()) {
                    if (!checkForSpecificMediaItemReturnFoundStatus(mediaId)) {
                        Toast.makeText(MediaLibraryActivity.this, MediaLibraryActivity.this.getResources().getString(R.string.bad_media_id), Toast.LENGTH_LONG).show();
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
                // Cleared first so a reload replaces the cache. After a JSON error, the entries
                // parsed so far stay and posts are still fetched.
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
                Toast.makeText(MediaLibraryActivity.this, error + "",Toast.LENGTH_LONG).show();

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
     * Called from onCreate and the retry button. A non-empty cache skips the network and goes
     * straight to building the grid.
     */
    public void getLibrary() {
        Log.d(MainActivity.class.getSimpleName(), "getting library");
        if (MediaItems.getItems().size() == 0) {
            refreshLibrary();
        } else {
            checkForSpecificMediaItemWithRefresh();
        }
    }

    private void checkForSpecificMediaItemWithRefresh() {
        String mediaId = getIntent().getStringExtra("mediaId");

        if (mediaId != null && !mediaId.isEmpty()) {
            if (!checkForSpecificMediaItemReturnFoundStatus(mediaId)) {
                refreshLibrary();
            }
            else {
                // The item was found and ItemActivity is starting, but the grid is still built
                // from the cache so it shows on return.
                populateLibrary();
            }
        }
        else {
            populateLibrary();
        }
    }

    /**
     * Opens ItemActivity for the first item whose id matches. A non-numeric id matches none.
     */
    private boolean checkForSpecificMediaItemReturnFoundStatus(String mediaId) {
        boolean foundItem = false;
        int media_id;
        try {
            // "7" becomes 7, and only the first item with id 7 opens; a non-numeric id returns
            // false at once.
            media_id = Integer.parseInt(mediaId);
        } catch (NumberFormatException e) {
            return false;
        }
        for (Item item:MediaItems.getItems()) {
            if (item.id == media_id) {
                foundItem = true;
                Intent intent = new Intent(MediaLibraryActivity.this, ItemActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
                break;
            }
        }

        Log.d(MainActivity.class.getSimpleName(), "found item: " + foundItem);
        return foundItem;
    }

    /**
     * Updates the favorites tab from the current favorite flags without rebuilding the tabs. It
     * relies on populateLibrary's order, in which index 1 is favorites, and reapplies that name
     * and id 100. If the flags are true on cache items 2 and 5, index 1 ends up holding exactly
     * those two items.
     */
    private void populateFavorites() {
        List<Item> items = MediaItems.getItems();

        if (items != null) {
            List<Item> favorites = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item.favorite) {
                    favorites.add(item);
                }
            }
            // The list is non-empty only after populateLibrary, which also set the adapter
            // notified below; before that nothing changes.
            if (categories.size() > 0) {
                Category category = categories.get(1);
                category.items.clear();
                category.items.addAll(favorites);
                category.name = getResources().getString(R.string.favorites_no_format);
                category.id = 100;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }


    /**
     * Rebuilds everything from the cache. Items are grouped by categoryName in first-seen order,
     * then three fixed categories are each inserted at index 0, giving Trending (300), Favorites
     * (100), All (200), then the groups. Example: A(News, favorite), B(Sports), C(News, trending)
     * gives [Trending{C}, Favorites{A}, All{A,B,C}, News{A,C}, Sports{B}].
     */
    private void populateLibrary() {
        List<Item> items = MediaItems.getItems();
        categories.clear();
        List<Item> favorites = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            Category category = null;
            // Linear search by name; a match reuses that group so items of one category collect
            // together.
            for (int c = 0; c < categories.size(); c++) {
                if (item.categoryName.equals(categories.get(c).name)) {
                    category = categories.get(c);
                    break;
                }
            }

            if (category == null) {
                category = new Category();
            }

            // The id and name are rewritten from each item added to the group; the names agree,
            // and the id ends up as the last item's categoryId.
            category.id = item.categoryId;
            category.name = item.categoryName;
            category.items.add(item);
            // A reused group is already listed, so only a new one is appended.
            if (!categories.contains(category)) {
                categories.add(category);
            }

            if (item.favorite) {
                favorites.add(item);
            }
        }
        Category category = new Category();
        category.items.addAll(items);
        category.name = this.getString(R.string.all);
        category.id = 200;
        // Order matters: each insert at 0 shifts earlier front entries right, and
        // populateFavorites depends on favorites ending at index 1.
        categories.add(0,category);

        category = new Category();
        category.items.addAll(favorites);
        category.name = getResources().getString(R.string.favorites_no_format);
        category.id = 100;
        categories.add(0,category);

        category = getTrendingCategory();
        categories.add(0,category);

        // Tabs are rebuilt from scratch in list order so tab positions match category indexes.
        tabLayout.removeAllTabs();
        for (Category tabCategory:categories) {
            tabLayout.addTab(tabLayout.newTab().setText(tabCategory.name));
        }

        // A new adapter is made on each rebuild, starting on index 0, the Trending category.
        final MasonryAdapter masonryAdapter = new MasonryAdapter(MediaLibraryActivity.this, ITEM_MARGIN);
        masonryAdapter.setCategory(categories.get(0));
        recyclerView.setAdapter(masonryAdapter);

        // The listener maps the tab position straight to an index in categories, so tabs and list
        // must be built in the same order.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                masonryAdapter.setCategory(categories.get(tab.getPosition()));
                masonryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Keeps items whose trending flag is set and orders them with TrendingOrderComparator. With no
     * such items it still returns a Trending category, with an empty item list.
     */
    private Category getTrendingCategory() {

        List<Item>trendingArray = new ArrayList<>();
        List<Item> items = MediaItems.getItems();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.trending) {
                trendingArray.add(item);
            }
        }

        Collections.sort(trendingArray, new TrendingOrderComparator());

        Category category = new Category();
        category.items.addAll(trendingArray);
        category.name = this.getString(R.string.trending);
        category.id = 300;

        return category;
    }

    /**
     * Same token registration as MainActivity. getToken blocks, so it runs on a new thread, and
     * both the results and any IOException are only logged.
     */
    private void sendGCMTokenToServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(MediaLibraryActivity.this);
                try {
                    String senderID = "YOUR_GCM_SENDER_ID"; //This is your senderID (also called projectID)
                    Log.d("senderid", senderID);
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
    }
}

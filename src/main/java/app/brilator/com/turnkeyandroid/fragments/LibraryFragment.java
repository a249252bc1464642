/*
 * Shows the media library as a list of categories, each holding its items, with a Favorites
 * category always first. populateLibrary groups MediaItems by category name, then puts a category
 * with the favourite items at index 0. It runs when the view is made, if items are already loaded,
 * and again on any bus message other than "error". On each resume populateFavorites refills that
 * first category in place and notifies the adapter, so favourite changes made elsewhere show up
 * without a rebuild. The bus subscription lasts from onCreateView to onDestroyView.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.CategoryAdapter;
import app.brilator.com.turnkeyandroid.models.BusStation;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment {

    RecyclerView outerRecyclerView;
    CategoryAdapter adapter;
    Item item;
    /**
     * After populateLibrary, index 0 is Favorites and the real categories follow in the order
     * their names first appear.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    private List<Item> favorites = new ArrayList<Item>();
    /**
     * Parallel to categories while the grouping loop runs, so a name's index finds its category;
     * the Favorites insert at the end shifts categories by one, but both lists are cleared before
     * the next grouping.
     */
    List<String> categoryNames = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.library_layout, container, false);

        outerRecyclerView = (RecyclerView) layout.findViewById(R.id.complete_listview);
        outerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // Subscribes to the bus here; the subscription is removed in onDestroyView.
        BusStation.getBus().register(this);

        categories.clear();
        favorites.clear();
        categoryNames.clear();
        // A view made again after the library has loaded is filled from it at once.
        if (MediaItems.getItems().size() > 0) {
            populateLibrary();
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        populateFavorites();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusStation.getBus().unregister(this);
    }

    @Subscribe
    public void receiveMessage(String message) {
        // Any other message, whatever its text, triggers a full rebuild.
        if(!message.equals("error")) {
            populateLibrary();
        }
    }

    private void populateFavorites() {
        favorites.clear();
        List<Item> items = MediaItems.getItems();

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.favorite) {
                favorites.add(item);
            }
        }

        // Runs only after a populateLibrary, which is also what sets adapter, so adapter is not
        // null here.
        if (this.categories.size() > 0) {
            Category favoriteCategory = categories.get(0);
            favoriteCategory.items.clear();
            favoriteCategory.items.addAll(favorites);
            favoriteCategory.name = getResources().getString(R.string.favorites_no_format);
            // Favorites uses the fixed id 100 in both places it is built.
            favoriteCategory.id = 100;
            adapter.notifyDataSetChanged();
        }
    }

    private void populateLibrary() {
        List<Item> items = MediaItems.getItems();
        Category category = null;

        favorites.clear();
        categories.clear();
        categoryNames.clear();

        // check for category if exists
        for (int i = 0; i < items.size(); i++) {
            // Items with names X, Y, X, where the first is a favourite, give names [X, Y] and
            // categories [X with items 1 and 3, Y with item 2], then Favorites with item 1 is put
            // in front.
            item = items.get(i);

            category = null;
            for (int c = 0; c < categoryNames.size(); c++) {
                if (item.categoryName.equals(categoryNames.get(c))) {
                    category = categories.get(c);
                    break;
                }
            }
            if (category == null) {
                // create new category
                categoryNames.add(item.categoryName);
                category = new Category();
            }
            // Id and name are set again for every item, so when items share a name but not an id,
            // the last item's id is kept.
            category.id = item.categoryId;
            category.name = item.categoryName;
            category.items.add(item);

            if (!this.categories.contains(category)) {
                this.categories.add(category);
            }

            if (item.favorite) {
                favorites.add(item);
            }
        }

        Category favoriteCategory = new Category();
        favoriteCategory.items.addAll(favorites);
        favoriteCategory.name = getResources().getString(R.string.favorites_no_format);
        favoriteCategory.id = 100;
        this.categories.add(0, favoriteCategory);


        // A new adapter is made on every rebuild, replacing the old one along with any scroll
        // state it held.
        adapter = new CategoryAdapter(getActivity(), categories);
        outerRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}

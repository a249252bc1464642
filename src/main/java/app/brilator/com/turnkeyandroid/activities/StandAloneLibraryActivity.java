/*
 * Shows the media library as a vertical RecyclerView of categories, built locally from
 * MediaItems.getItems(). Items are grouped by category name in first-seen order, and a favorites
 * category with id 100 is placed first. The list is handed to StandAloneCategoryAdapter. The
 * activity registers itself on the BusStation bus and sets RESULT_CANCELED as its default result.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.StandAloneCategoryAdapter;
import app.brilator.com.turnkeyandroid.models.BusStation;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class StandAloneLibraryActivity extends AppCompatActivity {

    StandAloneCategoryAdapter adapter;
    RecyclerView outerRecyclerView;
    Item item;
    private ArrayList<Category> categories;
    private List<Item> favorites;
    List<String> categoryNames;
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_layout);
        categories = new ArrayList<>();
        favorites = new ArrayList<>();
        categoryNames = new ArrayList<>();
        setResult(RESULT_CANCELED, null);
        outerRecyclerView = (RecyclerView) findViewById(R.id.complete_listview);
        outerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.dialog = new SpotsDialog(this,R.style.spots_dialog);
        BusStation.getBus().register(this);
        dialog.show();
        categories.clear();
        favorites.clear();
        categoryNames.clear();
        populateLibrary();
    }

    private void populateLibrary(){
        List<Item> items;
        items = MediaItems.getItems();
        Category category;
        favorites.clear();

        for (int i = 0; i < items.size(); i++)
        {
            item = items.get(i);
            category = null;

            // Create dynamic categories
            for (int c = 0; c < this.categoryNames.size(); c++)
            {
                if (item.categoryName.equals(categoryNames.get(c)))
                {
                    category = this.categories.get(c);
                    break;
                }
            }

            if (category == null)
            {
                this.categoryNames.add(item.categoryName);
                category = new Category();
            }
            // id and name are overwritten for every item, so a category keeps the categoryId of
            // the last item grouped into it.
            category.id = item.categoryId;
            category.name = item.categoryName;
            category.items.add(item);

            if (!this.categories.contains(category))
            {
                this.categories.add(category);
            }
            if (item.favorite)
            {
                this.favorites.add(item);
            }
        }
        // Favorites are shown as the first category
        category = new Category();
        // Example: items A (X), B (Y, favorite) and C (X) give [Favorites:{B}, X:{A,C}, Y:{B}], so
        // a favorite item appears both here and in its own category.
        category.items.addAll(favorites);
        category.name = getResources().getString(R.string.favorites_no_format);
        category.id = 100;
        this.categories.add(0, category);
        adapter = new StandAloneCategoryAdapter(this, this.categories);

        outerRecyclerView.setAdapter(adapter);
        // The spinner shown in onCreate is dismissed here once the adapter is set.
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        adapter.notifyDataSetChanged();
    }


}

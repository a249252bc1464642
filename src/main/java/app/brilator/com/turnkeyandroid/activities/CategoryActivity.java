/*
 * Shows the Category passed in the intent as a two-column staggered grid under a back button and
 * the category's name. One ITEM_MARGIN value goes both to SpacesItemDecoration and to
 * MasonryAdapter's column width, so the insets and the columns agree.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.MasonryAdapter;
import app.brilator.com.turnkeyandroid.adapters.SpacesItemDecoration;
import app.brilator.com.turnkeyandroid.models.Category;

/**
 * All items of the category given as the "category" extra, in the masonry grid.
 */
public class CategoryActivity extends TKAppCompatActivity {
    /**
     * Pixels. On a 1080-pixel-wide screen, each column is 1080 / 2 - 2 * 10 = 520 wide, and each
     * cell has a 10-pixel inset on every side.
     */
    private static final int ITEM_MARGIN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // The extra has to be present, since category.name is read below without a check.
        Category category = getIntent().getParcelableExtra("category");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.masonry_grid);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new SpacesItemDecoration(ITEM_MARGIN));
        MasonryAdapter adapter = new MasonryAdapter(this, ITEM_MARGIN);
        adapter.setCategory(category);
        recyclerView.setAdapter(adapter);
        setTitle(category.name);
        changeMenuToBackButton();
    }
}

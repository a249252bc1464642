/*
 * Lays out a category's items for a two-column staggered grid. The column width is fixed once from
 * the screen width and margin, and each cell gets that width and a height scaled by the item's
 * thumbnail ratio. Picasso then fits the image into a box of the right shape. A tap starts
 * ItemActivity with the item. setCategory does not notify the view, so CategoryActivity calls it
 * before attaching the adapter.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.ItemActivity;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;

import com.squareup.picasso.Picasso;

/**
 * Two-column grid of a category's thumbnails, each as tall as its thumbnail ratio asks; a tap
 * opens the item.
 */
public class MasonryAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    private final Activity activity;
    private final int columnWidth;
    private Category category;

    public MasonryAdapter(Activity activity, int margin) {
        this.activity = activity;
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Two columns, each with the margin on both sides.
        columnWidth = size.x / 2 - 2 * margin;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public ItemAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemAdapter.Holder(activity.getLayoutInflater().inflate(R.layout.item_layout_fitscreen, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemAdapter.Holder holder, int position) {
        final Item item = category.items.get(position);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = columnWidth;
        // For example, width 520 and ratio 1.5 give 780. The int cast drops any fraction.
        params.height = (int) (columnWidth * item.getThumbnailHeightRatio());
        holder.imageView.setLayoutParams(params);
        // GONE, unlike ItemAdapter's INVISIBLE, so the check mark takes no space in this grid.
        holder.checkbox.setVisibility(View.GONE);
        // fit() scales the image to the view's measured size, which the layout params set above
        // determine.
        Picasso.with(activity).load(item.thumbnailImage).fit().into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ItemActivity.class);
                intent.putExtra("item", item);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setCategory runs, so the grid can be attached empty.
        return category == null ? 0 : category.items.size();
    }
}

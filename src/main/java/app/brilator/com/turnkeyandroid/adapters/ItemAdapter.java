/*
 * Binds one category's items to thumbnail cells. Each cell loads the item's thumbnail with Picasso
 * and shows the check mark only when the item has a most recent post date. Taps go through
 * onItemClicked, which starts ItemActivity with the item as the "item" extra;
 * StandAloneItemAdapter overrides it to return the item instead. Holder is also reused by
 * MasonryAdapter.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.ItemActivity;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;

import com.squareup.picasso.Picasso;

/**
 * One category row's thumbnails; a tap opens the item.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    /**
     * Package-private so a subclass can reach it; StandAloneItemAdapter casts it to an Activity.
     */
    final Context context;
    private final Category category;

    public ItemAdapter(Context context, Category category) {
        this.context = context;
        this.category = category;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_layout_fitscreen, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Item item = category.items.get(position);
        // INVISIBLE rather than GONE keeps the check mark's space, so cells keep the same layout
        // whether or not the item was posted.
        holder.checkbox.setVisibility(item.mostRecentPostDate != null ? View.VISIBLE : View.INVISIBLE);
        Picasso.with(context).load(item.thumbnailImage).into(holder.imageView);
        // Replaced on every bind, so a recycled holder opens the item it now shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
    }

    void onItemClicked(Item item) {
        Intent intent = new Intent(context, ItemActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Category keeps items non-null, so an empty category gives 0.
        return category.items.size();
    }

    /**
     * Static, so MasonryAdapter can create it without an ItemAdapter instance.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkbox;

        Holder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_item);
            checkbox = (ImageView) itemView.findViewById(R.id.checkBox);
        }
    }
}

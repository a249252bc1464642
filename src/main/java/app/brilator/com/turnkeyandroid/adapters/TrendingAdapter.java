/*
 * Shows items as square thumbnails sized from the screen width, each with a marker for the item's
 * latest post, and opens ItemActivity with the tapped item. setLayoutId must be called before
 * views are created. It chooses the row layout and computes the square size that
 * onCreateViewHolder applies to every thumbnail. Binding loads the thumbnail with Picasso and
 * colours the marker by comparing mostRecentPostDate with the adapter's creation time.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.ItemActivity;
import app.brilator.com.turnkeyandroid.models.Item;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Item> data;
    private Context context;
    /**
     * Zero until setLayoutId runs, and inflating resource 0 fails.
     */
    private int layoutId;
    /**
     * One params object is shared by every thumbnail, so all of them have the same size.
     */
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
    /**
     * Taken once at construction and not updated while the adapter lives.
     */
    private Date today = new Date();

    public TrendingAdapter(Context context, ArrayList<Item> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.imageView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Item item = data.get(position);
        String thumbnailUrl = item.thumbnailImage;
        if (item.mostRecentPostDate != null) {
            holder.checkbox.setVisibility(View.VISIBLE);
            // A post dated even one millisecond before the adapter was built shows yellow; the
            // same instant or later shows green.
            if (item.mostRecentPostDate.before(today)) {
                holder.checkbox.setColorFilter(Color.YELLOW);
            } else {
                holder.checkbox.setColorFilter(Color.GREEN);
            }
        } else {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }
        // fit() scales the image to the square size that the thumbnail got in onCreateViewHolder.
        Picasso.with(context).load(thumbnailUrl).fit().into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItemActivity.class);
                // putExtra needs Item to be Serializable or Parcelable.
                intent.putExtra("item", item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * For a display 1080 px wide, item_layout_fitscreen gives 360 × 360 thumbnails and any other
     * layout gives 1080 × 1080.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        if (layoutId == R.layout.item_layout_fitscreen) {
            layoutParams.width = point.x / 3;
        } else {
            layoutParams.width = point.x;
        }
        layoutParams.height = layoutParams.width;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkbox;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_item);
            checkbox = (ImageView) itemView.findViewById(R.id.checkBox);
        }
    }

}

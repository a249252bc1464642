/*
 * Shows categories in a vertical list, each row holding a title and a horizontal nested list of
 * that category's items. onCreateViewHolder gives each holder's inner list its horizontal layout
 * manager once. Each bind gives the inner list a new StandAloneItemAdapter built for the category
 * at that position. The "see all" label gets its text but is then hidden.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Category;

import java.util.ArrayList;

public class StandAloneCategoryAdapter extends RecyclerView.Adapter<StandAloneCategoryAdapter.MyViewHolder>{

    private ArrayList<Category> categories;
    private LayoutInflater inflater;
    private Context context;

    public StandAloneCategoryAdapter(Context context, ArrayList<Category> categoryArrayList) {
        this.context = context;
        this.categories = categoryArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_row_layout, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // The inner list's size can change with its content, so it is not fixed.
        viewHolder.mHorizontalListView.setHasFixedSize(false);
        viewHolder.mHorizontalListView.setHorizontalScrollBarEnabled(true);
        // Stops the inner list from taking part in nested scrolling; the call is made only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.mHorizontalListView.setNestedScrollingEnabled(false);
        }
        // Each holder gets its own manager, because a LayoutManager cannot be attached to two
        // RecyclerViews at once.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.mHorizontalListView.setLayoutManager(linearLayoutManager);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.mHeaderTitleTextView.setText(category.name);
        holder.mHeaderSeeAll.setText(context.getResources().getString(R.string.see_all));
        // A new adapter per bind, so a recycled row drops the previous category's items.
        StandAloneItemAdapter adapter = new StandAloneItemAdapter(context, category);
        holder.mHorizontalListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // INVISIBLE, unlike GONE, keeps the label's space in the header layout.
        holder.mHeaderSeeAll.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView mHeaderTitleTextView;
        private final TextView mHeaderSeeAll;
        private final RecyclerView mHorizontalListView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mHeaderTitleTextView = (TextView) itemView.findViewById(R.id.category_id);
            mHeaderSeeAll = (TextView) itemView.findViewById(R.id.see_all);
            mHorizontalListView = (RecyclerView) itemView.findViewById(R.id.category_listview);

        }
    }

}

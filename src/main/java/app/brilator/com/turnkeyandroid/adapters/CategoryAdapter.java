/*
 * Shows a vertical list of categories. Each row has a header title, a "see all" link and a
 * horizontal RecyclerView of that category's items. onCreateViewHolder sets up the horizontal list
 * and its layout manager once per row view, and onBindViewHolder then gives that list a new
 * ItemAdapter for the bound category. Tapping "see all" opens CategoryActivity with the whole
 * Category put in the intent, but only when the category has at least one item.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.CategoryActivity;
import app.brilator.com.turnkeyandroid.models.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Category> categories;

    public CategoryAdapter(Context context, ArrayList<Category> categoryArrayList) {
        this.context = context;
        this.categories = categoryArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_row_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        // The inner list's layout setup is done here, not at bind time, so recycled rows keep it
        // and only the adapter changes on each bind.
        holder.mHorizontalListView.setHasFixedSize(false);
        holder.mHorizontalListView.setHorizontalScrollBarEnabled(true);
        // setNestedScrollingEnabled exists on View only from Lollipop onward, hence the version
        // check. Turning it off keeps the inner horizontal list out of the outer list's nested
        // scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.mHorizontalListView.setNestedScrollingEnabled(false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.mHorizontalListView.setLayoutManager(linearLayoutManager);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.mHeaderTitleTextView.setText(category.name);
        holder.mHeaderSeeAll.setText(context.getResources().getString(R.string.see_all));

        // Each bind gets a fresh ItemAdapter, which replaces whatever category the recycled row
        // showed before.
        ItemAdapter itemAdapter = new ItemAdapter(context, category);
        holder.mHorizontalListView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

        holder.mHeaderSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an empty category is ignored. The check also keeps items.get(0) in the
                // log call below from throwing on an empty list.
                if (category.items.size() > 0) {
                    Log.d("Category clicked", category.name);
                    Log.d("category_info", category.items.get(0).thumbnailImage);

                    Intent i = new Intent(context, CategoryActivity.class);
                    i.putExtra("category", category);
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Holds one category row's header views and the nested horizontal item list.
     */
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

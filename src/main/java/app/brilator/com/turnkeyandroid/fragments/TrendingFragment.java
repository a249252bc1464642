/*
 * Shows the trending media items in a three-column grid with pull-to-refresh. The fragment listens
 * on the shared bus from onAttach to onDestroy, and each String message rebuilds the grid from
 * MediaItems when a view exists. A pull calls onRefresh, which empties the lists and asks the
 * hosting MainActivity to reload its library; populateTrending stops the spinner once a rebuild
 * runs.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.MainActivity;
import app.brilator.com.turnkeyandroid.adapters.TrendingAdapter;
import app.brilator.com.turnkeyandroid.models.BusStation;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.TrendingOrderComparator;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendingFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Item> trendingArray = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;

    Item item;
    TrendingAdapter trendingAdapter;


    public TrendingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach and unregistered only in onDestroy, so a message can arrive while
        // there is no view; receiveMessage then ignores it.
        BusStation.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trending_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Lists kept from an earlier view are emptied, so a recreated view starts blank until the
        // next bus message.
        categories.clear();
        trendingArray.clear();
        // Nested scrolling stays off until populateTrending turns it on, and then only on Lollipop
        // or later.
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusStation.getBus().unregister(this);
    }

    /**
     * Any String posted on the bus triggers a rebuild while there is a view; the content is ignored.
     */
    @Subscribe
    public void receiveMessage(String message) {
        if (getView() != null) {
            populateTrending();
        }
    }

    /**
     * Rebuilds from scratch each time: it keeps the items whose trending flag is set, orders them
     * with TrendingOrderComparator, and installs a new adapter and a new grid layout manager. With
     * no trending items the grid is empty, but the spinner still stops.
     */
    private void populateTrending() {
        trendingArray.clear();
        List<Item> items = MediaItems.getItems();

        for(int i=0;i < items.size();i++){
            // item is a field, but here it only holds the element being checked.
            item = items.get(i);
            if(item.trending){
                trendingArray.add(item);
            }
        }


        // Sorting works on the filtered list, so the list from MediaItems keeps its order.
        Collections.sort(trendingArray, new TrendingOrderComparator());
        trendingAdapter = new TrendingAdapter(getActivity(), trendingArray);
        trendingAdapter.setLayoutId(R.layout.item_layout_fitscreen);
        recyclerView.setAdapter(trendingAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        swipeContainer.setRefreshing(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }
    }
    @Override
    public void onRefresh() {
        categories.clear();
        trendingArray.clear();
        ((MainActivity)getActivity()).getLibrary();
        recyclerView.setNestedScrollingEnabled(false);
    }
}

/*
 * Shows a list of board rows under a fixed header inside boardLayout, filled from a JSON string.
 * setBoards parses the string, clears rows added earlier with clearBoardsList, then calls
 * addToBoardsList once per board. Each of those calls appends a labelled row with an arrow
 * indicator and a divider, and makes the layout visible. The row sizes come from two static pixel
 * values computed in onAttach, so rows built before the fragment has been attached get zero height
 * and margin. loadView draws the shared preview through the base class with rounded top corners.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.view.ListIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinterestFragment extends PlatformFragment implements View.OnClickListener{
    LinearLayout boardLayout;
    JSONArray boardsArray;
    
    /**
     * Static, so every instance shares the values last set by onAttach; 60 dp becomes 120 px on a
     * density-2 screen.
     */
    private static float COMPLIANCE_ITEM_HEIGHT;
    private static float COMPLIANCE_ITEM_MARGIN;

    public PinterestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pinterest, container, false);
        boardLayout = (LinearLayout) view.findViewById(R.id.boards_layout);
        // Stays hidden until addToBoardsList adds a first row.
        boardLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        COMPLIANCE_ITEM_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        COMPLIANCE_ITEM_MARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadView() {
        loadWithRoundedTopCorners();
    }

    void clearBoardsList() {
        // the first three children are fixed; only added boards are removed
        List<View> remove = new ArrayList<>();
        // Children are collected first and removed afterwards, since removing inside this loop
        // would shift later indices and skip views; with three or fewer children nothing is
        // removed.
        for(int i = 3; i < boardLayout.getChildCount(); i++) {
            View child = boardLayout.getChildAt(i);
            remove.add(child);
        }

        for(View view : remove) {
            boardLayout.removeView(view);
        }

        boardLayout.setVisibility(View.GONE);
    }

    void addToBoardsList(String str) {

        // Each board takes two children in boardLayout, a horizontal row of fixed height and a
        // 1-pixel divider, and clearBoardsList removes both.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) COMPLIANCE_ITEM_HEIGHT);
        LinearLayout container = new LinearLayout(getActivity());
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // Width 0 with weight 2 lets the label take all the width the indicator leaves, since the
        // indicator is the only other child and has no weight.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, (int) COMPLIANCE_ITEM_HEIGHT);
        labelParams.weight = 2;


        TextView label = new TextView(getActivity());
        label.setLayoutParams(labelParams);
        label.setPadding((int) COMPLIANCE_ITEM_MARGIN,0,0,0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        label.setTextColor(Color.BLACK);
        label.setText(str);
        container.addView(label);


        // The indicator width of 45 is in raw pixels, unlike the height and margin, which were
        // converted from dp.
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(45, (int) COMPLIANCE_ITEM_HEIGHT);
        indicatorParams.setMargins(0, 0, (int) COMPLIANCE_ITEM_MARGIN, 0);

        ListIndicator indicator = new ListIndicator(getActivity());
        indicator.setMode(ListIndicator.MODE_ARROW);
        indicator.setLayoutParams(indicatorParams);
        container.addView(indicator);

        boardLayout.addView(container);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        View divider = new View(getActivity());
        dividerParams.leftMargin = (int) COMPLIANCE_ITEM_MARGIN;
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkGrey));
        boardLayout.addView(divider);

        boardLayout.setVisibility(View.VISIBLE);

    }

    public void setBoards(String boards) {
        try {
            // A string that is not a JSON array throws here, before clearBoardsList runs, so the
            // earlier rows stay shown; an element that is not an object throws inside the loop and
            // leaves the rows added so far.
            boardsArray = new JSONArray(boards);
            clearBoardsList();
            for(int i = 0; i < boardsArray.length(); i++) {
                JSONObject board = boardsArray.getJSONObject(i);
                // A board still to be created comes as {"create": name}; optString gives an empty
                // label rather than throwing when a board has neither.
                addToBoardsList(board.optString("name", board.optString("create")));
            }
        } catch (JSONException e) {
            Log.d(PinterestFragment.class.getSimpleName(), "setBoards: " + e.getMessage(), e);
        }
    }
}

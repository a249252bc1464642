package app.brilator.com.turnkeyandroid.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.view.DividerItemDecoration;

import java.util.List;

import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class PinboardFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    
    List<JSONObject> items;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PinboardFragment() {
    }

    /**
     * The list is held only in a field, not in the arguments bundle, so a fragment the system
     * recreates after a configuration change starts with items null.
     */
    public static PinboardFragment newInstance(List<JSONObject> items) {
        PinboardFragment fragment = new PinboardFragment();
        fragment.setItems(items);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pinboard_list, container, false);

        // Set the adapter
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            Context context = view.getContext();
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter receives the listener as it stands now; since onAttach runs before
            // onCreateView it is set here, but onDetach later nulls only the fragment's copy.
            recyclerView.setAdapter(new PinboardRecyclerViewAdapter(items, mListener));
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        //get the width of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point dim = new Point();
        display.getSize(dim);
        float displayWidth = dim.x;
        
        //slide in from the left when entering, out to the left when leaving
        TranslateAnimation animation;
        // Enter slides from one screen width off the left edge to 0; exit runs the reverse, so on
        // a 1080 px wide display the view travels between -1080 and 0.
        if(enter){
            animation = new TranslateAnimation(-displayWidth, 0f, 0, 0);
        }else{
            animation = new TranslateAnimation(0f, -displayWidth, 0, 0);
        }
        
        //set the time of the animation 
        animation.setDuration(300);
        return animation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once rather than later
        // on the first item interaction.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached activity.
        mListener = null;
    }

    public void setItems(List<JSONObject> list) {
        items = list;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * isSelected carries the item's new selection state along with the item itself.
         */
        void onListFragmentInteraction(JSONObject item, boolean isSelected);
    }
}

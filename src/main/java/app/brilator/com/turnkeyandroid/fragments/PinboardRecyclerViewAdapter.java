/*
 * Binds board objects to checkable rows, where each row shows the object's "name" and starts
 * checked from its "selected" flag. A tap toggles the row and reports the object and the new check
 * state to the listener. The object's own "selected" value is not written here, so a later rebind
 * shows the stored flag unless the listener updates it.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

import org.json.JSONObject;

/**
 * Checkable board rows ({"name", "selected"}); a tap flips the check and reports it.
 */
public class PinboardRecyclerViewAdapter extends RecyclerView.Adapter<PinboardRecyclerViewAdapter.ViewHolder> {
    private final List<JSONObject> items;
    private final PinboardFragment.OnListFragmentInteractionListener listener;

    public PinboardRecyclerViewAdapter(List<JSONObject> items, PinboardFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JSONObject item = items.get(position);
        holder.row.setText(item.optString("name"));
        // A missing "selected" leaves the row unchecked.
        holder.row.setChecked(item.optBoolean("selected"));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, so isChecked below reports the state after the tap.
                holder.row.toggle();
                // The listener receives the same JSONObject held in the list, so it can update
                // that entry in place.
                listener.onListFragmentInteraction(item, holder.row.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView row;

        ViewHolder(CheckedTextView row) {
            super(row);
            this.row = row;
        }
    }
}

/*
 * Shows suggested names as single-line text rows and reports the tapped name to the listener,
 * which decides what the choice does.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Suggested board names; a tap reports the name.
 */
public class SuggestionsRecyclerViewAdapter extends RecyclerView.Adapter<SuggestionsRecyclerViewAdapter.ViewHolder> {
    private final List<String> suggestions;
    private final OnListFragmentInteractionListener listener;

    public SuggestionsRecyclerViewAdapter(List<String> suggestions, OnListFragmentInteractionListener listener) {
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured for the listener below, which is replaced on every bind, so a recycled row
        // reports the name it now shows.
        final String suggestion = suggestions.get(position);
        holder.row.setText(suggestion);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the exact text shown in the row, with no position or index.
                listener.onListFragmentInteraction(suggestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView row;

        ViewHolder(TextView row) {
            super(row);
            this.row = row;
        }
    }

    /**
     * Implemented by the host of the list. It receives the tapped suggestion as a plain string, so
     * two equal suggestions cannot be told apart.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String item);
    }
}

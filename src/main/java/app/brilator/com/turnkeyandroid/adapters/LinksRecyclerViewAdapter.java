/*
 * Shows linked accounts, each a JSON object, as rows with an icon and a display name, and opens
 * the entry when its icon is tapped. onCreateViewHolder inflates a row and caches its image and
 * text views in the holder. onBindViewHolder fills them from the object at that position and
 * attaches a click listener that reads "type". A type containing "app" launches the installed
 * package named by "package_name" and falls back to opening "link" in a browser. A type containing
 * "link" opens that link directly. The list passed in is stored as given, not copied.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.MyApplication;
import app.brilator.com.turnkeyandroid.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LinksRecyclerViewAdapter extends RecyclerView.Adapter<LinksRecyclerViewAdapter.LinkViewHolder> {

    /**
     * Used as the Picasso context and to start installed apps.
     */
    Activity activity;
    LayoutInflater mInflater;
    ArrayList<JSONObject> items;

    public LinksRecyclerViewAdapter(Context context, Activity activity, ArrayList<JSONObject> items) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View convertView = mInflater.inflate(R.layout.linked_accounts_layout, parent, false);

        LinkViewHolder holder = new LinkViewHolder(convertView);
        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
        holder.textView = (TextView) convertView.findViewById(R.id.textView);

        return holder;
    }

    @Override
    public void onBindViewHolder(LinkViewHolder holder, int position) {
        try {
            // Final so the click listener created below captures this row's object; each bind
            // replaces the listener on a recycled holder.
            final JSONObject appInfo = items.get(position);
            // Any missing key or failed load here is logged and leaves the row partly bound rather
            // than crashing the list; a row without an icon shows none.
            Picasso.with(activity)
                    .load(appInfo.optString("icon", null))
                    .into(holder.imageView);
            // A missing "display_name" throws here, so the click listener below is not attached
            // for this bind either.
            holder.textView.setText(appInfo.getString("display_name"));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String type = appInfo.getString("type");
                        // contains, not equals: a type holding both words takes the app branch,
                        // and a type holding neither does nothing.
                        if (type.contains("app")) {
                            Log.d("turnkey", "app");
                            try {
                                // Any exception from this step falls back to the link, including a
                                // missing "package_name" or a package with no launch intent.
                                activity.startActivity(activity.getPackageManager()
                                        .getLaunchIntentForPackage(appInfo.getString("package_name")));
                            } catch (Exception e) {
                                // A missing "link" throws JSONException from inside the catch,
                                // which the catch below logs.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getString("link")));
                                // NEW_TASK is needed because the intent is started from the
                                // application context, not from an activity.
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApplication.getmInstance().startActivity(browserIntent);
                            }
                        } else if (type.contains("link")) {
                            Log.d("turnkey", "link");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getString("link")));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getmInstance().startActivity(browserIntent);
                        }
                    } catch (JSONException e) {
                        Log.d(getClass().getSimpleName(), e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the item.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LinkViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public LinkViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Feeds a ListView from a JSON array of notifications. Each row is the platform two-line item,
 * with the title above the message. A tap starts NotificationDetailActivity with the whole
 * notification, as a JSON string, in the "notification" extra.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.NotificationDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification center rows: title and message; a tap opens the notification.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray data;

    public MessageListAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null for an entry that is not a JSON object.
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, since entries carry no key the list is told about.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // A missing title or message shows as empty text, because optString falls back rather than
        // throwing.
        final JSONObject notification = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(notification.optString("title"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(notification.optString("message"));
        // Set on every call, so a recycled row opens the notification it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationDetailActivity.class);
                // Sent as text because JSONObject cannot be put in an Intent directly.
                intent.putExtra("notification", notification.toString());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

/*
 * Lists the user's notifications, which are held in NotificationService's shared data. If that
 * data is already present, the list is filled at once. Otherwise a load is started, a progress bar
 * is shown, and the list waits for a "notificationcenterretrieve" broadcast. Either way the
 * receiver fills the list, reading the data from the service rather than from the intent.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.MessageListAdapter;
import app.brilator.com.turnkeyandroid.network.NotificationService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import org.json.JSONArray;

public class NotificationCenterActivity extends TKAppCompatActivity {
    private MessageListAdapter adapter;
    private ProgressBar progress;
    private ListView items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);

        progress = (ProgressBar)findViewById(R.id.progress);
        items = (ListView)findViewById(R.id.items);

        IntentFilter intentFilter = new IntentFilter("notificationcenterretrieve");
        // Registered before the load starts so a fast reply broadcast is not missed; unregistered
        // in onDestroy.
        registerReceiver(receiver, intentFilter);

        NotificationService notificationService = NotificationService.instance();
        // With notification data present no fetch is started, so the list is filled from it now.
        if (notificationService.data != null) {
            // The receiver ignores the intent it is given, so passing the launch intent just
            // reuses its list-filling code.
            receiver.onReceive(this, getIntent());
        } else {
            UserData userData = UserData.getInstance();
            notificationService.loadNotificationData(userData.getUserId(), userData.getToken());
            progress.setVisibility(View.VISIBLE);
        }

        setTitle(R.string.notifications);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                JSONArray data = NotificationService.instance.data;

                Log.d("turnkey", "Notification = " + data);
                progress.setVisibility(View.GONE);
                items.setVisibility(View.VISIBLE);

                // Each call builds a new adapter over the current data, so a repeated broadcast
                // rebuilds the whole list.
                adapter = new MessageListAdapter(NotificationCenterActivity.this, data);
                items.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
    };
}

/*
 * Shows one notification, passed in the "notification" extra as a JSON string with "title",
 * "message" and "created" fields. The created time is reparsed and shown in a 12-hour form.
 * Without extras nothing is filled. A JSON or parse error stops at that point, and fields already
 * set stay shown.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailActivity extends AppCompatActivity {
    @SuppressWarnings("unused")
    private static final String TAG = NotificationDetailActivity.class.getSimpleName();
    private TextView title, message, date;
    private JSONObject notification;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_detail);
        title = (TextView)findViewById(R.id.title);
        message = (TextView)findViewById(R.id.message);
        date = (TextView)findViewById(R.id.date);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            try {
                notification = new JSONObject(extras.getString("notification"));

                title.setText(notification.getString("title"));
                message.setText(notification.getString("message"));

                String dateString = notification.getString("created");
                // The server gives the 24-hour time.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date dateObject = df.parse(dateString);
                // Uses the default locale, unlike the parser; for example, a time of 14:05:09 is
                // shown as 02:05:09 PM after the month/day/year part.
                df = new SimpleDateFormat("MM/dd/yyyy, hh:mm:ss aa");
                date.setText(df.format(dateObject));

            } catch (ParseException | JSONException exception) {
            }
        }
    }
}

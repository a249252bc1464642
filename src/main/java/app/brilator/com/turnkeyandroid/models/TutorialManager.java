/*
 * Fetches the tutorial image list for the current user and screen size, then downloads any image
 * not already in app-private storage on a worker thread. getTutorials sends the request, and the
 * success callback parses the data array and starts the download thread. handleResult then posts
 * the outcome to the main thread, so receivedImages or error runs there. Files are kept under the
 * last path segment of their URL, so existing files are reused on later calls.
 */
package app.brilator.com.turnkeyandroid.models;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.SettingsService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialManager {
    private final Context context;

    public TutorialManager(Context context) {
        this.context = context;
    }

    /**
     * The screen's pixel width and height go to the server as strings, so it can choose image
     * sizes that fit.
     */
    public void getTutorials(final TutorialImageReceiver tutorialImageReceiver) {
        UserData userData = UserData.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SettingsService.getTutorials(userData.getUserId(), userData.getToken(), "" + size.x, "" + size.y, new HttpCallback() {
            @Override
            public void success(String result) {
                handleGetInfoSuccess(result, tutorialImageReceiver);
            }

            @Override
            public void failure(String result) {
                tutorialImageReceiver.error(result);
            }
        });
    }

    /**
     * A malformed reply or a missing data array reports the JSON message to the receiver right
     * away and starts no thread.
     */
    private void handleGetInfoSuccess(String result, final TutorialImageReceiver tutorialImageReceiver) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            final JSONArray info = jsonObject.getJSONArray("data");
            //download all the images
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // names keeps the server's order, with one entry per array element.
                    String []names = new String[info.length()];
                    try {
                        for (int i = 0; i < info.length(); ++i) {
                            JSONObject obj = info.getJSONObject(i);
                            // A URL ending in /img/tut1.png is saved as tut1.png; two URLs with
                            // the same last segment share one file, and only the first is
                            // downloaded.
                            String []parts = obj.getString("file").split("/");
                            String fileName = parts[parts.length - 1];
                            if (!context.getFileStreamPath(fileName).exists()) {
                                downloadImage(fileName, obj.getString("file"));
                            }
                            names[i] = fileName;
                        }
                    } catch (IOException | JSONException ex) {
                        Log.d(TutorialManager.class.getSimpleName(), ex.getMessage(), ex);
                        // Any failed download or bad entry discards every name, so the receiver
                        // gets an error and never a partial list.
                        names = null;
                    }
                    handleResult(tutorialImageReceiver, names);
                }
            }).start();
        } catch (JSONException ex) {
            Log.d(TutorialManager.class.getSimpleName(), ex.getMessage(), ex);
            tutorialImageReceiver.error(ex.getMessage());
        }
    }

    /**
     * Posts to the main looper so the receiver can touch views; a null array turns into the
     * localized download-failure message.
     */
    private void handleResult(final TutorialImageReceiver tutorialImageReceiver, final String []names) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (names != null) {
                    tutorialImageReceiver.receivedImages(names);
                } else {
                    tutorialImageReceiver.error(context.getResources().getString(R.string.failed_to_download));
                }
            }
        });
    }

    /**
     * Copies the URL's body into a private app file of that name, replacing any existing file, and
     * closes both streams whether or not the copy succeeds.
     */
    private void downloadImage(String fileName, String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection ucon = url.openConnection();
        ucon.connect();
        InputStream is = ucon.getInputStream();
        OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            IOUtils.copy(is, os);
        } catch (IOException e) {
            // A partial file would pass the exists check next time, so a failed copy removes it.
            context.deleteFile(fileName);
            throw e;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Callback for getTutorials: receivedImages gets local file names in server order, and error
     * gets a message.
     */
    public interface TutorialImageReceiver {
        void receivedImages(String []names);
        void error(String val);
    }


}

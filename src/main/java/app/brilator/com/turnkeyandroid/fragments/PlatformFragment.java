/*
 * Base fragment for a platform's share preview: callers hand it the share JSON and the text
 * content, and subclasses implement loadView to fill the preview views. onStart calls loadView
 * only once platformShareData is set, then reapplies preview-only mode, so both
 * setPlatformShareData and onlyShowPreview may be called before the view exists. loadDefaultData
 * and loadWithRoundedTopCorners read the same data keys and size the image the same way. The first
 * hands the URL to Picasso; the second downloads it on a background thread through roundImage and
 * clips its top corners with getTopRoundedCorner before showing it on the main thread.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformFragment extends Fragment {
    String content;
    JSONObject platformShareData;

    public String getContent() {
        return content;
    }

    public JSONObject getPlatformShareData() {
        return platformShareData;
    }

    public void setPlatformShareData(JSONObject platformShareData) {
        this.platformShareData = platformShareData;
    }

    /**
     * Needs getView to be non-null, so call only after onCreateView; a layout without post_content
     * leaves the watcher unattached.
     */
    public void setTextListener(TextWatcher watcher) {
        EditText postText = (EditText) getView().findViewById(R.id.post_content);
        if(postText != null) {
            postText.addTextChangedListener(watcher);
        }
    }

    public void removeTextListener(TextWatcher watcher) {
        EditText postText = (EditText) getView().findViewById(R.id.post_content);
        if(postText != null) {
            postText.removeTextChangedListener(watcher);
        }
    }

    /**
     * Reads data.image, title, description and aspectRatio; any missing key throws JSONException
     * before a view changes, so nothing is updated and the error is only logged.
     */
    void loadDefaultData() {
        try {
            JSONObject data = platformShareData.getJSONObject("data");
            String image = data.getString("image");
            String title = data.getString("title");
            String description = data.getString("description");
            String ratio = data.getString("aspectRatio");
            float heightRatio = Item.getHeightRatio(ratio);

            if (getActivity() != null) {
                ImageView imageView = (ImageView) getView().findViewById(R.id.post_image);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                View parent = (View) imageView.getParent();
                // getWidth is 0 until the parent has been laid out, and a desiredWidth of 0 or
                // more replaces the measured width. For a 1080 px parent with 40 px padding on
                // each side and a height ratio of 0.5, the image gets 1000 by 500.
                int width = parent.getWidth() - (parent.getPaddingLeft() + parent.getPaddingRight());
                if(desiredWidth > -1) {
                    width = desiredWidth;
                }
                params.width = width;
                params.height = (int) (params.width * heightRatio);
                imageView.setLayoutParams(params);

                Picasso.with(getActivity()).load(image).into(imageView);
                TextView titleText = (TextView) getView().findViewById(R.id.preview_title);
                titleText.setText(title);
                TextView desc = (TextView) getView().findViewById(R.id.description);
                desc.setText(description);
            }
        } catch (JSONException e) {
            Log.d(FacebookFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public void setRemainingText(String text) {
        TextView charRemainText = (TextView) getView().findViewById(R.id.remaining_characters);
        if(charRemainText != null) {
            charRemainText.setText(text);
        }
    }

    /**
     * Returns a new bitmap that is shorter than the source by cutOff rows and has its top corners
     * rounded. A rounded rectangle of the full source size is painted, then SRC_IN draws the
     * source only over that painted area. The rectangle's lower edge lies past the cut bottom, so
     * only the top corners show. On a density-2 screen the radius is 20 px, cutOff is 13 and the
     * drawn radius is 23, so a 400 by 300 source gives a 400 by 287 result.
     */
    public Bitmap getTopRoundedCorner(Bitmap bitmap)  {
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int cutOff = (int) cornerRadius - 7;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - cutOff,
                Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(output);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, cutOff + 7 + 3, cutOff + 7 + 3, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Runs the download on a new thread so the caller's thread does not wait on the network, and
     * touches the view only from the main-thread post. An IOException from opening or reading the
     * URL is logged, and the view keeps what it had.
     */
    public void roundImage(final String fileLocation, final ImageView v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(fileLocation);
                    InputStream inputStream = url.openStream();   // Download Image from URL
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    final Bitmap image = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() { // use UI thread
                        @Override
                        public void run() {
                            // Data that is no image, or a fragment that has left its activity,
                            // gets nothing drawn.
                            if (image != null && isAdded()) {
                                Bitmap bmp = getTopRoundedCorner(image);
                                v.setImageBitmap(bmp);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.d(PlatformFragment.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }).start();
    }
    
    /**
     * Same sizing as loadDefaultData, but the catch takes any Exception, so a null view or null
     * share data is only logged, as is a missing key.
     */
    protected void loadWithRoundedTopCorners() {
        try {
            JSONObject data = platformShareData.getJSONObject("data");
            String image = data.getString("image");
            String title = data.getString("title");
            String description = data.getString("description");
            String ratio = data.getString("aspectRatio");
            float heightRatio = Item.getHeightRatio(ratio);

            if (getActivity() != null) {
                ImageView imageView = (ImageView) getView().findViewById(R.id.post_image);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                View parent = (View) imageView.getParent();
                int width = parent.getWidth() - (parent.getPaddingLeft() + parent.getPaddingRight());
                if(desiredWidth > -1) {
                    width = desiredWidth;
                }
                params.width = width;
                params.height = (int) (params.width * heightRatio);

                imageView.setLayoutParams(params);

                roundImage(image, imageView);
                TextView titleText = (TextView) getView().findViewById(R.id.preview_title);
                titleText.setText(title);
                TextView desc = (TextView) getView().findViewById(R.id.description);
                desc.setText(description);
            }
        } catch (Exception e) {
            Log.d(FacebookFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public abstract void loadView();
    
    @Override
    public void onStart() {
        super.onStart();
        // Without share data there is nothing to load; loadView runs again on each later onStart.
        if(platformShareData != null) {
            loadView();
        }
        if(onlyShowPreview) {
            onlyShowPreview();
        }
    }

    /**
     * Set by onlyShowPreview and never cleared, so the preview stays without its header for the
     * fragment's life.
     */
    boolean onlyShowPreview = false;
    /**
     * The value -1 means use the parent's inner width; setDesiredWidth replaces it.
     */
    private int desiredWidth = -1;
    
    public void onlyShowPreview() {
        onlyShowPreview = true;
        // Without an activity or a view there is nothing to hide yet; onStart calls this again.
        if(getActivity() != null && getView() != null && getView().findViewById(R.id.preview_header) != null) {
            getView().findViewById(R.id.preview_header).setVisibility(View.GONE);
            getView().findViewById(R.id.post_content).setVisibility(View.GONE);
            getView().findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesiredWidth(int desiredWidth) {
        this.desiredWidth = desiredWidth;
    }
}

/*
 * Shows one media item passed in the launching intent: its title, description, expiry date, like
 * count and a detail image scaled to the screen width, plus favorite, share and report controls.
 * The favorite button flips the item's flag and the local likes_count first, then
 * sendFavoriteRequest tells the server and, on failure, flips them back and redraws through
 * showFavorite. The share and report buttons open bottom sheets that both report to
 * onSheetItemSelected, which starts ShareActivity for a platform or opens a text dialog whose
 * input goes to sendMessage. Platform buttons and share entries appear only when
 * SocialPlatformsUtil gives a server id for this item.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.network.MessageService;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used to display the relevant informaation about a piece of media
 */
public class ItemActivity extends TKAppCompatActivity implements View.OnClickListener, BottomSheetListener {
    private Map<String, String> previewMap = new HashMap<>();
    private ImageView media_image;
    private View favorite_button;
    private View shareButton;
    private View reportButton;
    /**
     * Copied from the item in onCreate; this is the id sent with every favorite request.
     */
    private int media_id;
    private String expiration_date;
    /**
     * The count shown on screen; it is changed locally on each favorite tap and undone on a failed
     * request, never reread from the item afterwards.
     */
    private int likes_count;
    private TextView expiration_date_textview;
    private Item item;

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a Target with no other
     * reference could be collected before the image arrives.
     */
    Target imageSizeTarget;

    {
        imageSizeTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap mainImage, Picasso.LoadedFrom from) {
                // determine the dimensions of the window
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // get the width of the screen and calculate the height of the image so that scaling
                // the image larger or smaller doesn't deform the image and this app with a cool name
                // keeps it looking cleaner
                int targetWidth = dm.widthPixels;
                // Keeps the aspect ratio with integer math: an 800x600 bitmap on a 1080-pixel-wide
                // screen gives 1080 * 600 / 800 = 810 pixels high.
                int height = targetWidth * mainImage.getHeight() / mainImage.getWidth();

                // grab the imageView information and resize the image
                ViewGroup.LayoutParams layoutParams = media_image.getLayoutParams();
                // Only the height is set here; the width stays as the view's layout defines it.
                layoutParams.height = height;

                media_image.setLayoutParams(layoutParams);
                media_image.setImageBitmap(mainImage);

                Log.d("debug", "should load bitmap " + mainImage.toString());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load only logs, so the image view keeps whatever it showed before.
                Log.d("debug", "load failed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d("debug", "preload");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        expiration_date_textview = (TextView) findViewById(R.id.expired);
        media_image = (ImageView) findViewById(R.id.imageView);

        // The "item" extra must be present, and this read must come before the calls below, since
        // hideInvalidButton and every later step read item.
        item = getIntent().getParcelableExtra("item");

        // Hides each platform button for which the item has no server id; the same ids are used as
        // share sheet entries and as cases in onSheetItemSelected.
        hideInvalidButton(R.id.facebook_button);
        hideInvalidButton(R.id.facebook_business_button);
        hideInvalidButton(R.id.instagram_button);
        hideInvalidButton(R.id.linkedin_button);
        hideInvalidButton(R.id.twitter_button);
        hideInvalidButton(R.id.pinterest_button);

        media_id = item.id;
        likes_count = item.likes;
        expiration_date = item.expires;

        // The expiry string from the item is inserted into the expiration_date format as is,
        // without any date parsing.
        expiration_date_textview.setText(String.format(getResources().getString(R.string.expiration_date), expiration_date));

        ((TextView) findViewById(R.id.title)).setText(item.name);
        ((TextView) findViewById(R.id.description)).setText(item.description);
        ((TextView) findViewById(R.id.favorited)).setText(String.format(getResources().getString(R.string.favorites), likes_count));

        favorite_button = findViewById(R.id.favorite_button);
        shareButton = findViewById(R.id.share_button);
        reportButton = findViewById(R.id.report);

        // Loads in the background; imageSizeTarget resizes media_image when the bitmap arrives.
        Picasso.with(this).load(item.detailImage).into(imageSizeTarget);

        changeMenuToBackButton();

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet comes from the submit_message menu; since this activity is its
                // listener, the problem and feedback choices arrive in onSheetItemSelected.
                new BottomSheet.Builder(ItemActivity.this, R.style.MyBottomSheetStyle).setSheet(R.menu.submit_message).setColumnCount(1).setListener(ItemActivity.this).show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh menu is inflated on each tap, so the removals below always start from
                // the full platform list.
                BottomSheetMenu menu = new BottomSheetMenu(ItemActivity.this);
                MenuInflater inflater = new MenuInflater(ItemActivity.this);
                inflater.inflate(R.menu.share_menu, menu);

                // Uses the same rule as hideInvalidButton, so the sheet offers only platforms with
                // a server id for this item.
                removeInvalidItem(menu, R.id.facebook_button);
                removeInvalidItem(menu, R.id.facebook_business_button);
                removeInvalidItem(menu, R.id.instagram_button);
                removeInvalidItem(menu, R.id.linkedin_button);
                removeInvalidItem(menu, R.id.twitter_button);
                removeInvalidItem(menu, R.id.pinterest_button);

                new BottomSheet.Builder(ItemActivity.this, R.style.MyBottomSheetStyle).
                        setColumnCount(1).
                        setMenu(menu).
                        setListener(ItemActivity.this).show();
            }

            // Menu counterpart of hideInvalidButton: the entry is removed when the item has no
            // server id for that platform.
            private void removeInvalidItem(BottomSheetMenu menu, int id) {
                String serverId = SocialPlatformsUtil.getServerPlatformId(item, id);
                if(serverId == null) {
                    menu.removeItem(id);
                }
            }
        });

        // The starting label follows item.favorite as it arrived in the intent.
        final TextView favoriteText = (TextView) findViewById(R.id.favorite_text);
        favoriteText.setText(getString(item.favorite ? R.string.favorited_caps : R.string.favorite_caps));
        favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, count and label change at once, before the server answers, so a second
                // tap before that reply undoes the first.
                toggleFavorite(!item.favorite);
                showFavorite();
            }

            // Example: an unfavorited item with 5 likes becomes favorite, likes_count becomes 6,
            // and a request with value 1 is sent.
            private void toggleFavorite(boolean favorite) {
                item.favorite = favorite;
                if (favorite) {
                    // likes_count is kept locally; a failed request rolls it back.
                    likes_count++;
                    // 1 means favorite and 0 means unfavorite, the same values
                    // sendFavoriteRequest's callbacks compare against.
                    sendFavoriteRequest(media_id, 1);
                } else {
                    sendFavoriteRequest(media_id, 0);
                    likes_count--;
                }
            }
        });
    }

    /**
     * Redraws the count and the label from likes_count and item.favorite; called after each tap
     * and after a failed request reverts them.
     */
    private void showFavorite() {
        ((TextView) findViewById(R.id.favorited)).setText(String.format(getResources().getString(R.string.favorites), likes_count));
        ((TextView) findViewById(R.id.favorite_text)).setText(getString(item.favorite ? R.string.favorited_caps : R.string.favorite_caps));
    }

    /**
     * The id must name an ImageView in this layout, and item must already be set.
     */
    private void hideInvalidButton(int id) {
        ImageView button = (ImageView) findViewById(id);
        String serverId = SocialPlatformsUtil.getServerPlatformId(item, id);
        if(serverId == null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Required by View.OnClickListener; it does nothing because each button gets its own anonymous
     * listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Opens PreviewActivity with the same item under the "item" key; the View parameter gives it a
     * click-handler signature.
     */
    public void preview(View v) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    /**
     * like_id is sent as the media id string and like_value as "1" or "0".
     */
    private void sendFavoriteRequest(int like_id, final int like_value) {
        UserData user_data = UserData.getInstance();
        MediaService.favorItem(
                user_data.getUserId(),
                user_data.getToken(),
                String.valueOf(like_id),
                String.valueOf(like_value),
                new HttpCallback() {
                    @Override
                    public void success(String result) {
                        if(like_value == 1){
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.favorite), Snackbar.LENGTH_SHORT).show();
                        }else{
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unfavorite), Snackbar.LENGTH_SHORT).show();
                        }

                        // On success the new state is recorded in MediaItems for this id and
                        // item.favorite is set to match the value sent.
                        MediaItems.setFavorite(like_value == 1, item.id);
                        item.favorite = like_value == 1;
                    }

                    @Override
                    public void failure(String result) {
                        // Reverses the tap. Example: unfavoriting a favorited item with 5 likes
                        // left 4; failure sets favorite back to true and adds 1, giving 5, then
                        // redraws.
                        item.favorite = like_value != 1;
                        likes_count += item.favorite ? 1 : -1;
                        showFavorite();
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.service_timeout), Snackbar.LENGTH_SHORT).show();
                    }
                }
        );
    }

    // Send a message to the server
    private void sendMessage(String message_type_string, String location_string, String message_string){
        // get the user credentials
        UserData user_data = UserData.getInstance();
        // Message type, location and free text go with the user's id and token; the server's reply
        // is judged in success below.
        MessageService.sendMessage(
                user_data.getUserId(),
                user_data.getToken(),
                message_type_string,
                location_string,
                message_string,
                new HttpCallback() {
                    @Override
                    public void success(String result) {
                        // Only the exact string "true" counts as success. A missing "success" key
                        // throws JSONException, which is shown as a failure.
                        try {
                            // parse the json object and create it
                            JSONObject json_object = new JSONObject(result);

                            // get the success value
                            String success_string = json_object.getString("success");

                            // if success is true, then we worked!
                            if(success_string.equals("true")){
                                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.thanks), Snackbar.LENGTH_SHORT).show();
                            }else{
                                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.service_timeout), Snackbar.LENGTH_SHORT).show();
                            }
                        }catch(JSONException jex){
                            // A parse error is logged and then handled as a failure, which shows
                            // the timeout snackbar.
                            Log.d(ItemActivity.class.getSimpleName(), jex.getMessage(), jex);
                            failure(jex.getMessage());
                        }
                    }

                    @Override
                    public void failure(String result) {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.service_timeout), Snackbar.LENGTH_SHORT).show();
                    }
        });

    }

    @Override
    public void onSheetShown() {

    }

    @Override
    public void onSheetItemSelected(MenuItem menuItem) {
        // A selection that arrives while the activity is finishing is ignored, so no new screen or
        // dialog starts from a closing one.
        if(isFinishing()) return;
        switch (menuItem.getItemId()) {
            case R.id.facebook_button:
            case R.id.facebook_business_button:
            case R.id.instagram_button:
            case R.id.linkedin_button:
            case R.id.twitter_button:
            case R.id.pinterest_button:
                // The platform extra is the menu item id itself, the same id used for the buttons
                // and passed to SocialPlatformsUtil.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("platform", menuItem.getItemId());
                startActivity(intent);
                // The share screen slides up while this screen stays in place underneath.
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                break;
            case R.id.problem:
                new MaterialDialog.Builder(this).
                        title(getResources().getString(R.string.report_problem)).
                        inputType(InputType.TYPE_CLASS_TEXT).
                        negativeText(getResources().getString(R.string.cancel)).
                        input(getResources().getString(R.string.report_problem_hint), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                Log.d("TAG", ItemActivity.this.getClass().toString());
                                // Sent as type "error", with this activity's class name string as
                                // the location and the typed text as the message.
                                sendMessage("error", ItemActivity.this.getClass().toString(), input.toString());
                            }
                        }).show();
                break;
            case R.id.feedback:
                new MaterialDialog.Builder(this).
                        title(getResources().getString(R.string.give_feedback)).
                        inputType(InputType.TYPE_CLASS_TEXT).
                        negativeText(getResources().getString(R.string.cancel)).
                        input(getResources().getString(R.string.give_feedback_hint), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                Log.d("TAG", ItemActivity.this.getClass().toString());
                                // Same path as the problem report, but sent as type "feedback".
                                sendMessage("feedback", ItemActivity.this.getClass().toString(), input.toString());
                            }
                        }).show();
                break;
            // Any other id, such as one from a sheet without a matching case, is ignored.
            default:
                break;
        }
    }

    @Override
    public void onSheetDismissed(int i) {

    }
}

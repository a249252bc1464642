package app.brilator.com.turnkeyandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared or scheduled post as getPosts lists it; item is linked by MediaItems.setPosts.
 */
public class Post implements Parcelable {

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel in) {
            // The plain fields travel as Gson JSON. item is transient, so it is written as its own
            // parcelable afterwards, in the same order as writeToParcel.
            Post post = new Gson().fromJson(in.readString(), Post.class);
            post.item = in.readParcelable(Item.class.getClassLoader());
            return post;
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * The id of the library item the post shares.
     */
    public int post_id;
    public int share_id;
    /**
     * UTC, "yyyy-MM-dd HH:mm:ss".
     */
    public String date_time;
    public String caption;
    public String post_type;
    public String platform_name;
    public PreviewData preview_data;
    /**
     * Transient, so Gson neither writes it nor reads it from any JSON.
     */
    public transient Item item;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
        // Must follow the JSON string, because createFromParcel reads them in that order.
        dest.writeParcelable(item, flags);
    }

    /**
     * The share data the post was made from.
     */
    public static class PreviewData {
        public String suggestedText;
        public String image;
        public String title;
        public String description;
        public String aspectRatio;

        /**
         * The same shape getPlatformShare answers: {"data": {...}}.
         */
        public JSONObject toJsonObject() {
            JSONObject object = new JSONObject();
            try {
                // Only string fields are serialised, so the round trip through Gson is not
                // expected to fail, and a failure is rethrown unchecked.
                object.put("data", new JSONObject(new Gson().toJson(this)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return object;
        }
    }
}

/*
 * Carries one media item between JSON, Android parcels and the app's lists. fromJson fills the
 * exposed fields through Gson and then reads the unexposed trendingOrder, lastShared and
 * nextScheduled keys by hand. MediaItems.setPosts later sets mostRecentPostDate. writeToParcel and
 * CREATOR must list the fields in the same order so that parcelling and unparcelling round-trip.
 * The ratio helpers turn a "w:h" string into the smaller side divided by the larger.
 */
package app.brilator.com.turnkeyandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class Item implements Parcelable {

    // Necessary to unmarshall one from a Parcel
    public static final Parcelable.Creator<Item> CREATOR
            = new Parcelable.Creator<Item>() {
        public Item createFromParcel(Parcel in) {
            Item item = new Item();
            item.id = in.readInt();
            item.name = in.readString();
            item.expires = in.readString();
            item.likes = in.readInt();
            item.thumbnailImage = in.readString();
            item.detailImage = in.readString();
            item.categoryId = in.readInt();
            item.categoryName = in.readString();
            // Booleans travel as one byte, 1 or 0, so any non-zero byte reads back as true.
            item.trending = in.readByte() != 0;
            item.trendingOrder = in.readInt();
            item.favorite = in.readByte() != 0;
            item.type = in.readString();
            item.video = in.readString();
            item.platforms = in.readHashMap(ClassLoader.getSystemClassLoader());
            item.preview = in.readString();
            item.mostRecentPostDate = (Date) in.readSerializable();
            item.mediaType = in.readString();
            item.thumbnailRatio = in.readString();
            item.description = in.readString();
            return item;
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public String expires;
    @Expose
    public int likes;
    @Expose
    public String thumbnailImage;
    @Expose
    public String detailImage;
    @Expose
    public int categoryId;
    @Expose
    public String categoryName;
    @Expose
    public boolean trending;
    /**
     * Has no Expose annotation, so Gson skips it and fromJson sets it by hand; it is still
     * parcelled.
     */
    public int trendingOrder;
    @Expose
    public boolean favorite;
    @Expose
    public String type;
    @Expose
    public String video;
    @Expose
    public Map<String, String> platforms;
    @Expose
    public String preview;
    @Expose
    public String mediaType;
    @Expose
    public String thumbnailRatio;
    @Expose
    public String description;
    /**
     * Set only from JSON in fromJson; writeToParcel does not write it, so it comes back null after
     * a parcel round trip.
     */
    public String lastShared;
    public String nextScheduled;
    /**
     * Not exposed to Gson; MediaItems.setPosts sets it to the latest matching post time, and it is
     * parcelled as a Serializable.
     */
    public Date mostRecentPostDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.expires);
        dest.writeInt(this.likes);
        dest.writeString(this.thumbnailImage);
        dest.writeString(this.detailImage);
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeByte((byte) (this.trending ? 1 : 0));
        dest.writeInt(this.trendingOrder);
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.type);
        dest.writeString(this.video);
        dest.writeMap(this.platforms);
        dest.writeString(this.preview);
        dest.writeSerializable(this.mostRecentPostDate);
        dest.writeString(this.mediaType);
        dest.writeString(this.thumbnailRatio);
        dest.writeString(this.description);
    }

    /**
     * Gson fills only the Expose fields, then three extra keys are copied by hand when their JSON
     * types fit.
     */
    public static Item fromJson(JSONObject jsonObject) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Item item = gson.fromJson(jsonObject.toString(), Item.class);
        // A numeric value is truncated to int, so 3.7 gives 3; a non-number gives 0; a missing key
        // leaves the default 0.
        if (jsonObject.has("trendingOrder")) {
            Object trendingOrderObj = jsonObject.opt("trendingOrder");
            if (trendingOrderObj instanceof Number || trendingOrderObj instanceof Integer) {
                item.trendingOrder = ((Number)trendingOrderObj).intValue();
            } else {
                item.trendingOrder = 0;
            }
        }
        // Only a JSON string is taken, so a null or number value leaves the field null.
        if (jsonObject.has("lastShared")) {
            Object obj = jsonObject.opt("lastShared");
            if (obj instanceof String) {
                item.lastShared = (String)obj;
            }
        }
        if (jsonObject.has("nextScheduled")) {
            Object obj = jsonObject.opt("nextScheduled");
            if (obj instanceof String) {
                item.nextScheduled = (String)obj;
            }
        }
        return item;
    }

    public float getThumbnailHeightRatio() {
        return getHeightRatio(this.thumbnailRatio);
    }

    /**
     * Divides the smaller side by the larger, so "16:9" and "9:16" both give 9/16 = 0.5625; the
     * string must contain a colon with a number on each side.
     */
    public static float getHeightRatio(String ratio) {
        String ratioVals[] = ratio.split(":");
        float width = Float.parseFloat(ratioVals[0]);
        float height = Float.parseFloat(ratioVals[1]);
        if (width <= height)
            return width / height;
        else
            return height / width;
    }
}

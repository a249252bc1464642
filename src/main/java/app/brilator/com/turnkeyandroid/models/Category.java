/*
 * Carries a library category between screens as a Parcelable. The id, name and items are written
 * and read back in that order.
 */
package app.brilator.com.turnkeyandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A named group of library items; items is never null.
 */
public class Category implements Parcelable {

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            Category category = new Category();
            category.id = in.readInt();
            category.name = in.readString();
            // Reads into the list created with the new object, which keeps items non-null after
            // unparcelling.
            in.readTypedList(category.items, Item.CREATOR);
            return category;
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public int id;
    public String name;
    public ArrayList<Item> items = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Each item is written with its own writeToParcel. The read order in CREATOR must match
        // this order: id, name, then items.
        dest.writeTypedList(items);
    }
}

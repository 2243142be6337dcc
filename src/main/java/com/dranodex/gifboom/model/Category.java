/*
 * Supplies a fixed, lazily built list of browse categories and lets each one be passed between
 * Android components as a Parcelable. getAllCategories fills a static list on its first call and
 * returns that same list object on every later call, so callers share it and any change one of
 * them makes is seen by all.
 */
package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.R;

import java.util.ArrayList;

public class Category implements Parcelable {

    /**
     * Null until the first getAllCategories call, and afterwards it holds the eleven entries in
     * insertion order.
     */
    private static ArrayList<Category> categories;

    private String id;
    private String name;
    private String description;

    /**
     * An Android drawable resource id, parceled as an int.
     */
    private int iconResId;

    public static ArrayList<Category> getAllCategories() {
        if (categories == null) {
            categories = new ArrayList<Category>();

            // List order is the order of these add calls, starting with Popular, Featured and
            // Latest. The ids mix short numeric strings with 24-character hexadecimal strings, and
            // both kinds are kept as plain strings.
            categories.add(new Category("1", "Popular", "What is popular", R.drawable.category_icon_popular));
            categories.add(new Category("4", "Featured", "What is popular", R.drawable.category_icon_featured));
            categories.add(new Category("2", "Latest", "What is popular", R.drawable.category_icon_latest));
            categories.add(new Category("5089abd6f61e7b2d08000002", "LOL", "What is popular", R.drawable.category_icon_lol));
            categories.add(new Category("5089ac05f61e7b2d08000005", "Pets", "What is popular", R.drawable.category_icon_pets));
            categories.add(new Category("5089abc4f61e7b2d08000001", "Photo Booth", "What is popular", R.drawable.category_icon_photobooth));
            categories.add(new Category("509877f5f61e7b5c53000002", "Paranormal", "What is popular", R.drawable.category_icon_paranormal));
            categories.add(new Category("5089ac14f61e7b2d08000006", "Artistic", "What is popular", R.drawable.category_icon_artistic));
            categories.add(new Category("5089abe0f61e7b2d08000003", "Celebs", "What is popular", R.drawable.category_icon_celebrities));
            categories.add(new Category("508a1ebaf61e7b4c97000001", "Sports", "What is popular", R.drawable.category_icon_sports));
            categories.add(new Category("509875ddf61e7b5c53000001", "Fashion", "What is popular", R.drawable.category_icon_fashion));
        }
        return categories;
    }

    public Category(final String id, final String name, final String description, final int iconResId) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconResId = iconResId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor below.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(iconResId);
    }

    /**
     * Mirrors writeToParcel: id, name and description, then the icon resource id as an int.
     */
    Category(final Parcel source) {
        id = source.readString();
        name = source.readString();
        description = source.readString();
        iconResId = source.readInt();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(final Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(final int size) {
            return new Category[size];
        }
    };

}

/*
 * Keeps a place's id, name and coordinates, and can be written to and read from an Android Parcel.
 * The fields are written and read in the same fixed order.
 */
package com.talsanix.client.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place of the user's, kept on the server under its id.
 */
public class Place implements Parcelable {
    private String id;
    private String name;
    private double lat;
    private double lon;

    public Place(String id, String name, double lat, double lon) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, name, lat, lon) must match the read order in createFromParcel,
        // or the fields would come back swapped.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the two strings and the two doubles
            // are read in the order they were written.
            return new Place(in.readString(), in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}

/*
 * Carries an event's name and time across the binder; CREATOR rebuilds it for createTypedArrayList
 * in PlacerServiceProxy.
 */
package com.talsanix.client.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Something the server recorded for the user, by name and time.
 */
public class Event implements Parcelable {
    private String name;
    private long time;

    public Event(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name before time: createFromParcel reads in this order, so changing one without the
        // other garbles every event.
        dest.writeString(name);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in.readString(), in.readLong());
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}

package com.talsanix.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result container. Only the serialized data is written to the parcel.
 * @param <T> type of result
 */
public class ResultContainer<T> implements Parcelable {
    /**
     * Result value.
     */
    private T value = null;
    /**
     * Serialized result data.
     */
    private String data;

    /**
     * Default constructor.
     */
    public ResultContainer() {
    }

    /**
     * Get value.
     * @return returns value
     */
    private T getValue() {
        return value;
    }

    /**
     * Set value.
     * @param value value to set
     */
    private void setValue(T value) {
        this.value = value;
    }

    /**
     * Default describe function.
     * @return returns 0 as default
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write to parcel.
     * @param dest Parcel to write object to
     * @param flags optional flags
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only data is written. value is never parceled, so a container read back from a parcel
        // always has a null value.
        dest.writeString(data);
    }

    /**
     * Private constructor.
     * @param in parcel to read data from
     */
    private ResultContainer(final Parcel in) {
        // Reads exactly the one string that writeToParcel writes; the two must keep the same
        // fields in the same order.
        data = in.readString();
    }

    /**
     * Constructor used by the creator.
     * @param in parcel to read data from
     * @param marker unused
     */
    ResultContainer(final Parcel in, final byte marker) {
        // The byte only gives the creator a package-visible way into the private parcel
        // constructor; its value is ignored.
        this(in);
    }

    /**
     * Factory object to create parcelable.
     */
    public static final Parcelable.Creator<ResultContainer> CREATOR = new ResultContainerCreator();
}

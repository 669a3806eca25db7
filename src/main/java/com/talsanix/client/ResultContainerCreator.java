package com.talsanix.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for ResultContainer parcelables.
 */
final class ResultContainerCreator implements Parcelable.Creator {
    /**
     * Create object from parcelable.
     * @param source parcel to read object from
     * @return new object ResultContainer
     */
    private static ResultContainer createResult(final Parcel source) {
        return new ResultContainer<>(source, (byte) 0);
    }

    /**
     * Create array of results containers.
     * @param size size of the array needed
     * @return array of result containers
     */
    private static ResultContainer[] createArray(final int size) {
        return new ResultContainer[size];
    }

    /**
     * Create object from parcel.
     * @param source Parcel to read data from
     * @return new object
     */
    @Override
    public final Object createFromParcel(Parcel source) {
        // Every container is rebuilt through the package-visible constructor. The marker byte is
        // ignored there, so only the parcel content decides the result.
        return new ResultContainer<>(source, (byte) 0);
    }

    /**
     * Simple method for creating array of values.
     * @param size size of objects to create
     * @return new empty array with provided size
     */
    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the given size filled with nulls, as Parcelable.Creator expects for
        // typed arrays.
        return new ResultContainer[size];
    }
}

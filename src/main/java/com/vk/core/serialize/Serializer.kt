/*
 * Wraps a Parcel so that Parcelable classes write and read their fields through one ordered API. A
 * StreamParcelableAdapter subclass writes itself in serializeTo. Its Creator's create must read
 * the same values in the same order, because the Parcel keeps no field names and any mismatch
 * shifts every later read.
 */
package com.vk.core.serialize

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** Writes values in order into a Parcel and reads them back in the same order. */
class Serializer private constructor(private val parcel: Parcel) {
    fun writeSerializable(value: Serializable?) = parcel.writeSerializable(value)

    @Suppress("DEPRECATION")
    fun readSerializable(): Serializable? = parcel.readSerializable()

    fun writeBoolean(value: Boolean) = parcel.writeBoolean(value)

    fun readBoolean() = parcel.readBoolean()

    fun writeInt(value: Int) = parcel.writeInt(value)

    fun readInt() = parcel.readInt()

    fun writeLong(value: Long) = parcel.writeLong(value)

    fun readLong() = parcel.readLong()

    fun writeIntArray(value: IntArray?) = parcel.writeIntArray(value)

    /**
     * Reads back what writeIntArray wrote, including a null array.
     */
    fun readIntArray(): IntArray? = parcel.createIntArray()

    fun writeFloatArray(value: FloatArray?) = parcel.writeFloatArray(value)

    fun readFloatArray(): FloatArray? = parcel.createFloatArray()

    /** A Parcelable that writes itself through [serializeTo]; its CREATOR is a [Creator]. */
    abstract class StreamParcelableAdapter : Parcelable {
        abstract fun serializeTo(s: Serializer)

        override fun describeContents() = 0

        // Flags are ignored, so every write goes through serializeTo.
        override fun writeToParcel(dest: Parcel, flags: Int) = serializeTo(Serializer(dest))
    }

    abstract class Creator<T> : Parcelable.Creator<T> {
        abstract fun create(s: Serializer): T

        /**
         * Each read gets a new Serializer over the same Parcel, so reading continues from the
         * Parcel's current position.
         */
        override fun createFromParcel(source: Parcel): T = create(Serializer(source))
    }
}

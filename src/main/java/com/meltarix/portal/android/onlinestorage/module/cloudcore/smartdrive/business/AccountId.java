/*
 * Wraps an account id string as its own type. Equality and hash follow the string, toString
 * returns it unchanged for use as the database key, and parceling writes only that string.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class AccountId implements Parcelable {
    private final String id;

    public AccountId(@NonNull String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any other type compares unequal.
        return o instanceof AccountId && ((AccountId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<AccountId> CREATOR = new Creator<AccountId>() {
        @Override
        public AccountId createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote.
            return new AccountId(in.readString());
        }

        @Override
        public AccountId[] newArray(int size) {
            return new AccountId[size];
        }
    };
}

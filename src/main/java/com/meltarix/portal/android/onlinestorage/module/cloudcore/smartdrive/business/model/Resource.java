/*
 * Immutable description of one stored item: its id and parent, name, type string, size,
 * timestamps, MIME type, thumbnail, description and share state. It travels between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads
 * them back in that same order through the full constructor. Identity is the resource id alone,
 * used by both equals and hashCode. Whether the item is a folder is decided by ContainerHelper
 * from the type string, and the container factory builds a bare folder entry from just an id and a
 * name.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper;

public class Resource implements Parcelable {
    private final String resourceId;
    private final String parentResourceId;
    private final String name;
    private final String resourceType;
    private final long size;
    private final long creationMillis;
    private final long modificationMillis;
    private final String mimeType;
    private final String thumbnailUri;
    private final String description;
    private final boolean shared;
    /**
     * Boxed so that absence can be represented; it is parcelled with writeValue so that null
     * survives the round trip.
     */
    private final Long shareExpirationMillis;
    private final boolean shareWritable;

    public Resource(String resourceId, String parentResourceId, String name, String resourceType, long size,
            long creationMillis, long modificationMillis, String mimeType, String thumbnailUri, String description,
            boolean shared, Long shareExpirationMillis, boolean shareWritable) {
        this.resourceId = resourceId;
        this.parentResourceId = parentResourceId;
        this.name = name;
        this.resourceType = resourceType;
        this.size = size;
        this.creationMillis = creationMillis;
        this.modificationMillis = modificationMillis;
        this.mimeType = mimeType;
        this.thumbnailUri = thumbnailUri;
        this.description = description;
        this.shared = shared;
        this.shareExpirationMillis = shareExpirationMillis;
        this.shareWritable = shareWritable;
    }

    /**
     * A minimal folder entry with the container type, no parent, zero size and timestamps, no MIME
     * type, thumbnail or description, and not shared.
     */
    public static Resource container(String resourceId, String name) {
        return new Resource(resourceId, null, name, ContainerHelper.TYPE_CONTAINER, 0, 0, 0, null, null, null,
                false, null, false);
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getParentResourceId() {
        return parentResourceId;
    }

    public String getName() {
        return name;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Alias folders count as folders here as well, not only the plain container type.
     */
    public boolean isContainer() {
        return ContainerHelper.isContainer(resourceType) || ContainerHelper.isAliasContainer(resourceType);
    }

    public long getSize() {
        return size;
    }

    public long getCreationMillis() {
        return creationMillis;
    }

    public long getModificationMillis() {
        return modificationMillis;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Nullable
    public String getThumbnailUri() {
        return thumbnailUri;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean isShared() {
        return shared;
    }

    @Nullable
    public Long getShareExpirationMillis() {
        return shareExpirationMillis;
    }

    public boolean isShareWritable() {
        return shareWritable;
    }

    public Contract.SystemFolder getSystemFolder() {
        return Contract.SystemFolder.of(resourceId);
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only resource ids, so two copies of one item that differ in name, size
        // or share state are equal.
        return o instanceof Resource && ((Resource) o).resourceId.equals(resourceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, which keeps hash-based sets and maps consistent
        // with equals.
        return resourceId.hashCode();
    }

    @Override
    public String toString() {
        return "Resource{" + resourceId + ", " + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with createFromParcel below. Adding or reordering a field means
        // changing both places, or every later field is read shifted.
        dest.writeString(resourceId);
        dest.writeString(parentResourceId);
        dest.writeString(name);
        dest.writeString(resourceType);
        dest.writeLong(size);
        dest.writeLong(creationMillis);
        dest.writeLong(modificationMillis);
        dest.writeString(mimeType);
        dest.writeString(thumbnailUri);
        dest.writeString(description);
        // Booleans travel as the ints 1 or 0 and read back as true only for 1.
        dest.writeInt(shared ? 1 : 0);
        // writeValue records a type tag along with the value, so a null expiry reads back as null
        // rather than 0.
        dest.writeValue(shareExpirationMillis);
        dest.writeInt(shareWritable ? 1 : 0);
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, which makes these reads follow the write
            // order field by field.
            return new Resource(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(),
                    in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt() == 1,
                    (Long) in.readValue(Long.class.getClassLoader()), in.readInt() == 1);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}

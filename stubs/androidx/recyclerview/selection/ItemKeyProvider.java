// Stand-in for androidx recyclerview-selection (not served by the registry here): a small working
// selection tracker with the members that the app calls.
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;

/** Maps adapter positions to selection keys and back. */
public abstract class ItemKeyProvider<K> {
    /** Every key can be mapped to its position at any time. */
    public static final int SCOPE_MAPPED = 0;
    /** Only the keys of the items on screen can be mapped. */
    public static final int SCOPE_CACHED = 1;

    /** The tracker here asks for positions at any time, so both scopes work alike. */
    protected ItemKeyProvider(int scope) {
    }

    @Nullable
    public abstract K getKey(int position);

    /** The position of the key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}

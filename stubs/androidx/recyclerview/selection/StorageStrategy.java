// Stand-in for androidx recyclerview-selection (not served by the registry here): a small working
// selection tracker with the members that the app calls.
package androidx.recyclerview.selection;

import android.os.Bundle;
import androidx.annotation.NonNull;
import java.util.ArrayList;

public abstract class StorageStrategy<K> {
    private static final String KEYS = "androidx.recyclerview.selection.keys";

    @NonNull
    public abstract Bundle asBundle(@NonNull Selection<K> selection);

    @NonNull
    public abstract Selection<K> asSelection(@NonNull Bundle state);

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<String>() {
            @NonNull
            @Override
            public Bundle asBundle(@NonNull Selection<String> selection) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(KEYS, new ArrayList<>(selection.keys));
                return bundle;
            }

            @NonNull
            @Override
            public Selection<String> asSelection(@NonNull Bundle state) {
                Selection<String> selection = new Selection<>();
                ArrayList<String> keys = state.getStringArrayList(KEYS);
                // When the bundle holds no keys, this stub returns an empty selection, and so does
                // the long strategy below. The recyclerview-selection library returns null in that
                // case, and also when the stored key type does not match.
                if (keys != null) {
                    selection.keys.addAll(keys);
                }
                return selection;
            }
        };
    }

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @NonNull
            @Override
            public Bundle asBundle(@NonNull Selection<Long> selection) {
                long[] keys = new long[selection.size()];
                int i = 0;
                for (Long key : selection) {
                    keys[i++] = key;
                }
                Bundle bundle = new Bundle();
                bundle.putLongArray(KEYS, keys);
                return bundle;
            }

            @NonNull
            @Override
            public Selection<Long> asSelection(@NonNull Bundle state) {
                Selection<Long> selection = new Selection<>();
                long[] keys = state.getLongArray(KEYS);
                if (keys != null) {
                    for (long key : keys) {
                        selection.keys.add(key);
                    }
                }
                return selection;
            }
        };
    }
}

// Stand-in for androidx recyclerview-selection (not served by the registry here): a small working
// selection tracker with the members that the app calls.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectionTracker<K> {
    public static final String SELECTION_CHANGED_MARKER = "Selection-HasChanged";

    public abstract void addObserver(@NonNull SelectionObserver<K> observer);

    public abstract boolean hasSelection();

    @NonNull
    public abstract Selection<K> getSelection();

    public abstract boolean isSelected(K key);

    public abstract boolean select(@NonNull K key);

    public abstract boolean deselect(@NonNull K key);

    public abstract boolean setItemsSelected(@NonNull Iterable<K> keys, boolean selected);

    public abstract boolean clearSelection();

    public abstract void onSaveInstanceState(@NonNull Bundle state);

    public abstract void onRestoreInstanceState(Bundle state);

    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(@NonNull K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionRestored() {
        }
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                @NonNull StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        @NonNull
        public SelectionTracker<K> build() {
            // The tracker built here selects an item only on a long press, and a tap never toggles
            // it. In the library, tapping an item while a selection exists also adds or removes
            // that item.
            Tracker<K> tracker = new Tracker<>(selectionId, recyclerView, keyProvider, storage);
            GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(@NonNull MotionEvent e) {
                            ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                            if (details != null && details.getSelectionKey() != null) {
                                tracker.select(details.getSelectionKey());
                            }
                        }
                    });
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    detector.onTouchEvent(e);
                    return false;
                }
            });
            return tracker;
        }
    }

    private static final class Tracker<K> extends SelectionTracker<K> {
        private final String stateKey;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final StorageStrategy<K> storage;
        private final Selection<K> selection = new Selection<>();
        private final List<SelectionObserver<K>> observers = new ArrayList<>();

        Tracker(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                StorageStrategy<K> storage) {
            this.stateKey = "androidx.recyclerview.selection:" + selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.storage = storage;
        }

        @Override
        public void addObserver(@NonNull SelectionObserver<K> observer) {
            observers.add(observer);
        }

        @Override
        public boolean hasSelection() {
            return !selection.isEmpty();
        }

        @NonNull
        @Override
        public Selection<K> getSelection() {
            return selection;
        }

        @Override
        public boolean isSelected(K key) {
            return selection.contains(key);
        }

        @Override
        public boolean select(@NonNull K key) {
            boolean changed = change(key, true);
            if (changed) {
                notifySelectionChanged();
            }
            return changed;
        }

        @Override
        public boolean deselect(@NonNull K key) {
            boolean changed = change(key, false);
            if (changed) {
                notifySelectionChanged();
            }
            return changed;
        }

        @Override
        public boolean setItemsSelected(@NonNull Iterable<K> keys, boolean selected) {
            boolean changed = false;
            for (K key : keys) {
                changed |= change(key, selected);
            }
            if (changed) {
                notifySelectionChanged();
            }
            return changed;
        }

        @Override
        public boolean clearSelection() {
            return setItemsSelected(new ArrayList<>(selection.keys), false);
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle state) {
            if (!selection.isEmpty()) {
                state.putBundle(stateKey, storage.asBundle(selection));
            }
        }

        @Override
        public void onRestoreInstanceState(Bundle state) {
            Bundle saved = state == null ? null : state.getBundle(stateKey);
            if (saved == null) {
                return;
            }
            for (K key : storage.asSelection(saved)) {
                change(key, true);
            }
            for (SelectionObserver<K> observer : observers) {
                observer.onSelectionRestored();
            }
        }

        private boolean change(K key, boolean selected) {
            boolean changed = selected ? selection.keys.add(key) : selection.keys.remove(key);
            if (changed) {
                int position = keyProvider.getPosition(key);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null && position != RecyclerView.NO_POSITION) {
                    adapter.notifyItemChanged(position, SELECTION_CHANGED_MARKER);
                }
                for (SelectionObserver<K> observer : observers) {
                    observer.onItemStateChanged(key, selected);
                }
            }
            return changed;
        }

        private void notifySelectionChanged() {
            for (SelectionObserver<K> observer : observers) {
                observer.onSelectionChanged();
            }
        }
    }
}

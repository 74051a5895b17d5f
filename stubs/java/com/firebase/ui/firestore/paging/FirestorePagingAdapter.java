// Stand-in for FirebaseUI's FirestorePagingAdapter (firebase-ui-firestore cannot be resolved here: its Firestore is not served).
// Loads the query's documents page by page (PagedList.Config sizes) from the Firestore store, on the main looper.
package com.firebase.ui.firestore.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements LifecycleEventObserver {

    private final FirestorePagingOptions<T> options;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean loading;
    private boolean finished;
    private int generation;

    public FirestorePagingAdapter(@NonNull FirestorePagingOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            startListening();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopListening();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }

    /** Starts the first load; later calls keep the pages already loaded. */
    public void startListening() {
        if (!started) {
            started = true;
            load(true);
        }
    }

    public void stopListening() {
        // Pages already loaded stay; like FirebaseUI, nothing is live-updated between loads.
    }

    /** Reloads from the first page. */
    public void refresh() {
        started = true;
        load(true);
    }

    private void load(final boolean initial) {
        if (loading && !initial) {
            return;
        }
        final int gen = initial ? ++generation : generation;
        final int count = initial ? options.config.initialLoadSizeHint : options.config.pageSize;
        loading = true;
        onLoadingStateChanged(initial ? LoadingState.LOADING_INITIAL : LoadingState.LOADING_MORE);
        // Every load reads the whole query with get() and cuts the page out locally, whereas
        // FirebaseUI asks Firestore for only one page, using limit and startAfter.
        options.query.get().addOnCompleteListener(task -> {
            if (gen != generation) {
                return;
            }
            loading = false;
            if (!task.isSuccessful()) {
                onLoadingStateChanged(LoadingState.ERROR);
                return;
            }
            List<DocumentSnapshot> all = task.getResult().getDocuments();
            int from = 0;
            if (!initial && !snapshots.isEmpty()) {
                // The next page starts after the last loaded document, as a startAfter() query does.
                String lastId = snapshots.get(snapshots.size() - 1).getId();
                from = snapshots.size();
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).getId().equals(lastId)) {
                        from = i + 1;
                    }
                }
            }
            List<DocumentSnapshot> page = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size())));
            if (initial && !snapshots.isEmpty()) {
                int removed = snapshots.size();
                snapshots.clear();
                notifyItemRangeRemoved(0, removed);
            }
            int start = snapshots.size();
            snapshots.addAll(page);
            if (!page.isEmpty()) {
                notifyItemRangeInserted(start, page.size());
            }
            finished = page.size() < count;
            onLoadingStateChanged(finished ? LoadingState.FINISHED : LoadingState.LOADED);
        });
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (!finished && !loading && position >= snapshots.size() - 1 - options.config.prefetchDistance) {
            handler.post(() -> load(false));
        }
        T model = snapshots.get(position).toObject(options.modelClass);
        onBindViewHolder(holder, position, model);
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    /** Called as pages load; FirebaseUI subclasses may override it. */
    protected void onLoadingStateChanged(@NonNull LoadingState state) {
    }
}

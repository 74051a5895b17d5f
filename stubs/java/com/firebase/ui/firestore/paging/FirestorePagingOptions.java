// Stand-in for FirebaseUI's FirestorePagingOptions (firebase-ui-firestore cannot be resolved here: its Firestore is not served).
package com.firebase.ui.firestore.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PagedList;

import com.google.firebase.firestore.Query;

public final class FirestorePagingOptions<T> {

    final Query query;
    final PagedList.Config config;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirestorePagingOptions(Builder<T> builder) {
        this.query = builder.query;
        this.config = builder.config;
        this.modelClass = builder.modelClass;
        this.owner = builder.owner;
    }

    public static final class Builder<T> {

        private Query query;
        private PagedList.Config config;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        @NonNull
        public Builder<T> setQuery(@NonNull Query query, @NonNull PagedList.Config config, @NonNull Class<T> modelClass) {
            this.query = query;
            this.config = config;
            // The model class is only stored here, while FirebaseUI wraps it in a snapshot parser
            // that turns each document into a T.
            this.modelClass = modelClass;
            return this;
        }

        @NonNull
        public Builder<T> setLifecycleOwner(@Nullable LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        @NonNull
        public FirestorePagingOptions<T> build() {
            if (query == null) {
                throw new IllegalStateException("Must call setQuery() before calling build().");
            }
            return new FirestorePagingOptions<>(this);
        }
    }
}

/*
 * Forwards the completion of a Play services task to
 * PostDataRepository.Companion.onShareableIntentTaskComplete. The constructor captures the share
 * inputs, the future and the context. When the task finishes, onComplete passes all of them along
 * with the finished task, so all handling happens in that companion method.
 */
package com.cynorel.rmp.repositories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java9.util.concurrent.CompletableFuture;

public final class PostDataRepositoryCompletionListener implements OnCompleteListener {
    public final Uri[] uris;
    public final Intent intent;
    public final String text;
    public final CompletableFuture future;
    public final Context context;
    public final String url;
    public final String title;
    public final String description;
    public final String imageUrl;

    public PostDataRepositoryCompletionListener(Uri[] uris, Intent intent, String text, CompletableFuture future, Context context, String url, String title, String description, String imageUrl) {
        this.uris = uris;
        this.intent = intent;
        this.text = text;
        this.future = future;
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onComplete(Task task) {
        // The argument order must match the companion method's parameter list, with the finished
        // task last.
        PostDataRepository.Companion.onShareableIntentTaskComplete(this.uris, this.intent, this.text, this.future, this.context, this.url, this.title, this.description, this.imageUrl, task);
    }
}

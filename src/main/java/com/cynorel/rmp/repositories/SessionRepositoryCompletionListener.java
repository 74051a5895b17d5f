package com.cynorel.rmp.repositories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java9.util.concurrent.CompletableFuture;

/**
 * Holds the arguments of one share request so that, once the Task finishes, they can be handed to
 * SessionRepository.onShareableIntentTaskComplete together with it.
 */
public final class SessionRepositoryCompletionListener implements OnCompleteListener {
    public final Uri[] uris;
    public final Intent intent;
    public final String text;
    public final CompletableFuture future;
    public final Context context;
    public final String title;
    public final String subtitle;
    public final String description;
    public final String message;

    public SessionRepositoryCompletionListener(Uri[] uris, Intent intent, String text, CompletableFuture future, Context context, String title, String subtitle, String description, String message) {
        this.uris = uris;
        this.intent = intent;
        this.text = text;
        this.future = future;
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.message = message;
    }

    @Override
    public final void onComplete(Task task) {
        // Arguments keep the constructor's order, with the finished task added last. This listener
        // does no work of its own.
        SessionRepository.onShareableIntentTaskComplete(this.uris, this.intent, this.text, this.future, this.context, this.title, this.subtitle, this.description, this.message, task);
    }
}

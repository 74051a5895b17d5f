package com.cynorel.rmp.ui.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    //Method that will be override in subclass for updating UI
    abstract void updateWithMessage(Message message, RequestManager glide, Message nextMessage);
}

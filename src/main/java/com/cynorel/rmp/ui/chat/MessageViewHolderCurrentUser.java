/*
 * Binds a message sent by the current user to its row: it sets the text, then picks the bubble
 * drawable and bottom margin by whether the following message has the same sender. Both drawables
 * are loaded once in the constructor and reused on each bind, so binding a recycled holder only
 * swaps references.
 */
package com.cynorel.rmp.ui.chat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.bumptech.glide.RequestManager;
import com.tomandrieu.utilities.SeeykoUtils;

public class MessageViewHolderCurrentUser extends MessageViewHolder{

    private AppCompatTextView textViewMessage;
    private AppCompatTextView textViewDate;

    private final Drawable drawableCurrentUser;

    private final Drawable drawableCurrentUserWithNext;

    public MessageViewHolderCurrentUser(View itemView) {
        super(itemView);

        this.drawableCurrentUser = itemView.getContext().getResources().getDrawable(R.drawable.bubble_message);
        this.drawableCurrentUserWithNext = itemView.getContext().getResources().getDrawable(R.drawable.bubble_message_with_next);
        this.textViewMessage = itemView.findViewById(R.id.message_textview);
    }
    @Override
    public void updateWithMessage(Message message, RequestManager glide, Message nextMessage) {
        this.textViewMessage.setText(message.getTextMessage());

        // Stays false when there is no next message, so the last message in the list gets the
        // closing bubble and the 15dp gap.
        boolean userNextMessageIsSame = false;
        if(nextMessage!=null) {
            // Senders are matched by id rather than by object, so two UserModel copies of one user
            // count as the same sender.
            userNextMessageIsSame = nextMessage.getUserSender().getId().equals(message.getUserSender().getId());
        }
        //If current message from user has a next message and if they are equal
        if(userNextMessageIsSame) {
            this.textViewMessage.setBackground(drawableCurrentUserWithNext);
        }else{
            this.textViewMessage.setBackground(drawableCurrentUser);
        }


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.textViewMessage.getLayoutParams();
        if(!userNextMessageIsSame) {
            // 15dp separates one sender's run of messages from what follows; 5dp keeps the
            // messages inside a run close together.
            layoutParams.bottomMargin = SeeykoUtils.pixelsInDp(15,itemView.getContext());
        }else{
            layoutParams.bottomMargin = SeeykoUtils.pixelsInDp(5,itemView.getContext());
        }
        // Setting the params again makes the view request a layout, so the changed margin takes
        // effect.
        this.textViewMessage.setLayoutParams(layoutParams);
    }

}

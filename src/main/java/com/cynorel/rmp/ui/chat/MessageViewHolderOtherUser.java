package com.cynorel.rmp.ui.chat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.AppUtils;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.ArrayList;

public class MessageViewHolderOtherUser extends MessageViewHolder {

    private AppCompatTextView textViewMessage;
    private CircularImageView userPicture;
    private AppCompatTextView textViewDate;

    private final Drawable drawableOtherUser;
    private final Drawable drawableOtherUserWithNext;

    public MessageViewHolderOtherUser(View itemView) {
        super(itemView);

        this.drawableOtherUser = itemView.getContext().getResources().getDrawable(R.drawable.bubble_message_others);
        this.drawableOtherUserWithNext = itemView.getContext().getResources().getDrawable(R.drawable.bubble_message_others_with_next);
        this.textViewMessage = itemView.findViewById(R.id.message_textview);
        this.userPicture = itemView.findViewById(R.id.message_user_picture);
    }

    @Override
    public void updateWithMessage(Message message, RequestManager glide, Message nextMessage){
        // Glide shows default_user_photo while loading and on error, and a sender without picture
        // gets it too. The full disk cache avoids fetching the same avatar again for every message.
        if (message.getUserSender().getPictureUrl() != null) {
            glide
              .load(message.getUserSender().getPictureUrl())
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .dontAnimate()
              .error(R.drawable.default_user_photo)
              .placeholder(R.drawable.default_user_photo)
              .into(userPicture);
        } else {
            glide.clear(userPicture);
            userPicture.setImageResource(R.drawable.default_user_photo);
        }

        this.textViewMessage.setText(message.getTextMessage());

        //If current message from user has a next message and if they are equal
        boolean userNextMessageIsSame = false;
        if(nextMessage!=null) {
            userNextMessageIsSame = nextMessage.getUserSender().getId().equals(message.getUserSender().getId());
        }

        // The avatar shows only on the last message of a run from one sender, at the layout's 32dp.
        // INVISIBLE keeps its width so the bubbles stay aligned, and height 0 lets grouped bubbles
        // sit close together.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.userPicture.getLayoutParams();
        if(!userNextMessageIsSame) {
            this.userPicture.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = SeeykoUtils.pixelsInDp(15,itemView.getContext());
            layoutParams.height = SeeykoUtils.pixelsInDp(32,itemView.getContext());
        }else{
            this.userPicture.setVisibility(View.INVISIBLE);
            layoutParams.bottomMargin = SeeykoUtils.pixelsInDp(0,itemView.getContext());
            layoutParams.height = 0;
        }

        this.userPicture.setLayoutParams(layoutParams);

        // The grouped bubble shape is used when the next message comes from the same sender.
        if(userNextMessageIsSame) {
            this.textViewMessage.setBackground(drawableOtherUserWithNext);
        }else{
            this.textViewMessage.setBackground(drawableOtherUser);
        }


        // The listener is set again on every bind so that it opens the profile of this message's
        // sender, not of a recycled one.
        userPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showUser(userPicture.getContext(),message.getUserSender(), new ArrayList<>());
            }
        });
    }
}

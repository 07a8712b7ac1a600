package com.selveria.adventure.communication.message;

import android.content.Context;

import com.selveria.android.R;

/**
 * A message containing an image
 */
public final class ImageMessage extends Message {

    private final String imagePath;

    /**
     * Construct a new image message
     *
     * @param senderIsPlayer if the message has been sent by the player
     * @param image          the path where the image is saved
     */
    public ImageMessage(boolean senderIsPlayer, String image) {
        super(senderIsPlayer);
        imagePath = image;
    }

    /**
     * Getter for the image path
     *
     * @return the path where the image is saved
     */
    public String imagePath() {
        return imagePath;
    }

    @Override
    public Type type() {
        return Type.IMAGE;
    }

    @Override
    public String getSumup(Context context) {
        // The summary text depends only on who sent the image; the image path never appears in it.
        return context.getResources().getString(senderIsPlayer() ? R.string.image_sumup_player : R.string.image_sumup_character);
    }

    @Override
    public ImageMessage copy() {
        // The copy keeps the sender and path but not the sending time, so it starts unstamped and
        // can be stamped once with setSendingTime.
        return new ImageMessage(senderIsPlayer(), imagePath);
    }
}

package com.selveria.adventure.communication.message;

import android.content.Context;
import android.net.Uri;

import com.selveria.android.R;

/**
 * A message containing a shared map
 */
public class MapMessage extends Message {

    private final Uri position;

    /**
     * Construct a new map message
     *
     * @param senderIsPlayer if the message has been sent by the player
     * @param position       the position of the map
     */
    public MapMessage(boolean senderIsPlayer, Uri position) {
        super(senderIsPlayer);
        this.position = position;
    }

    /**
     * Getter for the map position
     *
     * @return the position of the map
     */
    public Uri getUri() {
        return position;
    }

    @Override
    public Type type() {
        return Type.MAP;
    }

    @Override
    public String getSumup(Context context) {
        // The summary is the same for every map, whoever sent it and whatever the position.
        return context.getResources().getString(R.string.map_sumup);
    }

    @Override
    public MapMessage copy() {
        // The sending time is not carried over, so the copy starts unstamped.
        return new MapMessage(senderIsPlayer(), position);
    }
}

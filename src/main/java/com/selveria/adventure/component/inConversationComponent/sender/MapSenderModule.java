package com.selveria.adventure.component.inConversationComponent.sender;

import android.net.Uri;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.communication.message.MapMessage;
import com.selveria.adventure.communication.message.Message;

public class MapSenderModule extends SenderModule {
    private final Uri uri;
    
    /**
     * Instantiate a new MapSenderModule, which sends a geoPoint when it's awaken
     * @param geoPointStr the uri of the geoPoint to send
     */
    public MapSenderModule(int id, Adventure adv, int[] nexts, int convOrVarId, boolean fromVar,
                           String message, String geoPointStr) {
        super(id, adv, nexts, convOrVarId, fromVar, message);
        // The Uri is built once here and the same instance is reused for every send.
        uri = Uri.parse(geoPointStr);
    }
    
    /**
     * Instantiate a new MapSenderModule, which sends a geoPoint when it's awaken
     * @param point the point to send
     */
    public MapSenderModule(int id, Adventure adv, int[] nexts, int convOrVarId, boolean fromVar,
                           String message, GeoPoint point) {
        super(id, adv, nexts, convOrVarId, fromVar, message);
        uri = parseUri(point);
    }
    
    private static Uri parseUri(final GeoPoint point) {
        // Builds a geo URI, so a latitude of 48.85 and a longitude of 2.35 give "geo:48.85,2.35".
        return Uri.parse("geo:" + point.latitude() + "," + point.longitude());
    }
    
    @Override
    protected Message generateMessage() {
        return new MapMessage(false, uri);
    }
}

package com.selveria.adventure.component.conditionnalTransition;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.GeoPoint;

/**
 * A transition that depends on the position of the user
 */
public class LocationTransition extends ConditionalTransition {
    private final GeoPoint location;
    private final int radius;
    private final boolean inside;

    /**
     * Construct a new location transition
     *  @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     * @param location       the targeted location
     * @param radius         the radius of the targeted area
     * @param inside         if the transition happens when the player is inside or outside of the targeted area
     */
    public LocationTransition(int id, Adventure adventure, int[] nextComponents, GeoPoint location, int radius, boolean inside) {
        super(id, adventure, nextComponents);
        this.location = location;
        this.radius = radius;
        this.inside = inside;
    }

    @Override
    protected boolean condition() {
        // XOR with !inside yields "within radius" when inside is true and "beyond radius" when
        // false. A distance exactly equal to radius counts as within; e.g. with radius 50 and
        // distance 50, inside=false never fires.
        return (adventure.getLocation().distanceTo(location) <= radius) ^ !inside;
    }
}

/*
 * Immutable latitude and longitude in degrees; Serializable so a position can travel in serialized
 * form, and its two double fields need no custom handling for that.
 */
package jp.fenroria.maritime.ui.operations;

import java.io.Serializable;

/**
 * 緯度経度(度)
 */
public class Location implements Serializable {

    private final double lat;
    private final double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

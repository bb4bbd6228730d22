/*
 * Holds the ordered boarding and alighting points of a route. Each set method appends one point
 * rather than replacing the list. The getters return the live lists, so callers that modify them
 * change the route itself.
 */
package jp.fenroria.maritime.ui.operations;

import java.util.ArrayList;
import java.util.List;

public class Route {

    private final List<Announce> onPoints = new ArrayList<>();    // 乗込場所
    private final List<Announce> offPoints = new ArrayList<>();    // 降場所

    public List<Announce> getOnPoints() {
        return onPoints;
    }

    public void setOnPoint(Announce info) {
        this.onPoints.add(info);
    }

    public List<Announce> getOffPoints() {
        return offPoints;
    }

    public void setOffPoint(Announce info) {
        this.offPoints.add(info);
    }
}

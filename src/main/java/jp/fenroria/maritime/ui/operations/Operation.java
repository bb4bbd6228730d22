/*
 * Mutable holder filled through its setters: name starts empty, while route and areas stay null
 * until set, so code reading them must expect null. The areas list is kept by reference, not
 * copied.
 */
package jp.fenroria.maritime.ui.operations;

import java.util.List;

/**
 * One operation: its name, with the route read from <name>_R.txt and the areas from <name>_A.txt.
 */
public class Operation {

    private String name = "";
    private Route route;
    private List<Area> areas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }
}

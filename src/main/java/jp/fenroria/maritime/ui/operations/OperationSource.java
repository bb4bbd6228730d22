/*
 * Plain bean for one received operation: all three strings start null, are set one by one and are
 * returned exactly as stored; nothing here decodes them.
 */
package jp.fenroria.maritime.ui.operations;

/**
 * One operation of a ROUTE answer as received: name, route and announce text, each still encoded
 * as Decoder.decode reads it.
 */
public class OperationSource {

    private String name;
    private String route;
    private String announce;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getAnnounce() {
        return announce;
    }

    public void setAnnounce(String announce) {
        this.announce = announce;
    }
}

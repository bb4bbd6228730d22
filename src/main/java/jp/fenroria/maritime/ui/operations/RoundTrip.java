/*
 * Leg of a trip (outbound or return) with integer ids 0 to 2; valueOf(int) scans values() and
 * returns null for any other id, so callers must check the result.
 */
package jp.fenroria.maritime.ui.operations;

public enum RoundTrip {

    Unknown(0),    // 不明
    WayTo(1),      // 往路
    WayBack(2);    // 復路

    private final int id;

    RoundTrip(final int id) {
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public static RoundTrip valueOf(int id) {
        for (RoundTrip e : RoundTrip.values()) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }
}

/*
 * Load state with fixed integer ids; valueOf(int) maps an id back by a linear scan over values()
 * and returns null for any id other than -1, 0 or 1.
 */
package jp.fenroria.maritime.ui.operations;

public enum LoadStatus {

    Unknown(-1),    // 不明
    Off(0),         // 非積載
    On(1);          // 積載

    private final int id;

    LoadStatus(final int id) {
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public static LoadStatus valueOf(int id) {
        for (LoadStatus e : LoadStatus.values()) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }
}

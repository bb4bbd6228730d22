/*
 * Kinds of announce point (Start, End and Via) tied to ids 0 to 2; valueOf(int) returns the
 * matching constant, or null for any other id.
 */
package jp.fenroria.maritime.ui.operations;

public enum AnnouncePointType {
    Start(0)
    ,End(1)
    ,Via(2)
    ;

    private final int id;

    AnnouncePointType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public static AnnouncePointType valueOf(int id) {
        for (AnnouncePointType type : values()) {
            if (type.getId() == id)
                return type;
        }
        return null;
    }
}

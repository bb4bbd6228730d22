/*
 * Numeric codes for shape kinds, looked up by code through valueOf.
 */
package jp.fenroria.maritime.ui.operations;

public enum Shape {

    Unknown(0x00),
    Circle(0x01),
    Rectangle(0x02);

    private final int id;

    private Shape(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan of values; an unmatched code returns null, not Unknown.
     */
    static public Shape valueOf(int id) {
        for (var value : Shape.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return null;
    }
}

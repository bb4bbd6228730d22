/*
 * Immutable holder for one selectable event. It keeps a numeric code, a display name and a mode
 * value, all fixed when the object is built.
 */
package jp.fenroria.maritime.ui.events;

public class EntityEvent
{
    private final int code;
    private final String name;
    private final int mode;

    public EntityEvent(int code, String name, int mode)
    {
        this.code = code;
        this.name = name;
        this.mode = mode;
    }

    public int getCode() { return this.code; }
    public String getName() { return this.name; }
    public int getMode() { return this.mode; }
}

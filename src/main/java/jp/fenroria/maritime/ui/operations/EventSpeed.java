/*
 * Immutable code and name of the event raised when the speed breaks an area's range; both are
 * fixed in the constructor and only read back.
 */
package jp.fenroria.maritime.ui.operations;

/**
 * エリアの速度超過イベント。コード-1はイベントなし。
 */
public class EventSpeed {

    private final int code;
    private final String name;

    public EventSpeed(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

/*
 * Immutable code and name of the event raised when a fix enters an area; both are fixed in the
 * constructor and only read back.
 */
package jp.fenroria.maritime.ui.operations;

/**
 * エリアの進入イベント。コード-1はイベントなし。
 */
public class EventInside {

    private final int code;
    private final String name;

    public EventInside(int code, String name) {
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

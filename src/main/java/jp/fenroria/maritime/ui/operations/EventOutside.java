/*
 * Immutable code and name of the event raised when a fix leaves an area; both are fixed in the
 * constructor and only read back.
 */
package jp.fenroria.maritime.ui.operations;

/**
 * エリアの退出イベント。コード-1はイベントなし。
 */
public class EventOutside {

    private final int code;
    private final String name;

    public EventOutside(int code, String name) {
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

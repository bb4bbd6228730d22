/*
 * Immutable record of one warning event. It holds a code, a name, a mode and an accrual count, all
 * fixed at construction and read through getters.
 */
package jp.fenroria.maritime.ui.events;

// 警報イベントのデータクラス
public class WarningEventData
{
    /** イベントコード */
    private final int code;

    /** イベント名 */
    private final String name;

    /** イベントモード */
    private final int mode;

    /** 加算カウント */
    private final int accrualCount;

    /**
     * Values are stored exactly as given, with no range checks.
     */
    public WarningEventData(int code, String name, int mode, int accrualCount)
    {
        this.code = code;
        this.name = name;
        this.mode = mode;
        this.accrualCount = accrualCount;
    }

    public int getCode() { return this.code; }
    public String getName() { return this.name; }
    public int getMode() { return this.mode; }
    public int getAccrualCount() { return this.accrualCount; }
}

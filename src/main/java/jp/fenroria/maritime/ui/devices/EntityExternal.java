/*
 * Immutable pair of an external device kind's code and name; the code is the value stored as
 * EXTERNAL in the settings.
 */
package jp.fenroria.maritime.ui.devices;

/**
 * 外部機器の種別(R.array.external_dataのコードと名前)
 */
public class EntityExternal {
    private final Integer code;     // コード
    private final String name;      // 名前

    public EntityExternal(Integer code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() { return code; }
    public String getName() { return name; }
}

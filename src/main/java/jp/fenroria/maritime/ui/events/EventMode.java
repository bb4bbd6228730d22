/*
 * Gives each warning, approach, camera, crossing, disaster and estimation event kind a fixed
 * integer id, and can find a kind from its id.
 */
package jp.fenroria.maritime.ui.events;

public enum EventMode
{
    /** 危険海域 */
    WARING_MODE_DANGEROUS_AREA(1000),

    /** S領域接近警報 */
    AIS_MODE_IN_AREA_S(1101),
    /** A領域接近警報 */
    AIS_MODE_IN_AREA_A(1102),
    /** C領域接近警報 */
    AIS_MODE_IN_AREA_C(1104),
    /** AISターゲット船接近通報 */
    AIS_APPROACH_ADVISORY(1150),
    /** AISターゲット船接近警報 */
    AIS_APPROACH_WARNING(1151),
    /** RADARターゲット船接近通報 */
    RADAR_APPROACH_ADVISORY(1152),
    /** RADARターゲット船接近警報 */
    RADAR_APPROACH_WARNING(1153),

    /** 西向き一方通行 */
    CAMERA_MODE_NO1(1200),
    /** 南向き一方通行 */
    CAMERA_MODE_NO2(1201),
    /** 北向き一方通行 */
    CAMERA_MODE_NO3(1202),
    /** 南北往復通行 */
    CAMERA_MODE_NO4(1203),
    /** 交差警報 */
    INTERSECT_MODE(1300),
    /** 車両接近 */
    CAR_NEAR(1400),
    /** 地震警報 */
    EARTHQUAKE(1600),
    /** 津波警報 */
    TSUNAMI(1601),

    /** S領域侵入警報 */
    RT_MODE_IN_AREA_S(2501),
    /** A領域侵入警報 */
    RT_MODE_IN_AREA_A(2502),
    /** C領域侵入警報 */
    RT_MODE_IN_AREA_C(2503),
    /** 座標推定「船舶局」*/
    ESTIMATE_MODE_AIS(2540),
    /** 座標推定「端末局」*/
    ESTIMATE_MODE_RT(2541);

    private final int id;
    EventMode(int id)
    {
        this.id = id;
    }
    public int getId() { return this.id; }

    /**
     * Scans all constants in order and returns the first with a matching id, or null when none
     * matches. For example, valueOf(1300) gives INTERSECT_MODE and valueOf(1103) gives null.
     * Taking an int keeps it apart from the built-in valueOf(String).
     */
    public static EventMode valueOf(int id)
    {
        for(EventMode mode : values())
            if(mode.getId() == id) return mode;
        return null;
    }
}

/*
 * Maps an event mode id to a newly created action that sets the warning's text and background
 * colours. getInstance compares the id with each EventMode constant's getId in a fixed order and
 * returns on the first match. It keeps no state, so every call builds a fresh object. Many modes
 * share one colour scheme but still get their own class.
 */
package jp.fenroria.maritime.external.warning;

import jp.fenroria.maritime.ui.events.EventMode;

public class WarningActionFactory {

    /**
     * Returns null when mode matches none of the listed ids, so callers must check before calling
     * run; for example, CAMERA_MODE_NO3.getId() yields WarningAction1202, black on yellow.
     */
    public IWarningAction getInstance(int mode) {
        // Branches are tested top to bottom, so if two EventMode constants returned the same id,
        // only the earlier branch could ever be reached.
        if (mode == EventMode.WARING_MODE_DANGEROUS_AREA.getId()) {
            // 危険区域
            return new WarningAction1000();
        } else if (mode == EventMode.AIS_MODE_IN_AREA_S.getId()) {
            // AIS進入済み区域
            return new WarningAction1101();
        } else if (mode == EventMode.AIS_MODE_IN_AREA_A.getId()) {
            // AIS進入済み区域
            return new WarningAction1102();
        } else if (mode == EventMode.AIS_MODE_IN_AREA_C.getId()) {
            // AIS進入済み区域
            return new WarningAction1104();
        } else if (mode == EventMode.AIS_APPROACH_ADVISORY.getId()) {
            // AIS船接近中注意報
            return new WarningAction1150();
        } else if (mode == EventMode.AIS_APPROACH_WARNING.getId()) {
            // AIS船接近中警報
            return new WarningAction1151();
        } else if (mode == EventMode.RADAR_APPROACH_ADVISORY.getId()) {
            // レーダー情報接近中注意報
            return new WarningAction1152();
        } else if (mode == EventMode.RADAR_APPROACH_WARNING.getId()) {
            // レーダー情報接近中警報
            return new WarningAction1153();
        } else if (mode == EventMode.CAMERA_MODE_NO1.getId()) {
            // カメラ
            return new WarningAction1200();
        } else if (mode == EventMode.CAMERA_MODE_NO2.getId()) {
            // カメラ
            return new WarningAction1201();
        } else if (mode == EventMode.CAMERA_MODE_NO3.getId()) {
            // カメラ
            return new WarningAction1202();
        } else if (mode == EventMode.CAMERA_MODE_NO4.getId()) {
            // カメラ
            return new WarningAction1203();
        } else if (mode == EventMode.INTERSECT_MODE.getId()) {
            // Intersect mode gets black text on red, the same scheme as the earthquake and tsunami
            // branches.
            return new WarningAction1300();
        } else if (mode == EventMode.EARTHQUAKE.getId()) {
            // 地震警報
            return new WarningAction1600();
        } else if (mode == EventMode.TSUNAMI.getId()) {
            // 津波警報
            return new WarningAction1601();
        } else if (mode == EventMode.RT_MODE_IN_AREA_S.getId()) {
            // RT進入済み区域
            return new WarningAction2501();
        } else if (mode == EventMode.RT_MODE_IN_AREA_A.getId()) {
            // RT進入済み区域
            return new WarningAction2502();
        } else if (mode == EventMode.RT_MODE_IN_AREA_C.getId()) {
            // RT進入済み区域
            return new WarningAction2503();
        } else if (mode == EventMode.ESTIMATE_MODE_AIS.getId()) {
            // AIS位置推定中警報
            return new WarningAction2540();
        } else if (mode == EventMode.ESTIMATE_MODE_RT.getId()) {
            // RT位置推定中警報
            return new WarningAction2541();
        } else {
            // Unmatched ids end here with no default colour scheme, so no styling object exists
            // for them.
            return null;
        }
    }
}

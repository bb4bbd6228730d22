/*
 * Maps an event id to the IPatliteAction that supplies its signal pair by comparing it in turn
 * with the id of each listed EventMode constant. The first match wins, and a fresh action object
 * is built on every call. An id matching none of them yields null, so callers must check before
 * calling run.
 */
package jp.fenroria.maritime.external.patlite;

import jp.fenroria.maritime.ui.events.EventMode;

public class PatliteActionFactory {
    public IPatliteAction getInstance(final int eventId) {
        // id is reassigned before each comparison, so the checks are independent, and their order
        // matters only if two EventMode constants share an id.
        int id = EventMode.WARING_MODE_DANGEROUS_AREA.getId();
        if (eventId == id) {
            return new PatliteAction1000();
        }
        id = EventMode.AIS_APPROACH_ADVISORY.getId();
        if (eventId == id) {
            return new PatliteAction1100();
        }
        // Advisory and warning map to the same class, so both produce identical signals; the radar
        // pair below does likewise with PatliteAction2500.
        id = EventMode.AIS_APPROACH_WARNING.getId();
        if (eventId == id) {
            return new PatliteAction1100();
        }
        id = EventMode.RADAR_APPROACH_ADVISORY.getId();
        if (eventId == id) {
            return new PatliteAction2500();
        }
        id = EventMode.RADAR_APPROACH_WARNING.getId();
        if (eventId == id) {
            return new PatliteAction2500();
        }

        // Each AIS and RT area event has its own class, but only area A, in both its AIS and RT
        // forms, returns signal1 0x30 and signal2 0x31; S and C return 0x38 and 0x30.
        id = EventMode.AIS_MODE_IN_AREA_S.getId();
        if (eventId == id) {    // S区域
            return new PatliteAction1101();
        }
        id = EventMode.RT_MODE_IN_AREA_S.getId();
        if (eventId == id) {
            return new PatliteAction2501();
        }
        id = EventMode.AIS_MODE_IN_AREA_A.getId();
        if (eventId == id) {    // A区域
            return new PatliteAction1102();
        }
        id = EventMode.RT_MODE_IN_AREA_A.getId();
        if (eventId == id) {
            return new PatliteAction2502();
        }
        id = EventMode.AIS_MODE_IN_AREA_C.getId();
        if (eventId == id) {    //C区域
            return new PatliteAction1104();
        }
        id = EventMode.RT_MODE_IN_AREA_C.getId();
        if (eventId == id) {
            return new PatliteAction2503();
        }

        id = EventMode.ESTIMATE_MODE_AIS.getId();
        if (eventId == id) {
            return new PatliteAction2540();
        }
        id = EventMode.ESTIMATE_MODE_RT.getId();
        if (eventId == id) {
            return new PatliteAction2541();
        }

        // Each camera number has its own class, though all four return signal1 0x30 and signal2
        // 0x31.
        id = EventMode.CAMERA_MODE_NO1.getId();
        if (eventId == id) {    //カメラ１
            return new PatliteAction1200();
        }
        id = EventMode.CAMERA_MODE_NO2.getId();
        if (eventId == id) {    //カメラ２
            return new PatliteAction1201();
        }
        id = EventMode.CAMERA_MODE_NO3.getId();
        if (eventId == id) {    //カメラ３
            return new PatliteAction1202();
        }
        id = EventMode.CAMERA_MODE_NO4.getId();
        if (eventId == id) {    //カメラ４
            return new PatliteAction1203();
        }

        id = EventMode.INTERSECT_MODE.getId();
        if (eventId == id) {
            return new PatliteAction1300();
        }
        id = EventMode.EARTHQUAKE.getId();
        if (eventId == id) {
            return new PatliteAction1600();
        }
        id = EventMode.TSUNAMI.getId();
        if (eventId == id) {
            return new PatliteAction1601();
        }

        // Ids that match no EventMode check end here, and callers get null rather than a default
        // action.
        return null;
    }
}

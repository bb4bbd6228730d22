/*
 * Radar states, each tied to a fixed integer ID. valueOf(int) finds a state by linear search, so 4
 * gives Message and 0 gives null.
 */
package jp.fenroria.maritime.ui.devices;

/**
 * レーダ状態
 */
public enum RadarStatus {
    Open(1), Receive(2), Close(3),Message(4);

    private final int id;

    RadarStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static RadarStatus valueOf(int id) {
        for (RadarStatus status : RadarStatus.values()) {
            if (status.getId() == id) {
                return status;
            }
        }
        return null;
    }
}

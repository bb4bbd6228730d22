/*
 * Immutable pair of a Bluetooth device's name and MAC address; both are fixed in the constructor
 * and only read through the getters.
 */
package jp.fenroria.maritime.ui.devices;

/**
 * Bluetoothデバイス(名前とMACアドレス)
 */
public class EntityDevice {
    private final String name;          // 名前
    private final String macAddress;    // MACアドレス

    public EntityDevice(String name, String macAddress)
    {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() { return name; }
    public String getMacAddress() { return macAddress; }
}

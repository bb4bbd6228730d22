/*
 * Holds a pair of byte values, signal1 and signal2, which the PatliteAction classes in this
 * package fill in and return.
 */
package jp.fenroria.maritime.external.patlite;

public class EntitySignals {
    private byte signal1;
    private byte signal2;

    public byte getSignal1() {
        return signal1;
    }

    public void setSignal1(byte signal1) {
        this.signal1 = signal1;
    }

    public byte getSignal2() {
        return signal2;
    }

    public void setSignal2(byte signal2) {
        this.signal2 = signal2;
    }
}

/*
 * Mutable min/max pair in km/h bounding the speeds a judgement applies to; either end can be
 * changed after construction, and nothing here checks that min is at most max.
 */
package jp.fenroria.maritime.ui.operations;

/**
 * 判定する速度の範囲(km/h)。-1 は未設定を表す。
 */
public class Speed {

    private int min;
    private int max;

    public Speed(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}

/*
 * Mutable begin/end pair of Dates bounding when a judgement applies; either bound can be replaced
 * through its setter after construction, and the Date objects are kept by reference.
 */
package jp.fenroria.maritime.ui.operations;

import java.util.Date;

/**
 * 判定する時間帯。new Date(Long.MIN_VALUE) は未設定を表す。
 */
public class BeginEnd {

    private Date begin;
    private Date end;

    public BeginEnd(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}

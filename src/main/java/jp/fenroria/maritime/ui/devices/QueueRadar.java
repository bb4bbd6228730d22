package jp.fenroria.maritime.ui.devices;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.fenroria.maritime.AppCommon;

/**    レーダデータを保持するためのキュー
 */
public class QueueRadar {
    private final List<EntityRadar> queue = new ArrayList<>();

    private synchronized  List<EntityRadar> getQueue() {
        return  queue;
    }

    /** キューに追加する。
     */
    public void add(EntityRadar radar)
    {
        synchronized (getQueue()) {
            queue.add(radar);
            int count = queue.size();
        }
    }

    /** キューのサイズを取得する
     * @return　キューのサイズ
     */
    public int size() {
        synchronized (getQueue()) {
            return queue.size();
        }
    }

    /**
     * Hands over a copy of the queued items and empties the queue, so each queued item is returned
     * by get() only once. The list every method locks on stays the same.
     */
    public List<EntityRadar> get() {
        synchronized (getQueue()) {
            List<EntityRadar> radar = null;

            try {
                radar = new ArrayList<>(queue);
                queue.clear();
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }

            return  radar;
        }

    }

    /**
     * An out-of-range index is logged and null is returned instead of throwing.
     */
    public EntityRadar getAt(int index) {
        synchronized (getQueue()) {
            EntityRadar retRadar = null;

            try {
                retRadar = queue.get(index);
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }

            return retRadar;
        }
    }

    /**
     * An out-of-range index is logged and the queue is left unchanged.
     */
    public void setQueue(int index, EntityRadar radar) {
        synchronized (getQueue()) {
            try {
                queue.set(index, radar);
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }
    }

    /**
     * Empties the queue without returning its items.
     */
    public void remove() {
        synchronized (getQueue()) {
            queue.clear();
        }
    }
}

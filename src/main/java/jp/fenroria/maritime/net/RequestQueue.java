/*
 * Wraps a list of RequestCommand objects so that each add, read and removal runs while holding the
 * list's own monitor.
 */
package jp.fenroria.maritime.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.fenroria.maritime.AppCommon;

class RequestQueue {

    /**
     * Synchronizes on the RequestQueue only while returning the list; callers then lock the list
     * itself, so the two monitors are taken one after the other.
     */
    private synchronized List<RequestCommand> getRequestCommands() {
        return requestCommands;
    }

    private final List<RequestCommand> requestCommands = new ArrayList<RequestCommand>();

    public void add(RequestCommand requestCommand) {
        synchronized (getRequestCommands()) {
            requestCommands.add(requestCommand);
        }
    }

    public int size() {
        synchronized (getRequestCommands()) {
            return requestCommands.size();
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it alter the queue.
     */
    public List<RequestCommand> get() {
        List<RequestCommand> requestCommands = null;

        synchronized (getRequestCommands()) {
            try {
                requestCommands = this.requestCommands;
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);

                requestCommands = null;
            }
        }

        return requestCommands;
    }

    /**
     * Returns null after logging when the index is out of range.
     */
    public RequestCommand getAt(int index) {
        RequestCommand requestCommand = null;

        synchronized (getRequestCommands()) {
            try {
                requestCommand = this.requestCommands.get(index);
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);

                requestCommand = null;
            }
        }

        return requestCommand;
    }

    /**
     * Empties the whole queue, whereas removeAt drops one entry and shifts later entries down.
     */
    public void remove() {
        synchronized (getRequestCommands()) {
            requestCommands.clear();
        }
    }

    public void removeAt(int index) {
        synchronized (getRequestCommands()) {
            requestCommands.remove(index);
        }
    }
}

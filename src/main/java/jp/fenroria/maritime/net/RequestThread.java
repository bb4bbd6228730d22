/*
 * Runs a background loop that takes all queued requests on each pass and sends each one through
 * HttpThread.SendData. Replies containing "CMD=" go to MainActivity.callback, and requests with
 * retries left are put back. Any thread can add requests with addAsyncSend. start creates the
 * worker and stop interrupts it, so start must come before stop.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;

public class RequestThread {

    private final RequestQueue requestQueue = new RequestQueue();
    /**
     * Pause in milliseconds between the end of one send cycle and the start of the next.
     */
    private final long interval;
    private final Context context;

    private SafeStopThread thread;

    private synchronized RequestQueue getQueue() {
        return requestQueue;
    }

    public RequestThread(Context context, int interval) {
        this.interval = interval;
        this.context = context;
    }

    public void addAsyncSend(String request, int retryCount) {
        RequestCommand requestCommand = new RequestCommand(request, retryCount);

        requestQueue.add(requestCommand);
    }

    public int size() {
        return requestQueue.size();
    }

    public void start() {
        thread = new SafeStopThread();

        thread.start();
    }

    public void stop() {
        // An interrupt during sleep throws and ends the loop. An interrupt that arrives while
        // sending leaves the flag set, so the next sleep throws at once.
        thread.interrupt();
        thread = null;
    }

    class SafeStopThread extends Thread {

        @Override
        public void run() {
            for (; ; ) {
                try {
                    HttpSyncSend();

                    Thread.sleep(interval);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    private void HttpSyncSend() {
        try {
            List<RequestCommand> requestCopys = new ArrayList<RequestCommand>();

            // Snapshots and clears the queue under the RequestQueue lock, so sending runs without
            // holding it and new requests can be added meanwhile.
            synchronized (getQueue()) {

                int count = requestQueue.size();

                for (int i = 0; i < count; i++) {
                    RequestCommand requestCommand = requestQueue.getAt(i).deepCopy();

                    requestCopys.add(requestCommand);
                }

                requestQueue.remove();
            }

            for (RequestCommand requestCommand : requestCopys) {
                String response = HttpThread.SendData(requestCommand.getRequest());

                if (response == null) {
                    // Each failed attempt costs one retry. A command added with retryCount 3 is
                    // sent at most three times and is dropped when the count reaches 0; with 0 or
                    // 1 it is sent once.
                    requestCommand.setRetryCount(requestCommand.getRetryCount() - 1);
                    continue;
                }

                if (response.contains("CMD=")) {
                    requestCommand.setReceivedFlag(true);

                    int cmdResponse = ResponseStatus.Success.getId();
                    RequestCode cmdRequest = RequestCode.UNKNOWN;

                    // The checks run in this order and the first match wins; a reply with "CMD="
                    // but none of these names is passed on as UNKNOWN. The callback runs on this
                    // worker thread.
                    if (response.contains("CMD=LOGIN")) {
                        cmdRequest = RequestCode.LOGIN;
                    } else if (response.contains("CMD=LOCATION")) {
                        cmdRequest = RequestCode.LOCATION;
                    } else if (response.contains("CMD=EVENT")) {
                        cmdRequest = RequestCode.EVENT;
                    } else if (response.contains("CMD=MESSAGE")) {
                        cmdRequest = RequestCode.MESSAGE;
                    } else if (response.contains("CMD=ROUTE")) {
                        cmdRequest = RequestCode.OPERATION;
                    } else if (response.contains("CMD=RADAR_TTM")) {
                        cmdRequest = RequestCode.RADAR;
                    }

                    ((MainActivity) context).callback(cmdRequest, cmdResponse, response);

                } else {
                    requestCommand.setRetryCount(requestCommand.getRetryCount() - 1);
                }
            }

            List<RequestCommand> queueCopys = new ArrayList<RequestCommand>();

            // Requests added during sending are taken out again, so the retried ones go back
            // first, ahead of the new ones.
            synchronized (getQueue()) {

                int count = requestQueue.size();

                for (int i = 0; i < count; i++) {
                    RequestCommand requestCommand = requestQueue.getAt(i).deepCopy();

                    queueCopys.add(requestCommand);
                }

                requestQueue.remove();

                for (RequestCommand requestCommand : requestCopys) {
                    // A command is kept only if it was not answered and still has retries left.
                    if (!requestCommand.getReceivedFlag()
                            && requestCommand.getRetryCount() > 0) {
                        requestQueue.add(requestCommand.deepCopy());
                    }
                }

                for (RequestCommand requestCommand : queueCopys) {
                    if (!requestCommand.getReceivedFlag()
                            && requestCommand.getRetryCount() > 0) {
                        requestQueue.add(requestCommand.deepCopy());
                    }
                }

                requestCopys.clear();
                queueCopys.clear();
            }
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
    }
}

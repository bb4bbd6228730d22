/*
 * Holds one RFCOMM socket to a Bluetooth device and runs connect, send and close as AsyncTasks,
 * keeping blocking socket calls off the caller's thread. doConnect must come first: it creates the
 * socket, and its connect task sets the output stream that sends write to. A failed connect or
 * send queues a close. Status strings stay inside the tasks, and failures are only logged.
 */
package jp.fenroria.maritime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AsyncBluetooth {

    /** Bluetoothでの接続時に必要 */
    private static final UUID APP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Set by doConnect and used by all three tasks; a new doConnect call replaces it.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Stays null until a connect succeeds, so a send before then throws inside its task, is logged
     * and triggers a close.
     */
    private OutputStream btOut;

    public AsyncBluetooth() {
    }

    public void init() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices with no Bluetooth hardware give a null adapter, so init stops there.
        if (bluetoothAdapter == null) {
            return;
        }

        bluetoothAdapter.isEnabled();
    }

    public void doConnect(BluetoothDevice device) {
        try {
            // If creating the socket throws, the error is logged, no connect runs and any earlier
            // socket stays in the field.
            bluetoothSocket = device.createRfcommSocketToServiceRecord(APP_UUID);
            ConnectTask connectTask = new ConnectTask();
            // execute() queues on AsyncTask's shared serial executor, so a doSend issued right
            // after this waits until the connect attempt has finished.
            connectTask.execute();
        } catch (IOException e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
    }

    public void doClose() {
        CloseTask closeTask = new CloseTask();
        closeTask.execute();
    }

    public void doSend(byte[] bytes) {
        SendTask sendTask = new SendTask();
        sendTask.execute(bytes);
    }

    private class ConnectTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                if (bluetoothSocket.isConnected()) {
                    return "既に接続しています";
                } else {
                    bluetoothSocket.connect();
                    btOut = bluetoothSocket.getOutputStream();
                    return "接続できた";
                }
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
                // The close runs as a separate queued task, after this one returns.
                doClose();
                return "接続できなかった";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                Exception e = (Exception) result;
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }
    }

    private class SendTask extends AsyncTask<byte[], Void, Object> {

        @Override
        protected Object doInBackground(byte[]... bytes) {
            try {
                // Only the first array passed to execute is written; any further arguments are
                // ignored.
                btOut.write(bytes[0]);
                btOut.flush();
                return "送信できた";
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
                doClose();
                return "送信できなかった";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                Exception e = (Exception) result;
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }
    }

    private class CloseTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // 接続に失敗した場合は出力ストリームが無い
                if (btOut != null) {
                    btOut.close();
                }
                // The socket is closed after its stream; an exception from either is logged and
                // the task returns null, so onPostExecute does nothing.
                bluetoothSocket.close();
            } catch (Exception e) {
                try {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                } catch (Exception e2) {
                    Log.e(AppCommon.Tag, e2.getMessage(), e2);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                Exception e = (Exception) result;
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }
    }
}

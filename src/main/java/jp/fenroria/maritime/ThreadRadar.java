/*
 * Receives text sentences over a Bluetooth serial-port link and turns those whose header is "$"
 * plus two characters plus "TTM" into EntityRadar objects for a Handler. connect() must open the
 * socket and input stream first. run() never opens one itself and only sleeps in 200 ms steps
 * while inputStream is null. Bytes are read one at a time into receiveBuffer until a '\n' ends a
 * line; each such line is posted as Message, and TTM lines are checksum-checked, split and posted
 * as Receive. A read error closes the stream and socket and posts Close; cancel() stops the loop
 * from another thread and joins it.
 */
package jp.fenroria.maritime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import jp.fenroria.maritime.ui.devices.EntityRadar;
import jp.fenroria.maritime.ui.devices.RadarStatus;

/**
 *　Bluetooth（テキスト）受信用クラス。
 */
class ThreadRadar extends Thread {

    // SPPのUUID
    private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // BluetoothSocket
    private volatile BluetoothSocket bluetoothSocket = null;
    // 受信用ストリーム
    private volatile InputStream inputStream = null;
    // 受信データ一時保管用バッファ
    private final ArrayList<Byte> receiveBuffer = new ArrayList<>();
    // スレッド正常フラグ
    private volatile boolean alive;
    // Bluetooth接続先MACアドレス
    private final String macAddress;
    // 非暗号化通信するならtrue
    private final boolean insecure;
    // アクティビティへの通知用ハンドラ
    private final Handler handler;

    /**
     * alive starts true so run() loops at once; insecure decides which kind of socket connect()
     * creates.
     */
    public ThreadRadar(final String macAddress, final boolean insecure, final Handler handler) {
        super();
        this.macAddress = macAddress;
        this.alive = true;
        this.insecure = insecure;
        this.handler = handler;
    }

    /**
     * Bluetooth接続を行う
     */
    public void connect() {
        // run() depends on this call, since it reads only after inputStream has been set here.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice m_device = bluetoothAdapter.getRemoteDevice(macAddress);

            // 未接続なら接続
            if (bluetoothSocket == null) {
                if (insecure) {
                    bluetoothSocket = m_device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    bluetoothSocket = m_device.createRfcommSocketToServiceRecord(SPP_UUID);
                }

                // Discovery is cancelled before connecting because an ongoing device scan slows
                // down an RFCOMM connect.
                bluetoothAdapter.cancelDiscovery();
                bluetoothSocket.connect();

                inputStream = bluetoothSocket.getInputStream();

                //アクティビティに接続状態を通知
                handler.obtainMessage(RadarStatus.Open.getId(), -1, -1, -1).sendToTarget();
            }

        } catch (Exception e) {
            // Closes and nulls whatever was opened, then posts Close; with inputStream left null,
            // run() only sleeps until another connect() succeeds.
            Log.e(AppCommon.Tag, e.getMessage(), e);

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
                inputStream = null;
            }

            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
                bluetoothSocket = null;
            }

            //アクティビティにイベントを発生させる
            handler.obtainMessage(RadarStatus.Close.getId(), -1, -1, -1).sendToTarget();
        }
    }

    /**
     * スレッド本体
     */
    @Override
    public void run() {
        // 受信文字列
        String result;
        int rcx;

        // 正常である限りループ
        while (alive) {
            try {
                // While connected but with no byte waiting, the pass ends without sleeping and the
                // loop checks available() again at once.
                if (inputStream != null) {
                    // 受信可能なデータがあるときだけ1バイト読み込む
                    if (inputStream.available() > 0) {
                        // ストリームから受信
                        rcx = inputStream.read();

                        // rcx が 0 以上であれば有効な値
                        if (rcx != -1) {
                            // 1バイト変換
                            final byte receiveByte = (byte) rcx;

                            // バッファが空で$を受信したらバッファへ追加して次へ
                            if ((receiveByte == '$') && (receiveBuffer.size() == 0)) {
                                // A '$' arriving into an empty buffer is stored and skips the
                                // line-end checks, which need more than three bytes anyway; bytes
                                // before a '$' are also kept, since any byte is appended.
                                receiveBuffer.add(receiveByte);
                                continue;
                            }

                            // 受信したデータを1バイトずつバッファへ
                            receiveBuffer.add(receiveByte);

                            // 一応バッファの長さをチェック
                            if (receiveBuffer.size() > 3) {

                                // A '\n' arriving while the buffer holds three bytes or fewer is
                                // kept and the line goes on, so only longer lines are ever emitted
                                // and cleared.
                                if (receiveByte == '\n') {

                                    // Every completed line, TTM or not, is turned into a String
                                    // one byte per char and posted as Message before any parsing.
                                    result = "";
                                    for (int i = 0; i < receiveBuffer.size(); i++) {
                                        Byte data = receiveBuffer.get(i);
                                        result += (char) data.byteValue();
                                    }

                                    if (result != null && result.length() > 0) {
                                        //アクティビティに受信結果を通知
                                        handler.obtainMessage(RadarStatus.Message.getId(), -1, -1, result).sendToTarget();
                                    }

                                    // 先頭が$、4～6文字目がTTM
                                    if ((receiveBuffer.get(0) == '$') && (receiveBuffer.get(3) == 'T')
                                            && (receiveBuffer.get(4) == 'T') && (receiveBuffer.get(5) == 'M')) {

                                        // 最後2文字チェック
                                        if ((receiveBuffer.get(receiveBuffer.size() - 2) == 0x0d)
                                                && (receiveBuffer.get(receiveBuffer.size() - 1) == '\n')) {

                                            //バッファの中身をString型にする
                                            byte[] data = new byte[receiveBuffer.size()];
                                            // Reached only when byte 0 is '$', bytes 3 to 5 are
                                            // "TTM" (as in "$xxTTM,...") and the line ends in CR
                                            // LF; the bytes are copied so that new String decodes
                                            // them with the platform default charset.
                                            for (int i = 0; i < receiveBuffer.size(); i++) {
                                                Byte b = receiveBuffer.get(i);
                                                data[i] = b.byteValue();
                                            }
                                            String sentence = new String(data);

                                            // バッファのクリア
                                            receiveBuffer.clear();

                                            //チェックサムを計算
                                            if (checkSum(sentence)) {
                                                //カンマ区切りで分割
                                                final String[] l = splitTTM(sentence);

                                                // Only 15 or 17 elements are accepted, and other
                                                // counts are dropped without a log; element 0 is the
                                                // "$xxTTM" header and the last holds the checksum
                                                // digits followed by CR LF.
                                                if ((l != null) && (l.length == 17 | l.length == 15)) {
                                                    // 取込開始
                                                    if (l[4].equals("T") && l[7].equals("T") && l[10].equals("N")) {
                                                        // 必要な項目がすべて空でなければ通知する
                                                        if (!l[1].equals("")
                                                                & !l[2].equals("")
                                                                & !l[3].equals("")
                                                                & !l[5].equals("")
                                                                & !l[6].equals("")
                                                                ) {

                                                            // l[4] and l[7] must be "T" and l[10] "N", and
                                                            // fields 1, 2, 3, 5 and 6 must be non-empty; a field
                                                            // that fails to parse throws NumberFormatException,
                                                            // which the outer catch handles by closing the link
                                                            // and posting Close.
                                                            EntityRadar entityRadar = new EntityRadar(Integer.valueOf(l[1]),
                                                                    Double.valueOf(l[2]), Double.valueOf(l[3]),
                                                                    Double.valueOf(l[5]), Double.valueOf(l[6]));

                                                            Log.d(AppCommon.Tag, "MainActivityに通知");

                                                            //アクティビティにイベントを発生させる
                                                            handler.obtainMessage(RadarStatus.Receive.getId(), -1, -1, entityRadar).sendToTarget();
                                                        }
                                                    } else {
                                                        // Any other unit letters are only logged as a
                                                        // warning and the sentence is discarded.
                                                        Log.w(AppCommon.Tag, "方位、距離の単位で異常がありました");
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // バッファのクリア
                                    receiveBuffer.clear();
                                }
                            }
                        }
                    }
                } else {
                    // Waits while no stream is open; cancel()'s interrupt ends this sleep early
                    // through the catch.
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // 何かしらのエラーが発生していたらとりあえずCloseする
                Log.e(AppCommon.Tag, e.getMessage(), e);

                // After this cleanup the loop keeps running with inputStream null and only sleeps;
                // nothing here reconnects, so data resumes only after another connect().
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception eee) {
                        Log.e(AppCommon.Tag, eee.getMessage(), eee);
                    }
                    inputStream = null;
                }

                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.close();
                    } catch (Exception eee) {
                        Log.e(AppCommon.Tag, eee.getMessage(), eee);
                    }
                    bluetoothSocket = null;
                }

                //アクティビティにイベントを発生させる
                handler.obtainMessage(RadarStatus.Close.getId(), -1, -1, -1).sendToTarget();
            }
        }

        // Final cleanup once alive is false; cancel() may already have closed and nulled both
        // fields.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception eee) {
                Log.e(AppCommon.Tag, eee.getMessage(), eee);
                eee.printStackTrace();
            }
            inputStream = null;
        }

        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception eee) {
                Log.e(AppCommon.Tag, eee.getMessage(), eee);
                eee.printStackTrace();
            }
            bluetoothSocket = null;
        }

    }

    /**
     * Clearing alive first stops the loop at its next check, closing the stream ends a pending
     * read with an exception, and interrupt() breaks the sleep, so join() returns when run() ends;
     * Close is posted only if a socket was still open.
     */
    public void cancel() {
        alive = false;
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;

                //アクティビティにイベントを発生させる
                handler.obtainMessage(RadarStatus.Close.getId(), -1, -1, -1).sendToTarget();
            }

            this.interrupt();
            this.join();
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
    }

    /**
     * レーダーデータのチェックサム計算
     */
    private boolean checkSum(final String message) {
        // An empty message returns false; otherwise every byte except '$' up to the first '*' is
        // XORed, e.g. "$AB*03\r\n" gives 0x41 ^ 0x42 = 0x03, formatted "03".
        if (message.length() == 0) {
            return false;
        }

        int checkSum = 0;
        byte targetBytes[] = message.getBytes();
        for (byte b : targetBytes) {
            // $だったら無視
            if (b == '$') {
                continue;
            }
            // *だったらそれ以降は無視
            if (b == '*') {
                break;
            }
            checkSum = checkSum ^ b;
        }
        final String calculated = String.format("%02x", checkSum & 0xFF).toUpperCase();
        // Both sides are uppercased and compared ignoring case, so "4f" and "4F" both match; with
        // no '*', indexOf gives -1 and the first two characters are taken instead.
        final String fetched = message.substring(message.indexOf("*") + 1, message.indexOf("*") + 1 + 2).toUpperCase();
        // 大文字小文字を区別しない
        return (fetched.equalsIgnoreCase(calculated));
    }

    /**
     * レーダーデータをカンマと*で分割したものを配列化
     */
    private String[] splitTTM(String message) {
        try {
            // Splitting on ',' and '*' with limit -1 keeps empty fields in place, so a blank field
            // stays as "" and the positions checked in run() stay fixed.
            return message.split("[,*]", -1);
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
        return null;
    }
}

/*
 * Keeps a Bluetooth serial-port (RFCOMM) link to one device, found by MAC address, and forwards
 * the raw bytes it receives to a Handler. connect() opens a socket once, on the caller's thread,
 * and posts Open or Close. run() loops while alive. Whenever bluetoothSocket is null it opens a
 * secure socket itself, then polls available() and posts each chunk as a Receive message. Any
 * exception in the loop closes and nulls the output stream, the input stream and the socket, so
 * the next pass reconnects. cancel() stops the loop and then joins, so it must be called from a
 * thread other than this one.
 */
package jp.fenroria.maritime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import jp.fenroria.maritime.ui.devices.RadarStatus;

/**
 *　Bluetooth（バイト列）受信用クラス。
 */
public class ThreadGPTEST extends Thread {

    // SPPのUUID
    private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // BluetoothSocket
    private volatile BluetoothSocket bluetoothSocket = null;
    // 受信用ストリーム
    private volatile InputStream inputStream = null;
    // 送信用ストリーム
    private volatile OutputStream m_OutStream = null;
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
     * alive starts true so run() enters its loop at once; insecure is read only by connect(),
     * never by run().
     */
    public ThreadGPTEST(final String macAddress, final boolean insecure, final Handler handler) {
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
        // Blocks the calling thread until the link is up or the attempt fails.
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

                // Only the input stream is opened here; m_OutStream is set only by the connect
                // path inside run().
                inputStream = bluetoothSocket.getInputStream();

                //アクティビティに接続状態を通知
                handler.obtainMessage(RadarStatus.Open.getId(), -1, -1, -1).sendToTarget();
            }

        } catch (Exception e) {
            // On failure, whatever was opened is closed and nulled so a later attempt starts from
            // a null socket, and the Handler then gets Close.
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
        // One 1024-byte buffer is reused for every read, so each chunk is copied into a new array
        // of exactly rcx bytes before posting, since the next read overwrites b while the Handler
        // may still hold the message.
        byte[] b = new byte[1024];
        int rcx;

        // 正常である限りループ
        while (alive) {
            try {
                // Bluetoothデバイス情報取得
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice m_device = bluetoothAdapter.getRemoteDevice(macAddress);


                // 未接続なら接続
                if (bluetoothSocket == null) {
                    // Unlike connect(), this path always creates a secure socket and also opens
                    // the output stream.
                    bluetoothSocket = m_device.createRfcommSocketToServiceRecord(SPP_UUID);
                    bluetoothAdapter.cancelDiscovery();
                    bluetoothSocket.connect();
                    inputStream = bluetoothSocket.getInputStream();
                    m_OutStream = bluetoothSocket.getOutputStream();
                }

                if (inputStream != null) {
                    // read() is called only when bytes are waiting; after a read the loop goes
                    // straight to the next pass, otherwise it sleeps 100 ms.
                    if (inputStream.available() > 0) {
                        rcx = inputStream.read(b);

                        if (rcx > 0) {
                            //アクティビティに通知するためのバイト配列
                            byte[] bytes = new byte[rcx];
                            System.arraycopy(b, 0, bytes, 0, rcx);
                            //アクティビティにイベントを発生させる
                            handler.obtainMessage(RadarStatus.Receive.getId(), rcx, -1, bytes).sendToTarget();
                        }
                        // 受信があった場合は待たずに次の読み込みへ
                        continue;
                    }

                    // An interrupt from cancel() during this sleep throws InterruptedException,
                    // which the catch below handles like any other error.
                    Thread.sleep(100);
                }


            } catch (Exception e) {
                // 何かしらのエラーが発生していたらとりあえずCloseし、次のループで再接続を試みる

                if (m_OutStream != null) {
                    // Each close has its own try so a failing close does not skip the others;
                    // nulling the fields makes the top of the loop reconnect if alive is still
                    // true.
                    try {
                        m_OutStream.close();
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                    m_OutStream = null;
                }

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
            }
        }

        // Final cleanup after alive turns false; cancel() may already have closed and nulled the
        // input stream and the socket.
        if (m_OutStream != null) {
            try {
                m_OutStream.close();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
            m_OutStream = null;
        }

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

    }

    /**
     * Clearing alive first stops the loop at its next check, closing the stream and socket ends a
     * pending read with an exception, and interrupt() cuts the sleep short, so join() returns once
     * run() finishes; Close is posted only if a socket was still open.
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
     *	受信データのチェックサム計算
     */
    private boolean checkSum(String line) {

        // An empty line returns false; otherwise every byte except '$' up to the first '*' is
        // XORed, e.g. "$AB*03" gives 0x41 ^ 0x42 = 0x03.
        if (line.length() == 0) {
            return false;
        }

        int checkSum = 0;
        byte targetBytes[] = line.getBytes();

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

        // Formats as two lowercase hex digits, and the comparison below is case-sensitive, so a
        // transmitted "4F" does not equal "4f".
        String checkString = String.format("%02x", checkSum & 0xFF);

        // With no '*', indexOf returns -1 and this takes the first two characters of the line.
        String temp = line.substring(line.indexOf("*") + 1, line.indexOf("*") + 1 + 2);

        return temp.equals(checkString);
    }

    /**
     * 受信データをカンマと*で分割したものを配列化
     */
    private String[] splitTTM(String message) {
        try {
            // Splitting on both ',' and '*' makes the checksum its own last element; limit -1
            // keeps trailing empty fields, so "$A,,B*1F" gives ["$A", "", "B", "1F"] and positions
            // stay fixed.
            return message.split("[,*]", -1);
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
        return null;
    }

}

/*
 * Builds the EVENT command as an "&"-joined key=value string from the calling MainActivity's
 * account data and latest NmeaMessage, sends it through HttpThread.SendData and returns the reply.
 * getDate returns the NMEA time placed in the most recent command, which AsyncEvent reads after
 * send. getRequest produces the same string without sending. Both builders return "" when any step
 * throws.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Date;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;

/**
 * イベントを送信
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public class CommandEvent {
    //コンテキスト
    private final Context context;
    //送信時コマンド中に設定した日時
    private Date eventDate;

    /**
     * コマンド送信時に設定した日時を返す
     * @return 送信時日時
     */
    public Date getDate(){
        return eventDate;
    }


    // context must be a MainActivity; both builders cast it.
    public CommandEvent(Context context) {
        //コンテキストを保持
        this.context = context;
    }


    /**
     * 運行動作状態を送信
     * @param eventcode 運行動作状態を指定
     * @return 送信結果
     */
    public String send(int eventcode){
        //コマンド文字列
        StringBuilder builder = new StringBuilder();

        //呼び出しもとのコンテキスト
        MainActivity main = (MainActivity) context;

        try {
            //コマンド文字列を作成
            builder.append("CMD=EVENT&CMDVER=100&APPVER=");
            builder.append(main.getAppVersion());
            builder.append("&MOBILETYPE=1&ACCOUNT=");
            // Account and staff values are URL-encoded as UTF-8 form data, so a space becomes "+";
            // PHONE is appended as is.
            builder.append(GetURLEncode(main.getTruckNumber()));
            builder.append("&CAR=").append(GetURLEncode(main.getStaffNumber()));
            builder.append("&PHONE=").append(AppCommon.PhoneNumber);

            //NMEAの設定
            NmeaMessage nmea = main.getNmeaMessage();

            builder.append("&FIXMODE=").append(nmea.Status);
            builder.append("&LAT=");
            // Double.equals, unlike ==, matches NaN, so an unknown value leaves its field empty:
            // NaN latitude with longitude 120.6 gives "&LAT=&LON=120.6".
            if (!nmea.Lat.equals(Double.NaN)) builder.append(nmea.Lat);
            builder.append("&LON=");
            if (!nmea.Lng.equals(Double.NaN)) builder.append(nmea.Lng);
            builder.append("&SPEED=");
            if (!nmea.Speed.equals(Double.NaN)) builder.append(nmea.Speed);
            builder.append("&COURSE=");
            if (!nmea.Course.equals(Double.NaN)) builder.append(nmea.Course);

            //運行動作状態を追加
            builder.append("&EVENT_CODE=").append(eventcode);

            //DEPARTURE=出発地 ARRIVAL=到着地 CARGO_KIND=品種
            //空欄で送信
            builder.append("&DEPARTURE=");
            builder.append("&ARRIVAL=");
            builder.append("&CARGO_KIND=");
            // The three trip fields go out empty, which keeps the key order fixed, and DATETIME is
            // filled below.
            builder.append("&DATETIME=");

            //GPSのデータを送信している。
            eventDate = nmea.DateTime;
            Log.d(AppCommon.Tag, "CommandEvent " + DateTimeFormat.forPattern(eventDate, "yyyy/MM/dd HH:mm:ss"));

            // DATETIME comes from the GPS time in the NmeaMessage rather than the device clock,
            // and eventDate keeps the same Date for getDate.
            builder.append(DateTimeFormat.forPattern(eventDate, "yyyyMMddHHmmss"));

            //送信コマンドを送信,結果を受け取り
            return HttpThread.SendData(builder.toString());

        }catch(Exception ex){
            // eventDate is set before sending, so after a failed send it may already hold the new
            // time.
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

        //例外時
        return "";
    }


    /**
     * 文字列をURLエンコード
     * @param value エンコードを行う文字列
     * @return エンコード後の文字列
     */
    private static String GetURLEncode(String value){
        try{
            //UTF-8でエンコード
            return URLEncoder.encode(value, "UTF-8");
        }catch(Exception ex){
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
        // A failed encoding yields an empty value instead of stopping the command.
        return "";
    }

    /**
     * 送信せずにイベントのコマンド文字列を作成
     * @param eventcode 運行動作状態を指定
     * @return コマンド文字列
     */
    public String getRequest(int eventcode){
        //コマンド文字列
        StringBuilder builder = new StringBuilder();

        //呼び出しもとのコンテキスト
        MainActivity main = (MainActivity) context;

        // Builds the same string as send, without the network call, so both must change together.
        // This also updates eventDate.
        try {
            //コマンド文字列を作成
            builder.append("CMD=EVENT&CMDVER=100&APPVER=");
            builder.append(main.getAppVersion());
            builder.append("&MOBILETYPE=1&ACCOUNT=");
            builder.append(GetURLEncode(main.getTruckNumber()));
            builder.append("&CAR=").append(GetURLEncode(main.getStaffNumber()));
            builder.append("&PHONE=").append(AppCommon.PhoneNumber);

            //NMEAの設定
            NmeaMessage nmea = main.getNmeaMessage();

            builder.append("&FIXMODE=").append(nmea.Status);
            builder.append("&LAT=");
            // NaN values leave the field empty, exactly as in send.
            if (!nmea.Lat.equals(Double.NaN)) builder.append(nmea.Lat);
            builder.append("&LON=");
            if (!nmea.Lng.equals(Double.NaN)) builder.append(nmea.Lng);
            builder.append("&SPEED=");
            if (!nmea.Speed.equals(Double.NaN)) builder.append(nmea.Speed);
            builder.append("&COURSE=");
            if (!nmea.Course.equals(Double.NaN)) builder.append(nmea.Course);

            //運行動作状態を追加
            builder.append("&EVENT_CODE=").append(eventcode);

            //DEPARTURE=出発地 ARRIVAL=到着地 CARGO_KIND=品種
            //空欄で送信
            builder.append("&DEPARTURE=");
            builder.append("&ARRIVAL=");
            builder.append("&CARGO_KIND=");
            builder.append("&DATETIME=");

            //GPSのデータを送信している。
            eventDate = nmea.DateTime;
            Log.d(AppCommon.Tag, "CommandEvent " + DateTimeFormat.forPattern(eventDate, "yyyy/MM/dd HH:mm:ss"));

            builder.append(DateTimeFormat.forPattern(eventDate, "yyyyMMddHHmmss"));

            //送信コマンド
            return builder.toString();

        }catch(Exception ex){
            // As in send, a failure anywhere returns an empty string.
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

        //例外時
        return "";
    }
}

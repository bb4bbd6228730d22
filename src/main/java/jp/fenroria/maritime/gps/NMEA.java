/*
 * Decodes NMEA 0183 text sentences from a GPS receiver into a shared NmeaMessage. parse first
 * drops text that does not start with "$" or whose last two hex digits match neither an XOR nor an
 * additive checksum. It then takes the sentence type from the text after the third character,
 * splits the fields and hands them to the inner parser registered for that type. Each inner parser
 * writes only the fields its sentence carries, so one NmeaMessage builds up a fix across several
 * sentences: GGA gives time of day, position, altitude, fix quality and DOP, ZDA the calendar
 * date, VTG course and speed, GSA HDOP and GSV the satellites in view. The usedSatellite field is
 * the only state kept between calls, and it decides whether GGA or GNS owns the used-satellite
 * count.
 */
package jp.fenroria.maritime.gps;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import jp.fenroria.maritime.AppCommon;

/**
 * NMEAはテキストデータ
 * チェックサム計算
 * 　チェックサムは16進数で表す
 * 　2つの計算方法があるので両方をチェックする
 * 　1.XOR演算
 * 　　一つの合計値を計算しながら$と*に囲まれている文字全てとのXOR演算
 * 　2.加数
 * 　　一つの合計値を計算しながら$と*に囲まれている文字全ての合計の下位8ビットを抽出(合計値は0x00～0xffとする)
 */
@SuppressWarnings("WeakerAccess")
public class NMEA {
    //捕捉衛星数を設定したセンテンス(0:なし,1:GGA,2:GNS)
    private int usedSatellite = 0;

    /**
     * 緯度文字列を度分からDecimalDegreesに変換
     * @param value  "4916.42108"
     * @param hemitype    "N"
     * @return 49.273685
     */
    private static double Latitude2Decimal(String value, String hemitype){
        //分を度に変換
        double latitude = (Double.parseDouble(value.substring(2)) / 60);
        //全体
        latitude += Double.parseDouble(value.substring(0,2));

        //南半球はマイナス
        if(hemitype.startsWith("S")){
            // Only a field starting with "S" flips the sign; "N", empty or any other text leaves
            // the value positive.
            latitude = -latitude;
        }

        // The first two characters are degrees and the rest is minutes, so "4916.42108" gives
        // 16.42108 / 60 = 0.273685, plus 49; an empty or short value throws, and the calling
        // parser's catch ends that sentence.
        return latitude;
    }

    /**
     * 経度文字列を度分からDecimalDegreesに変換
     * @param value  12037.40816
     * @param hemitype    E
     * @return 120.623469
     */
    private static double Longitude2Decimal(String value, String hemitype){
        //分を度に変換
        double longitude = (Double.parseDouble(value.substring(3)) / 60);
        //全体
        longitude += Double.parseDouble(value.substring(0,3));

        //西半球はマイナス
        if(hemitype.startsWith("W")){
            // Only a field starting with "W" flips the sign.
            longitude = -longitude;
        }

        // Longitude uses three degree digits because it reaches 180: "12037.40816" gives 37.40816
        // / 60 = 0.623469, plus 120.
        return longitude;
    }

    /**
     * 文字列を分解してNmeaMessageに設定
     * @param strData    "$GPGSA,A,3,7,8,17,20,21,26,19,,,,,,1.8,1.3,1.3*39"
     * @param result    受信情報
     */
    public void parse(String strData, NmeaMessage result){
        //必須ではないけど、先頭が$始まり
        //おかしな文字列を除外
        if(!strData.startsWith("$") || !sum(strData)){
            // Rejected text leaves result untouched; because sum reads the last two characters as
            // the checksum, a trailing CR or LF must already be stripped or the sentence fails.
            return;
        }

        //文字列とパーサーのマップを作成
        Map<String, SentenceParser> parserMap = new HashMap<>();
        // The map is rebuilt on every call; the parsers keep no fields of their own and share only
        // the outer usedSatellite.
        parserMap.put("GGA", new NMEAGGA());
        parserMap.put("GNS", new NMEAGNS());
        parserMap.put("VTG", new NMEAVTG());
        parserMap.put("ZDA", new NMEAZDA());
        parserMap.put("GSA", new NMEAGSA());
        parserMap.put("GSV", new NMEAGSV());
        parserMap.put("BP", new NMEABP());
        parserMap.put("AQ", new NMEAAQ());
        parserMap.put("DT", new NMEADT());
        parserMap.put("AVC", new NMEAAVC());

        //文字列からパーサーを呼び分け
        String key = strData.substring(3).replace("*", ",").split(",", -1)[0];
        // For "$GPGSA,A,3,..." the key is "GSA"; turning "*" into a separator makes the checksum
        // the last array element instead of being glued to the final field, and limit -1 keeps
        // trailing empty fields, so field indices stay fixed when optional values are blank;
        // data[0] keeps "$" plus talker and type.
        String[] data = strData.replace("*", ",").split(",", -1);
        if(parserMap.containsKey(key)){
            // Sentence types without an entry are dropped without touching result.
            Objects.requireNonNull(parserMap.get(key)).parse(data, result);
        }
    }

    /**
     * $XXXXXといった文字列を伴う文字列のチェックサムの正否
     * $と*の間のチェックサムの正否を判定する
     * @param sentence  チェックをしたい文字列
     * @return 正否
     */
    @SuppressWarnings("SameParameterValue")
    @SuppressLint("DefaultLocale")
    private boolean sum(String sentence){
        try {
            //文字列長さ
            int length = sentence.length();

            //短すぎない<-$*CheckSum
            if (length < 3) {
                // Three characters is the minimum for "*" plus two hex digits.
                return false;
            }

            //最後のチェックサム
            String checkSum = sentence.substring((length - 2), length);

            //2種類のチェックサムを計算
            //XORは*を除いた文字列、加数は*まで含めた文字列で計算する
            int xor = sumXOR(sentence.substring(0, (length - 3)));
            // Both helpers stop at the first "*", CR or LF, so with a normal "*hh" ending the two
            // substrings cover the same characters.
            int sum = sumPlus(sentence.substring(0, (length - 2)));
            // Upper or lower hex is accepted, e.g. "39" gives 57; either sum matching is enough,
            // and non-hex text throws so the catch returns false.
            int check = Integer.parseInt(checkSum, 16);

            //一致不一致のチェック
            return (xor == check || sum == check);
        }catch(Exception ex){
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * XORの計算
     * @param data    計算対象の文字列
     * @return XORの答え
     */
    private int sumXOR(String data){
        //文字列を配列へ
        byte[] array = data.getBytes();

        if(array == null){
            return -1;
        }

        // With ASCII input the byte result stays within 0x00 to 0x7f.
        byte result = 0x00;

        //１文字ずつ計算
        for (byte aByte : array) {
            // Each "$" restarts the value, so only text after the last "$" counts; e.g. "$GP"
            // gives 0x47 ^ 0x50 = 0x17.
            if (aByte == 0x24) {//$なのでリセット
                result = 0x00;
            } else if (aByte != 0x2a && aByte != 0x0d && aByte != 0x0a) {
                result = (byte) (result ^ aByte);
            } else {//*または改行の場合は抜ける。チェックサムは計算させない。
                break;
            }
        }

        return result;
    }

    /**
     *　加数
     * @param data    計算対象の文字列
     * @return 加数の答え
     */
    private int sumPlus(String data){
        //文字列を配列へ
        byte[] array = data.getBytes();

        if(array == null){
            return -1;
        }

        // An int accumulator holds the full total; only its low eight bits are returned.
        int result = 0x00;

        //１文字ずつ計算
        for (byte aByte : array) {
            if (aByte == 0x24) {//$なのでリセット
                result = 0x00;
                continue;
            } else if (aByte == 0x2a) {//*なので抜ける。チェックサムは計算させない。
                break;
            }
            if (aByte == 0x0d || aByte == 0x0a) {//改行の場合
                break;
            }

            // E.g. "$AB" sums 0x41 + 0x42 = 0x83, and a total of 0x1A3 would be returned as 0xA3.
            result += aByte;
        }

        //下位8ビットを返す
        return result & 0xff;
    }

    /**
     * Implementations receive the comma-split fields, with data[0] as "$" plus talker and type and
     * the checksum digits last, and write what they decode into message.
     */
    interface SentenceParser{
        void parse(String[] data, NmeaMessage message);
    }

    /**
     * One try wraps every field, so the first bad field ends the sentence and the values after it
     * keep their previous contents.
     */
    private class NMEAGGA implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SS");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfsimple = new SimpleDateFormat("HHmmss");
            // Both formatters parse in UTC, so a parsed result is that time of day on the epoch
            // day.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdfsimple.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                //時刻ない
                if (data.length == 0 || data[1].isEmpty()) {
                    // An empty time field leaves every GGA value in message unchanged.
                    return;
                }

                Date date;

                //小数点有る無しで変更(小数部はミリ秒の3桁に揃える)
                if (data[1].length() == 6) {
                    date = sdfsimple.parse(data[1]);
                } else {
                    // A fractional time is padded and cut to three decimals so "SS" reads
                    // milliseconds: "123519.5" and "123519.50" both become "123519.500", which is
                    // 500 ms.
                    date = sdf.parse((data[1] + "00").substring(0, 10));
                }

                // cl holds the received time of day, clNew starts from the stored timestamp and is
                // shifted field by field, and cl1970 is only the reference for a date not set yet;
                // message.DateTime must already hold a Date.
                Calendar cl1970 = Calendar.getInstance();
                Calendar cl = Calendar.getInstance();
                Calendar clNew = Calendar.getInstance();

                cl1970.setTimeZone(TimeZone.getTimeZone("UTC"));
                cl1970.setTime(new Date(0));
                cl.setTimeZone(TimeZone.getTimeZone("UTC"));
                cl.setTime(date);
                clNew.setTimeZone(TimeZone.getTimeZone("UTC"));
                clNew.setTime(message.DateTime);

                //年月日が1970/1/1(未設定)の場合は、今の日付に設定する
                if (clNew.get(Calendar.YEAR) == cl1970.get(Calendar.YEAR) &&
                        clNew.get(Calendar.MONTH) == cl1970.get(Calendar.MONTH) &&
                        clNew.get(Calendar.DAY_OF_MONTH) == cl1970.get(Calendar.DAY_OF_MONTH)){

                    // Without a date from ZDA, the device clock's UTC date is used.
                    Calendar clNow = Calendar.getInstance();
                    clNow.setTimeZone(TimeZone.getTimeZone("UTC"));
                    clNew.add(Calendar.YEAR, (clNow.get(Calendar.YEAR) - clNew.get(Calendar.YEAR)));
                    clNew.add(Calendar.MONTH, (clNow.get(Calendar.MONTH) - clNew.get(Calendar.MONTH)));
                    clNew.add(Calendar.DAY_OF_MONTH, (clNow.get(Calendar.DAY_OF_MONTH) - clNew.get(Calendar.DAY_OF_MONTH)));
                }else{
                    //clの時刻を秒に換算
                    double cltmp1mSec = (cl.get(Calendar.HOUR_OF_DAY) * 3600) + (cl.get(Calendar.MINUTE) * 60) + (cl.get(Calendar.SECOND)) + (cl.get(Calendar.MILLISECOND) * 0.001);
                    //clNewの時刻を秒に換算
                    double clNewtmp1mSec = (clNew.get(Calendar.HOUR_OF_DAY) * 3600) + (clNew.get(Calendar.MINUTE) * 60) + (clNew.get(Calendar.SECOND)) + (clNew.get(Calendar.MILLISECOND) * 0.001);

                    //受信時刻が前回の時刻より前なら日付が変わったので一日追加
                    if (cltmp1mSec < clNewtmp1mSec) {
                        // Midnight rollover: a stored 23:59:59.000 is 86399 s, a received 000001
                        // is 1 s, and 1 < 86399 moves the date on one day before the time is
                        // replaced.
                        clNew.add(Calendar.DATE, 1);
                    }
                }

                //時刻を受信した時刻に合わせる
                clNew.add(Calendar.HOUR_OF_DAY, (cl.get(Calendar.HOUR_OF_DAY) - clNew.get(Calendar.HOUR_OF_DAY)));
                clNew.add(Calendar.MINUTE, (cl.get(Calendar.MINUTE) - clNew.get(Calendar.MINUTE)));
                clNew.add(Calendar.SECOND, (cl.get(Calendar.SECOND) - clNew.get(Calendar.SECOND)));
                clNew.add(Calendar.MILLISECOND, (cl.get(Calendar.MILLISECOND) - clNew.get(Calendar.MILLISECOND)));

                //時刻のデータ
                message.DateTime = clNew.getTime();
                //緯度
                message.Lat = Latitude2Decimal(data[2], data[3]);
                //経度
                message.Lng = Longitude2Decimal(data[4], data[5]);

                //高度
                if (!data[9].isEmpty() & !data[11].isEmpty()) {
                    // Altitude is written only when fields 9 and 11 are both present, as their
                    // sum.
                    message.Ellipse = Double.parseDouble(data[9]) + Double.parseDouble(data[11]);
                }

                //フィックスデータ
                switch (Integer.parseInt(data[6])) {
                    // GGA quality codes map to Status as 1 to 2, 2 to 3, 3 and 4 to 5, 5 to 4, and
                    // 0 or any other code to 1; an empty field throws instead and ends the parse
                    // before the satellite count, HDOP, Age and BaseID.
                    case 1:
                        message.Status = 2;
                        break;
                    case 2:
                        message.Status = 3;
                        break;
                    case 3:
                    case 4:
                        message.Status = 5;
                        break;
                    case 5:
                        message.Status = 4;
                        break;
                    default:
                        message.Status = 1;
                        break;
                }

                //捕捉衛星数
                if (!data[7].isEmpty() && usedSatellite <= 1) {
                    // GGA writes the count only until a GNS sentence has set usedSatellite to 2;
                    // nothing in this class lowers it again, so from then on only GNS supplies it.
                    message.UsedSatellite = Integer.parseInt(data[7]);
                    usedSatellite = 1;
                }

                //DOP
                if (!data[8].isEmpty()) {
                    // GSA writes HDOP too; whichever sentence arrives last wins.
                    message.HDOP = Double.parseDouble(data[8]);
                }

                //ディファレンシャル補正有効時間
                if (!data[13].isEmpty()) {
                    // A blank field leaves the previous value in place.
                    message.Age = Double.parseDouble(data[13]);
                }

                //使用局ＩＤ
                if (!data[14].isEmpty()) {
                    // Because "*" was split off in parse, data[14] holds only the station ID,
                    // without the checksum.
                    message.BaseID = Integer.parseInt(data[14]);
                }
            }catch(Exception ex){
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    private class NMEAGNS implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
            try {
                //捕捉衛星数
                if (!data[7].isEmpty()) {
                    message.UsedSatellite = Integer.parseInt(data[7]);
                    // Setting 2 makes GNS the owner of the used-satellite count, so later GGA
                    // sentences stop overwriting it.
                    usedSatellite = 2;
                }
            }catch(Exception ex){
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    private class NMEAVTG implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
            try {
                //方位
                if (!data[1].isEmpty()) {
                    // Field 1 is the true course in degrees.
                    message.Course = Double.parseDouble(data[1]);
                }

                //速度
                if (!data[7].isEmpty()) {
                    // Field 7 is the speed in km/h, the value before the "K" unit field.
                    message.Speed = Double.parseDouble(data[7]);
                }
            }catch(Exception ex){
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    private class NMEAZDA implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
            try {
                //年値
                int year = Integer.parseInt(data[4]);
                //月値
                int month = Integer.parseInt(data[3]);
                //日値
                int day = Integer.parseInt(data[2]);

                // Only the date comes from ZDA and the time of day already in message.DateTime is
                // kept; an empty or non-numeric field throws before any change, leaving DateTime
                // as it was.
                Calendar cl = Calendar.getInstance();
                cl.setTimeZone(TimeZone.getTimeZone("UTC"));

                //まずはGPSのデータを入れる
                cl.setTime(message.DateTime);

                //年月日を受信した値に合わせる
                cl.add(Calendar.YEAR, year - cl.get(Calendar.YEAR));
                // Calendar months count from 0, so a received month 7 becomes 6.
                cl.add(Calendar.MONTH, month - 1 - cl.get(Calendar.MONTH));
                cl.add(Calendar.DAY_OF_MONTH, day - cl.get(Calendar.DAY_OF_MONTH));

                message.DateTime = cl.getTime();

            }catch(Exception ex){
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    private class NMEAGSA implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
            try {
                //DOP
                if (!data[16].isEmpty()) {
                    // Field 16 follows the mode, fix type, twelve satellite slots and PDOP; in
                    // "...,,,1.8,1.3,1.3*39" it reads 1.3.
                    message.HDOP = Double.parseDouble(data[16]);
                }
            }catch(Exception ex){
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    private class NMEAGSV implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
            if (data.length != 21 && data.length != 22 && data.length != 17 && data.length != 18 && data.length != 13 && data.length != 14 && data.length != 9 && data.length != 10) {
                // Four header fields, four per satellite and the checksum element give 9, 13, 17
                // or 21 elements for one to four satellites, and one extra element is also
                // accepted; other lengths are ignored.
                return;
            }

            try {
                int datacnt = 0;

                if (data.length == 21 || data.length == 22) {//スペース分一つ増えてる可能性有り
                    datacnt = 4;
                } else if (data.length == 17 || data.length == 18) {//スペース分一つ増えてる可能性有り
                    datacnt = 3;
                } else if (data.length == 13 || data.length == 14) {//スペース分一つ増えてる可能性有り
                    datacnt = 2;
                } else if (data.length == 9 || data.length == 10) {//スペース分一つ増えてる可能性有り
                    datacnt = 1;
                }

                if (Integer.parseInt(data[2]) == 1) {
                    // Only "$GPGSV" clears the table and resets the view count; a first message
                    // from any other talker adds its count on top.
                    if ("$GPGSV" .equals(data[0])) {
                        //全部-1に
                        for (int cnt = 0, len = message.SatelliteNo.length; cnt < len; cnt++) {
                            // -1 marks a free slot.
                            message.SatelliteNo[cnt] = -1;
                        }

                        message.ViewSatellite = Integer.parseInt(data[3]);
                    } else {
                        message.ViewSatellite = message.ViewSatellite + Integer.parseInt(data[3]);
                    }
                }

                int cnt3 = 0;
                //-1が設定されている配列番号を見つけてそのデータを置き換える
                for (int len = message.SatelliteNo.length; cnt3 < len; cnt3++) {
                    // The write position is the first slot still -1, so later messages of a cycle
                    // continue after the first; e.g. after message 1 fills slots 0 to 3, message 2
                    // starts at 4.
                    if (message.SatelliteNo[cnt3] == -1) {
                        break;
                    }
                }
                //見つからない場合は先頭から
                if (cnt3 >= message.SatelliteNo.length) {
                    // With no free slot, writing wraps to slot 0 and overwrites older entries.
                    cnt3 = 0;
                }

                //センテンス中の衛星分ループ
                for (int cnt2 = 0; cnt2 < datacnt; cnt2++) {
                    //衛星番号がない、配列を超えた場合は飛ばす
                    if (data[(cnt2 * 4) + 4].isEmpty() || cnt3 >= message.SatelliteNo.length) {
                        // Skipped groups do not advance the slot index.
                        continue;
                    }

                    //衛星の各値に抜けがないかも確認する
                    if (!data[(cnt2 * 4) + 4].isEmpty() &&
                            !data[(cnt2 * 4) + 5].isEmpty() &&
                            !data[(cnt2 * 4) + 6].isEmpty() &&
                            !data[(cnt2 * 4) + 7].isEmpty()) {

                        //値を設定
                        message.SatelliteNo[cnt3] = Integer.parseInt(data[(cnt2 * 4) + 4]);//番号
                        message.SatelliteElevation[cnt3] = Integer.parseInt(data[(cnt2 * 4) + 5]);//仰角
                        message.SatelliteAzimuth[cnt3] = Integer.parseInt(data[(cnt2 * 4) + 6]);//方位角
                        message.SatelliteSNR[cnt3] = Integer.parseInt(data[(cnt2 * 4) + 7]);//信号強度
                    }
                    // A group with a blank elevation, azimuth or SNR still uses up a slot but
                    // leaves its old contents, e.g. -1 after a reset.
                    cnt3++;
                }
            }catch(Exception ex){
                // A failure mid-sentence keeps the satellites already written.
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    private class NMEABP implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
        }
    }

    private class NMEAAQ implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
        }
    }

    private class NMEADT implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
        }
    }

    private class NMEAAVC implements SentenceParser{
        public void parse(String[] data, NmeaMessage message){
        }
    }
}

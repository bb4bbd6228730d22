/*
 * Turns NMEA 0183 text sentences from up to two receiver ports into values in a shared MessageData
 * object. parse checks the sentence's two-hex-digit checksum, picks a handler by the three letters
 * after the talker ID (GGA, GNS, VTG, ZDA, GSA, GSV) and passes it the comma-split fields. Each
 * handler writes into NMEAData's arrays at index port. GGA supplies the time of day and ZDA the
 * calendar date of DateTime[port], and GSV uses that clock to age out satellites. The only state
 * kept here is m_UsedSate, which lets a GNS satellite count take precedence over the GGA one.
 */
package jp.fenroria.maritime;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NMEA {

    /**
     * Per-port record of which sentence last supplied the used-satellite count: 0 none yet, 1 GGA,
     * 2 GNS. Once GNS has written 2, GGA stops overwriting UsedSate for that port until init()
     * resets it. Only indices 0 and 1 exist.
     */
    private int[] m_UsedSate = { 0, 0 };

    /**
     * Clears both precedence flags, so the next GGA on either port may again set the
     * used-satellite count.
     */
    public void init() {
        m_UsedSate[0] = 0;
        m_UsedSate[1] = 0;
    }

    // 緯度変換
    // format: ddmm.mmmm
    static double Latitude2Decimal(String Cord,String NS) {
        double dCord;
        double degree;
        double minutes;
        double dnum;

        // Everything after the two degree digits is minutes, divided by 60 to give a fraction of a
        // degree. For example, "3539.1234" gives 39.1234 / 60 = 0.652057, plus 35 is 35.652057.
        // Malformed input throws, and the GGA handler catches it.
        degree = Double.parseDouble(Cord.substring(2));
        minutes = degree / 60;
        degree = Double.parseDouble(Cord.substring(0,2));
        dCord = degree + minutes;
        // Any hemisphere string starting with "S" gives a negative value; anything else, including
        // "N", stays positive.
        if (NS.startsWith("S")) {
            dnum = 0.0 - dCord;
        } else {
            dnum = dCord;
        }
        return dnum;
    }

    // 経度変換
    // format: dddmm.mmmm
    static double Longitude2Decimal(String Cord,String EW) {
        double dCord;
        double degree;
        double minutes;
        double dnum;

        // Same as latitude but with three degree digits: "13945.6789" gives 139 + 45.6789 / 60 =
        // 139.761315, negated when the hemisphere starts with "W".
        degree = Double.parseDouble(Cord.substring(3));
        minutes = degree / 60;
        degree = Double.parseDouble(Cord.substring(0,3));
        dCord = degree + minutes;
        if (EW.startsWith("W")) {
            dnum = 0.0 - dCord;
        } else {
            dnum = dCord;
        }
        return dnum;
    }

    /**
     * Returns the same NMEAData it was given, updated in place. Sentences that do not start with
     * '$', fail the checksum or have an unhandled type leave it untouched. strData must end
     * exactly at the checksum digits; with a trailing CR/LF the checksum test fails.
     */
    public MessageData parse(String strData, MessageData NMEAData, int port){
        // NMEA文ここから*****************************
        if (strData.startsWith("$")) {
            if (isChecksum(strData)) {//チェック合格
                // The handler table is rebuilt on every call; the handlers keep no state of their
                // own, only the outer m_UsedSate.
                Map<String, SentenceParser> Mes = new HashMap<String, SentenceParser>();

                Mes.put("GGA", new NMEAGGA());
                Mes.put("GNS", new NMEAGNS());
                Mes.put("VTG", new NMEAVTG());
                Mes.put("ZDA", new NMEAZDA());
                Mes.put("GSA", new NMEAGSA());
                Mes.put("GSV", new NMEAGSV());


                // Dropping "$" and the two-letter talker ID makes field[0] the sentence type, so
                // "$GPGGA,..." and "$GNGGA,..." both map to "GGA". Replacing '*' with ',' turns
                // the checksum into one more last element. The -1 limit keeps empty trailing
                // fields, so positional indexes stay stable.
                String[] field = strData.substring(3).replace("*", ",").split(",", -1);
                // Handlers get this full split instead, where index 0 is "$GPGGA" and index n is
                // NMEA field n.
                String[] str = strData.replace("*", ",").split(",", -1);
                if (Mes.containsKey(field[0])) {
                    Mes.get(field[0]).parse(str, NMEAData, port);
                }
            }
        }
        return NMEAData;
    }

    /**
     * Accepts the sentence when its last two characters, read as hex, match either the standard
     * XOR checksum or an 8-bit additive sum. The character before them is taken to be '*'. It is
     * cut off for the XOR input but passed to the additive one, whose loop stops there anyway. A
     * sentence shorter than three characters, or non-hex digits that throw inside the try, end in
     * false.
     */
    private boolean isChecksum(String snt) {
        boolean result = false;
        try {
            int sntLen = snt.length();
            if (sntLen < 3) {
                return false;
            }
            String getSum = snt.substring(sntLen-2, sntLen);                          //チェックサム値('*'以降)を取得
            int chkSum = calcXORChecksum(snt.substring(0, sntLen - 3));// 直接チェックサム値を計算 ------- ①
            int cvcSum = calcPlusChecksum(snt.substring(0, sntLen - 2));// 直接チェックサム値を計算（'*'） ------- ②

            int sum = Integer.parseInt(getSum, 16);                // チェックサム値(文字列→数値)
            if((chkSum == sum)||(cvcSum == sum)){
                result = true;
            } else {
                Log.e("▲SUMError▲", "[" + snt + "]");
                Log.e("▲SUM▲", String.format("SUM=%d Calc=%d", sum, chkSum));
                Log.e("▲CCVSUM▲", String.format("SUM=%d Calc=%d", sum, cvcSum));
            }
        } catch (Exception e){
            Log.e("isChecksum", e.getMessage());
        }
        return result;
    }

    /**
     * XOR of every byte after the last '$' up to the first '*', CR or LF. For "$AB*" that is 0x41
     * ^ 0x42 = 0x03. Bytes come from the platform default charset.
     */
    public int calcXORChecksum(String snt) {

        byte[] sntArray = snt.getBytes();                   //バイト配列へ
        if (sntArray == null) {
            return -1;                                      //エラーチェック
        }

        // ↓計算（'$'の次から'*'の前まで）
        int sum = 0x00;
        for (int idx =0 ; idx < sntArray.length; idx++) {
            if (sntArray[idx]=='$') {
                sum = 0;
            } else if (sntArray[idx]=='*') {
                break;
            } else if(sntArray[idx]=='\r' || sntArray[idx]=='\n' ){
                break;
            } else {
                sum = sum ^ sntArray[idx];
            }
        }
        return sum;
    }

    /**
     * Unlike the XOR sum, this one also counts the '$' byte: a '$' resets the sum and then falls
     * through to the second test, where it is added. For "$AB*" the sum is 0x24 + 0x41 + 0x42 =
     * 0xA7. Only the low byte is returned, so the result fits two hex digits.
     */
    public int calcPlusChecksum(String snt) {

        byte[] sntArray = snt.getBytes();                   //バイト配列へ
        if (sntArray == null) {
            return -1;                                      //エラーチェック
        }

        // ↓計算（'$'から'*'の前まで）
        int sum = 0x00;
        for (int idx =0 ; idx < sntArray.length; idx++) {
            if (sntArray[idx]=='$') {
                sum = 0;
            } else if (sntArray[idx]=='*') {
                break;
            }
            if(sntArray[idx]=='\r' || sntArray[idx]=='\n' ){
                break;
            } else {
                sum += sntArray[idx];
            }
        }
        return (sum & 0xFF);    // 下位バイトのみ取り出し（0xff）
    }

    /**
     * One handler per sentence type. field is the full split sentence, and the handler writes into
     * NMEAData's arrays at index port; parse ignores the returned value.
     */
    interface SentenceParser{
        boolean parse(String[] field, MessageData NMEAData, int port);
    }

    // NMEA-0183 GGAセンテンス
    // $--GGA,hhmmss.SS,ddmm.mmmm,a,dddmm.mmmm,a,x,xx,x.x,x.x,M,x.x,M,x.x,xxxx*hh
    //
    // <1>世界標準時（国際協定時刻）
    // <2>緯度
    // <3>緯度の方位
    // <4>経度
    // <5>経度の方位
    // <6>GPS定位の状態コード
    // <7>使用衛星数
    // <8>HDOP
    // <9>海面からのアンテナの高さ
    // <10>Ｍ固定
    // <11>ジオイド高
    // <12>Ｍ固定
    // <13>差動データの有効な時、最後の取得から時間からの経過時間、有効でない時空フィールド
    // <14>使用している補正局のＩＤ
    class NMEAGGA implements SentenceParser {
        /**
         * Fills time, position, ellipsoidal height, fix status, used-satellite count, HDOP,
         * correction age and base ID for one port. Returns false only when the time field is
         * empty. Every other outcome returns true, including a caught exception, which leaves
         * Status[port] at 1.
         */
        public boolean parse(String[] field, MessageData NMEAData, int port) {

            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SS");   //SimpleDateFormatクラスのインスタンスを生成
            SimpleDateFormat sdfe = new SimpleDateFormat("HHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdfe.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date gpstime;
                if (field[1].isEmpty()) {
                    NMEAData.Status[port] = 1;      // invalid
                    return false;
                }
                // Six characters means whole seconds. Anything longer goes through the fractional
                // pattern, the fraction padded to milliseconds first (".5" is 500 ms, not 5).
                if (field[1].length() == 6) {
                    gpstime = sdfe.parse(field[1]);
                } else {
                    // A seven-character time such as "123519." pads to only nine characters, so
                    // substring throws and the catch marks the fix invalid.
                    gpstime = sdf.parse((field[1] + "00").substring(0, 10));
                }

                // cal_o is the epoch, 1970-01-01 UTC, and marks a DateTime whose date was never
                // set. cal_t holds the GGA time of day and cal_d the stored date and time. All
                // three are UTC, so no zone or daylight shift moves the fields.
                Calendar cal_o = Calendar.getInstance();
                Calendar cal_t = Calendar.getInstance();
                Calendar cal_d = Calendar.getInstance();
                cal_o.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal_o.setTime(new Date(0));
                cal_t.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal_t.setTime(gpstime);
                cal_d.setTimeZone(TimeZone.getTimeZone("UTC"));
                // DateTime[port] must already hold a Date; setTime(null) throws and the catch
                // marks the fix invalid.
                cal_d.setTime(NMEAData.DateTime[port]);
                // Any date other than the epoch day counts as known. With a stored 23:59:59.00 and
                // a GGA time of 000000.00, 0 < 86399 seconds, so the date moves forward one day
                // before the time is replaced.
                if ((cal_d.get(Calendar.YEAR) != cal_o.get(Calendar.YEAR))
                 || (cal_d.get(Calendar.MONTH) != cal_o.get(Calendar.MONTH))
                 || (cal_d.get(Calendar.DATE) != cal_o.get(Calendar.DATE))) {
                    // 時刻が前回より戻っていれば日付を進める
                    if((cal_t.get(Calendar.HOUR_OF_DAY)*3600.0+cal_t.get(Calendar.MINUTE)*60.0+cal_t.get(Calendar.SECOND)+cal_t.get(Calendar.MILLISECOND)*0.001)
                            <(cal_d.get(Calendar.HOUR_OF_DAY)*3600.0+cal_d.get(Calendar.MINUTE)*60.0+cal_d.get(Calendar.SECOND)+cal_d.get(Calendar.MILLISECOND)*0.001)) {
                        cal_d.add(Calendar.DATE, 1);
                    }
                } else {
                    // 日付が未設定なら現在の日付を使う
                    Calendar cal_n = Calendar.getInstance();
                    cal_n.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Still on the epoch day, so the device clock's current UTC date is used
                    // instead. Adding each field's difference keeps cal_d's time of day as it was.
                    cal_d.add(Calendar.YEAR, (cal_n.get(Calendar.YEAR) - cal_d.get(Calendar.YEAR)));
                    cal_d.add(Calendar.MONTH, (cal_n.get(Calendar.MONTH) - cal_d.get(Calendar.MONTH)));
                    cal_d.add(Calendar.DATE, (cal_n.get(Calendar.DATE) - cal_d.get(Calendar.DATE)));
                }
                // Replaces the time of day with the GGA time by adding each field's difference;
                // every difference stays within that field's range, so the date set above does not
                // change.
                cal_d.add(Calendar.HOUR_OF_DAY, (cal_t.get(Calendar.HOUR_OF_DAY) - cal_d.get(Calendar.HOUR_OF_DAY)));
                cal_d.add(Calendar.MINUTE, (cal_t.get(Calendar.MINUTE) - cal_d.get(Calendar.MINUTE)));
                cal_d.add(Calendar.SECOND, (cal_t.get(Calendar.SECOND) - cal_d.get(Calendar.SECOND)));
                cal_d.add(Calendar.MILLISECOND, (cal_t.get(Calendar.MILLISECOND) - cal_d.get(Calendar.MILLISECOND)));

                // Stored before the position fields are parsed, so a later parse failure still
                // keeps the new time.
                NMEAData.DateTime[port] = cal_d.getTime();

                if ((!field[2].isEmpty()) && (!field[3].isEmpty())) {
                    NMEAData.Lat[port] = Latitude2Decimal(field[2], field[3]);
                } else {
                    NMEAData.Status[port] = 1;
                }

                if ((!field[4].isEmpty()) && (!field[5].isEmpty())) {
                    NMEAData.Lon[port] = Longitude2Decimal(field[4], field[5]);
                } else {
                    NMEAData.Status[port] = 1;
                }

                // The sum of antenna altitude (field 9) and geoid separation (field 11) is height
                // above the ellipsoid, e.g. 545.4 + 46.9 = 592.3. With only one of them present,
                // that one is stored alone.
                if ((!field[9].isEmpty()) && (!field[11].isEmpty())) {
                    NMEAData.Ellips[port] = Double.parseDouble(field[9]) + Double.parseDouble(field[11]);
                } else if (!field[9].isEmpty()) {
                    NMEAData.Ellips[port] = Double.parseDouble(field[9]);
                } else if (!field[11].isEmpty()) {
                    NMEAData.Ellips[port] = Double.parseDouble(field[11]);
                } else {
                    NMEAData.Status[port] = 1;
                }

                // Runs after the position and height checks and sets Status on every branch, so
                // its result replaces any 1 written above.
                if (!field[6].isEmpty()) {
                    // Maps GGA fix quality to the Status scale: 1 invalid, 2 single point, 3
                    // DGNSS, 4 RTK float, 5 RTK fixed. Quality 3 shares 5 with quality 4, and 0, 6
                    // and any unknown value count as invalid.
                    switch (Integer.parseInt(field[6])) {
                        case 0:
                        case 6:
                            NMEAData.Status[port] = 1;      // invalid
                            break;
                        case 1:             // 単独測位
                            NMEAData.Status[port] = 2;
                            break;
                        case 2:             // DGNSS
                            NMEAData.Status[port] = 3;
                            break;
                        case 3:
                        case 4:             // RTK FIX
                            NMEAData.Status[port] = 5;
                            break;
                        case 5:             // RTK FLOAT
                            NMEAData.Status[port] = 4;
                            break;
                        default:
                            NMEAData.Status[port] = 1;      // invalid
                            break;
                    }
                } else {
                    NMEAData.Status[port] = 1;      // invalid
                }

                if (!field[7].isEmpty()) {
                    // Skipped once a GNS sentence has set the flag to 2, so the GNS count wins for
                    // this port.
                    if (m_UsedSate[port] <= 1) {
                        NMEAData.UsedSate[port] = Integer.parseInt(field[7]);
                        m_UsedSate[port] = 1;
                    }
                } else {
                    // An empty count writes 0 whatever the flag holds.
                    NMEAData.UsedSate[port] = 0;
                }

                if (!field[8].isEmpty()) {
                    NMEAData.HDOP[port] = Double.parseDouble(field[8]);
                } else {
                    NMEAData.HDOP[port] = 0;
                }

                // An empty correction age or base ID becomes 0. A sentence too short to have field
                // 13 or 14 throws into the catch after the earlier values are already written.
                if (!field[13].isEmpty()) {
                    NMEAData.Age[port] = Double.parseDouble(field[13]);
                } else {
                    NMEAData.Age[port] = 0;
                }

                if (!field[14].isEmpty()) {
                    NMEAData.BaseID[port] = Integer.parseInt(field[14]);
                } else {
                    NMEAData.BaseID[port] = 0;
                }

            } catch (Exception e) {
                NMEAData.Status[port] = 1;      // invalid
                e.printStackTrace();
            }

            return true;
        }
    }

    // NMEA-0183 GNSセンテンス
    // <7>使用衛星数
    class NMEAGNS implements SentenceParser {
        /**
         * Field 7 of GNS is the used-satellite count. Writing it also sets the flag to 2, so GGA
         * stops overwriting it, and an empty field leaves both count and flag as they were.
         */
        public boolean parse(String[] field, MessageData NMEAData, int port) {

            try {
                if (!field[7].isEmpty()) {
                    NMEAData.UsedSate[port] = Integer.parseInt(field[7]);
                    m_UsedSate[port] = 2;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    // NMEA-0183 GPVTGセンテンス
    // $GPVTG,xxx.xx,T,xxv.vv,M,ssh.h,N,sss.s,K,P*hh(CR)(LF)
    // <1>北を０とする方位
    // <7>対地速度（km/h）
    class NMEAVTG implements SentenceParser {
        /**
         * Field 1 is true course in degrees and field 7 is speed in km/h. Empty fields keep the
         * previous values, and a non-numeric course throws before speed is read.
         */
        public boolean parse(String[] field, MessageData NMEAData, int port) {

            try {
                if (!field[1].isEmpty()) {
                    NMEAData.Course[port] = Double.parseDouble(field[1]);
                }

                if (!field[7].isEmpty()) {
                    NMEAData.Speed[port] = Double.parseDouble(field[7]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }
    // NMEA-0183 GPZDAセンテンス
    // $--ZDA,hhmmss.s,xx,xx,xxxx,xx,xxx*hh(CR)(LF)
    // $GPZDA,020703.00,23,07,2014,00,00*52(LF)
    //
    // <1>世界標準時　（国際協定時刻：UTC）
    // <2>日付　日（0１～３１）
    // <3>日付　月（0１～１２）
    // <4>日付　年（２０００～）
    class NMEAZDA implements SentenceParser {
        /**
         * Replaces only the date part of DateTime[port] and keeps the time of day that GGA set. An
         * empty or non-numeric date field throws before anything is written, so the stored date
         * stays unchanged.
         */
        public boolean parse(String[] field, MessageData NMEAData, int port) {

            try {
                int year = Integer.parseInt(field[4]);
                int month = Integer.parseInt(field[3]);
                int day = Integer.parseInt(field[2]);

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTime(NMEAData.DateTime[port]);
                // Adjusts year, then month, then day, each by its difference. Calendar months
                // count from 0, hence month - 1: the sample "07" becomes MONTH 6. The day step
                // comes last, so a day clamped by the month change (31 January moved to February
                // lands on the 28th or 29th) is then set to the wanted day.
                cal.add(Calendar.YEAR, (year - cal.get(Calendar.YEAR)));
                cal.add(Calendar.MONTH, (month - 1 - cal.get(Calendar.MONTH)));
                cal.add(Calendar.DATE, (day - cal.get(Calendar.DATE)));

                NMEAData.DateTime[port] = cal.getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    // NMEA-0183 GPGSAセンテンス
    // $--GSA,a,x,xx,xx,xx,xx,xx,xx,xx,xx,xx,xx,xx,x.x,x.x,x.x*hh(CR)(LF)
    //
    // <1>選択方式　M = 手動、すなわち 2D/3D ２次元又は３次元の受信、Ａ＝自動、２次元又は３次元態様が自動的に選択される
    // <2>モード　１＝位置定めされず、　２＝位置定め２次元、　３＝位置定め３次元
    // <3>～<14>位置決めに使用した衛星
    // <15>PDOP
    // <16>HDOP
    // <17>VDOP
    class NMEAGSA implements SentenceParser {
        /**
         * Field 16 is HDOP. It overwrites the value GGA stored, so whichever of the two sentences
         * arrives later wins.
         */
        public boolean parse(String[] field, MessageData NMEAData, int port) {

            try {
                if (!field[16].isEmpty()) {
                    NMEAData.HDOP[port] = Double.parseDouble(field[16]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    // NMEA-0183 GPGSVセンテンス
    // $--GSV,X,X,xx,xx,xx,xx,xx,xx,...,*hh(CR)(LF)
    //
    // <1>メッセージ数
    // <2>メッセージ番号
    // <3>可視範囲内の衛星の総数
    // <4>衛星番号
    // <5>仰角（0～90）
    // <6>真北方向に対する可視衛星の方向（0～359）
    // <7>衛星信号の強さ
    class NMEAGSV implements SentenceParser {
        /**
         * Keeps a per-port table of satellites in view: number, time stamp, elevation, azimuth and
         * SNR in five lists that stay index-aligned. Only ports 0 and 1 have lists; any other port
         * changes nothing. Always returns true.
         */
        public boolean parse(String[] field, MessageData NMEAData, int port) {

            int number = 0;
            int chan = 0;
            int part = 0;

            // Length is 4 header elements (type, message count, message number, satellites in
            // view), plus 4 per satellite, plus the checksum: 9, 13, 17 or 21 for one to four
            // satellites. One more is accepted when a further trailing field is present, and any
            // other length is ignored.
            if (field.length == 21 || field.length == 22
            || field.length == 17 || field.length == 18
            || field.length == 13 || field.length == 14
            || field.length == 9 || field.length == 10) {
                try {
                    if (field.length == 21 || field.length == 22) {
                        chan = 4;
                    } else if (field.length == 17 || field.length == 18) {
                        chan = 3;
                    } else if (field.length == 13 || field.length == 14) {
                        chan = 2;
                    } else if (field.length == 9 || field.length == 10) {
                        chan = 1;
                    }

                    // If either of these is not an integer, the exception skips the rest of the
                    // sentence before any list is touched.
                    number = Integer.parseInt(field[1]);
                    part = Integer.parseInt(field[2]);

                    int satno = 0;
                    if (port == 0) {
                        for (int num = 0; num < chan; num++) {

                            // Satellite num's block starts at num*4+4 and holds number, elevation,
                            // azimuth and SNR in that order; num 2 uses elements 12 to 15.
                            int wnum = num * 4+4;
                            // 衛星番号・仰角・方位が揃っていない衛星は読み飛ばす
                            if (field[wnum].isEmpty() || field[wnum + 1].isEmpty() || field[wnum + 2].isEmpty()) {
                                continue;
                            }

                            satno = Integer.parseInt(field[wnum]);

                            // Satellites are matched by number. A new one is appended to all five
                            // lists at once so the indexes stay aligned, and a missing SNR is
                            // stored as NaN.
                            int si = NMEAData.SatelliteNo1.indexOf(satno);
                            if (si == -1) {
                                NMEAData.SatelliteNo1.add(satno);
                                NMEAData.SatelliteTime1.add(NMEAData.DateTime[port]);
                                NMEAData.SatelliteElevation1.add(Double.parseDouble(field[wnum + 1]));
                                NMEAData.SatelliteAzimuth1.add(Double.parseDouble(field[wnum + 2]));
                                if (field[wnum + 3].isEmpty()) {
                                    NMEAData.SatelliteSNR1.add(Double.NaN);
                                } else {
                                    NMEAData.SatelliteSNR1.add(Double.parseDouble(field[wnum + 3]));
                                }
                            } else {
                                // １秒以上経過していたら更新する
                                if (NMEAData.DateTime[port].getTime()-NMEAData.SatelliteTime1.get(si).getTime() >= 1000) {
                                    NMEAData.SatelliteTime1.set(si, NMEAData.DateTime[port]);
                                    NMEAData.SatelliteElevation1.set(si, Double.parseDouble(field[wnum + 1]));
                                    NMEAData.SatelliteAzimuth1.set(si, Double.parseDouble(field[wnum + 2]));
                                    if (field[wnum + 3].isEmpty()) {
                                        NMEAData.SatelliteSNR1.set(si, Double.NaN);
                                    } else {
                                        NMEAData.SatelliteSNR1.set(si, Double.parseDouble(field[wnum + 3]));
                                    }
                                }
                            }
                        }
                        // １０秒以上前の衛星情報をクリアする
                        if (NMEAData.SatelliteNo1.size() > 0) {
                            // Walks backwards so that removing index i does not shift entries
                            // still to be visited, and each removal hits all five lists. Age is
                            // measured against DateTime[port], which only GGA and ZDA advance, so
                            // nothing expires while that clock stands still.
                            for (int i = (NMEAData.SatelliteNo1.size()-1); i >= 0; i--) {
                                if ((NMEAData.DateTime[port].getTime()- NMEAData.SatelliteTime1.get(i).getTime()) >= 10000) {
                                    NMEAData.SatelliteElevation1.remove(i);
                                    NMEAData.SatelliteAzimuth1.remove(i);
                                    NMEAData.SatelliteSNR1.remove(i);
                                    NMEAData.SatelliteTime1.remove(i);
                                    NMEAData.SatelliteNo1.remove(i);
                                }
                            }
                        }
                        // The number of satellites seen within the last ten seconds, not the
                        // in-view count from field 3.
                        NMEAData.ViewSate[port] = NMEAData.SatelliteNo1.size();
                    } else if (port == 1) {
                        // Same steps as port 0, on the lists suffixed 2.
                        for (int num = 0; num < chan; num++) {

                            int wnum = num * 4+4;
                            // 衛星番号・仰角・方位が揃っていない衛星は読み飛ばす
                            if (field[wnum].isEmpty() || field[wnum + 1].isEmpty() || field[wnum + 2].isEmpty()) {
                                continue;
                            }

                            satno = Integer.parseInt(field[wnum]);

                            int si = NMEAData.SatelliteNo2.indexOf(satno);
                            if (si == -1) {
                                NMEAData.SatelliteNo2.add(satno);
                                NMEAData.SatelliteTime2.add(NMEAData.DateTime[port]);
                                NMEAData.SatelliteElevation2.add(Double.parseDouble(field[wnum + 1]));
                                NMEAData.SatelliteAzimuth2.add(Double.parseDouble(field[wnum + 2]));
                                if (field[wnum + 3].isEmpty()) {
                                    NMEAData.SatelliteSNR2.add(Double.NaN);
                                } else {
                                    NMEAData.SatelliteSNR2.add(Double.parseDouble(field[wnum + 3]));
                                }
                            } else {
                                // １秒以上経過していたら更新する
                                if (NMEAData.DateTime[port].getTime()-NMEAData.SatelliteTime2.get(si).getTime() >= 1000) {
                                    NMEAData.SatelliteTime2.set(si, NMEAData.DateTime[port]);
                                    NMEAData.SatelliteElevation2.set(si, Double.parseDouble(field[wnum + 1]));
                                    NMEAData.SatelliteAzimuth2.set(si, Double.parseDouble(field[wnum + 2]));
                                    if (field[wnum + 3].isEmpty()) {
                                        NMEAData.SatelliteSNR2.set(si, Double.NaN);
                                    } else {
                                        NMEAData.SatelliteSNR2.set(si, Double.parseDouble(field[wnum + 3]));
                                    }
                                }
                            }
                        }
                        // １０秒以上前の衛星情報をクリアする
                        if (NMEAData.SatelliteNo2.size() > 0) {
                            for (int i = (NMEAData.SatelliteNo2.size()-1); i >= 0; i--) {
                                if ((NMEAData.DateTime[port].getTime()- NMEAData.SatelliteTime2.get(i).getTime()) >= 10000) {
                                    NMEAData.SatelliteElevation2.remove(i);
                                    NMEAData.SatelliteAzimuth2.remove(i);
                                    NMEAData.SatelliteSNR2.remove(i);
                                    NMEAData.SatelliteTime2.remove(i);
                                    NMEAData.SatelliteNo2.remove(i);
                                }
                            }
                        }
                        NMEAData.ViewSate[port] = NMEAData.SatelliteNo2.size();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        }
    }
}

/*
 * Holds the latest position fix as public fields that are written and read directly, with no
 * copying or locking. Satellite data lives in four parallel arrays of 64 slots.
 */
package jp.fenroria.maritime.gps;

import java.util.Arrays;
import java.util.Date;

/**
 * 受信したNMEAから求めた現在の測位情報。NMEA.parseが更新し、各画面・送信処理が参照する。
 * The epoch in DateTime means no date has been received yet; NaN marks a value not yet received.
 */
public class NmeaMessage {
    /** 衛星情報の最大数 */
    private static final int SATELLITE_MAX = 64;

    //日時(UTC)
    public Date DateTime = new Date(0);
    //緯度
    public Double Lat = Double.NaN;
    //経度
    public Double Lng = Double.NaN;
    //速度(km/h)
    public Double Speed = Double.NaN;
    //方位(真北)
    public Double Course = Double.NaN;
    //楕円体高
    public Double Ellipse = Double.NaN;
    //測位状態(0:未受信 1:無効 2:単独測位 3:DGNSS 4:RTK FLOAT 5:RTK FIX)
    public int Status = 0;
    //使用衛星数
    public int UsedSatellite = 0;
    //可視衛星数
    public int ViewSatellite = 0;
    //補正局ID
    public int BaseID = 0;
    //HDOP
    public double HDOP = 0;
    //補正データの経過時間
    public double Age = 0;
    //衛星番号(-1:空き)、仰角、方位角、信号強度
    public int[] SatelliteNo = new int[SATELLITE_MAX];
    /**
     * Index i of SatelliteNo, SatelliteElevation, SatelliteAzimuth and SatelliteSNR all describe
     * the same satellite.
     */
    public int[] SatelliteElevation = new int[SATELLITE_MAX];
    public int[] SatelliteAzimuth = new int[SATELLITE_MAX];
    public int[] SatelliteSNR = new int[SATELLITE_MAX];

    /**
     * Without this fill every slot would read as satellite 0 instead of empty; the other three
     * arrays start at 0.
     */
    public NmeaMessage() {
        Arrays.fill(SatelliteNo, -1);
    }
}

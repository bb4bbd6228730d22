/*
 * Holds one snapshot of positioning readings as public mutable fields. Most per-fix values sit in
 * two-slot arrays indexed 0 and 1, and satellite details sit in two groups of parallel
 * synchronized lists suffixed 1 and 2. The constructor gives every field a default, so toString
 * and DeepCopy can read all slots right after construction. toString renders both slots plus the
 * channel, depth and CAN status fields on one line. DeepCopy fills a fresh instance so that later
 * edits to either object do not reach the other.
 */
package jp.fenroria.maritime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageData {
	public int DataType;
	public int[] Status;				//ソリューション・ステータス(0:未測位 1:単測位 2:DGPS 5:Float 6:Fix )
	public Date[] DateTime;
	/**
	 * Boxed, so a slot can hold NaN or null. The constructor uses NaN, but a null slot here makes
	 * DeepCopy throw NullPointerException when it calls doubleValue.
	 */
	public Double[] Lat;
	public Double[] Lon;
	public Double[] Ellips;
	public double[] X;
	public double[] Y;
	/**
	 * Single values rather than two-slot arrays; both start at NaN.
	 */
	public double rX;
	public double rY;
	public double[] H;
	/**
	 * toString and DeepCopy both call doubleValue on Speed and Course, so a null slot throws in
	 * either method, while the NaN default prints as NaN.
	 */
	public Double[] Speed;				//速度(単位:m/s)
	public Double[] Course;				//方向(真北)
	public int CH1;
	public int CH2;
	public int CH3;
	public int CH4;
	public double[] HDOP;
	public int[] UsedSate;
	public int[] ViewSate;
	public int[] BaseID;
	public double[] Age;
	public int VRSLiveCount;			//VRSｻｰﾊﾞとの精度管理用通信監視ﾓﾆﾀ用（0:切断、1以上：通信中）
	public List<Integer> SatelliteNo1;
	public List<Integer> SatelliteNo2;
	public List<Double> SatelliteElevation1;
	public List<Double> SatelliteElevation2;
	public List<Double> SatelliteAzimuth1;
	public List<Double> SatelliteAzimuth2;
	public List<Double> SatelliteSNR1;
	public List<Double> SatelliteSNR2;
	public List<Date> SatelliteTime1;
	public List<Date> SatelliteTime2;
	/**
	 * Both depths start at Integer.MAX_VALUE, which toString prints as 2147483647.
	 */
	public int DepthL;
	public int DepthR;
	public String WirtgenCanStatusL;
	public String WirtgenCanStatusR;

	public static final int DATA_TYPE_GNSS1 = 1;
	public static final int DATA_TYPE_GNSS2 = 2;
	public static final int DATA_TYPE_TS = 3;
	public static final int DATA_TYPE_SIGNAL = 4;
	public static final int DATA_TYPE_LOAD = 16;
	
	/**
	 * Every array gets exactly two slots. DeepCopy loops up to the fresh copy's Status.length (2),
	 * so if a source array is replaced with a shorter one, the copy throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MessageData(){
		DataType = DATA_TYPE_GNSS1;
		Status = new int[]{0,0};
		DateTime = new Date[]{new Date(0),new Date(0)};
		Lat = new Double[]{Double.NaN,Double.NaN};
		Lon = new Double[]{Double.NaN,Double.NaN};
		Ellips = new Double[]{Double.NaN,Double.NaN};
		X = new double[]{0,0};
		Y = new double[]{0,0};
		rX = Double.NaN;
		rY = Double.NaN;
		H = new double[]{0,0};
		Speed = new Double[]{Double.NaN,Double.NaN};
		Course = new Double[]{Double.NaN,Double.NaN};
		CH1 = -1;
		CH2 = -1;
		CH3 = -1;
		CH4 = -1;
		HDOP = new double[]{0,0};
		UsedSate = new int[]{0,0};
		ViewSate = new int[]{0,0};
		BaseID = new int[]{0,0};
		Age = new double[]{0,0};
		VRSLiveCount = 0;
		// Collections.synchronizedList locks each single call only. Iterating a list, or reading
		// matching entries across sibling lists, gets no lock spanning those calls.
		SatelliteNo1 = Collections.synchronizedList(new ArrayList<Integer>());
		SatelliteNo2 = Collections.synchronizedList(new ArrayList<Integer>());
		SatelliteElevation1 = Collections.synchronizedList(new ArrayList<Double>());
		SatelliteElevation2 = Collections.synchronizedList(new ArrayList<Double>());
		SatelliteAzimuth1 = Collections.synchronizedList(new ArrayList<Double>());
		SatelliteAzimuth2 = Collections.synchronizedList(new ArrayList<Double>());
		SatelliteSNR1 = Collections.synchronizedList(new ArrayList<Double>());
		SatelliteSNR2 = Collections.synchronizedList(new ArrayList<Double>());
		SatelliteTime1 = Collections.synchronizedList(new ArrayList<Date>());
		SatelliteTime2 = Collections.synchronizedList(new ArrayList<Date>());
		DepthL = Integer.MAX_VALUE;
		DepthR = Integer.MAX_VALUE;
		WirtgenCanStatusL = "";
		WirtgenCanStatusR = "";
	}
	
	/**
	 * Rebuilds the SimpleDateFormat on every call, so no formatter instance is shared between
	 * callers. The Z pattern appends the numeric offset of the JVM default time zone, for example
	 * +0900. Slot 0 is printed first, then slot 1, then the scalar fields.
	 */
	public String toString(){
		SimpleDateFormat dataformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSSZ",  Locale.JAPAN);
		return String.format("POSITION:datetime=%s,lat:%f,lon:%f,Ellips:%f,X:%f,Y:%f,H:%f,Speed:%f,Course:%f,HDOP=%f,UsedSate=%d,ViewSate=%d,BaseID=%d,Age=%f,"
				+ "datetime=%s,lat:%f,lon:%f,Ellips:%f,X:%f,Y:%f,H:%f,Speed:%f,Course:%f,HDOP=%f,UsedSate=%d,ViewSate=%d,BaseID=%d,Age=%f,CH1:%d,CH2:%d,CH3:%d,CH4:%d,"
				+ "DepthL:%d,DepthR:%d,WirtgenCanStatusL:%s,WirtgenCanStatusR:%s ",
				dataformat.format(DateTime[0]),Lat[0],Lon[0],Ellips[0],X[0],Y[0],H[0],Speed[0].doubleValue(),Course[0].doubleValue(),HDOP[0],UsedSate[0],ViewSate[0],BaseID[0],Age[0],
				dataformat.format(DateTime[1]),Lat[1],Lon[1],Ellips[1],X[1],Y[1],H[1],Speed[1].doubleValue(),Course[1].doubleValue(),HDOP[1],UsedSate[1],ViewSate[1],BaseID[1],Age[1],
				CH1,CH2,CH3,CH4,
				DepthL,
				DepthR,
				WirtgenCanStatusL,
				WirtgenCanStatusR);
	}

	/**
	 * Starts from a new default instance and overwrites each field. Dates are rebuilt from their
	 * millisecond time, so the copy holds its own Date objects. Boxed numbers and Strings are
	 * immutable, so sharing them does not link the two objects.
	 */
	public MessageData DeepCopy() {

		MessageData ret = new MessageData();
		ret.DataType = this.DataType;
		// Copies both slots of every per-fix array in one pass; the bound comes from the copy, not
		// from this instance.
		for(int id=0;id<ret.Status.length;id++){
			ret.Status[id] = this.Status[id];		//ソリューション・ステータス(0:未測位 1:単測位 2:DGPS 5:Float 6:Fix )
			ret.DateTime[id] = new Date(this.DateTime[id].getTime());
			ret.Lat[id] = this.Lat[id].doubleValue();
			ret.Lon[id] = this.Lon[id].doubleValue();
			ret.Ellips[id] = this.Ellips[id].doubleValue();
			ret.X[id] = this.X[id];
			ret.Y[id] = this.Y[id];
			ret.H[id] = this.H[id];
			ret.Speed[id] = this.Speed[id].doubleValue();
			ret.Course[id] = this.Course[id].doubleValue();
			ret.HDOP[id] = this.HDOP[id];
			ret.UsedSate[id] = this.UsedSate[id];
			ret.ViewSate[id] = this.ViewSate[id];
			ret.BaseID[id] = this.BaseID[id];
			ret.Age[id] = this.Age[id];
		}
		
		// The satellite lists are parallel. The count comes from SatelliteNo1, and each sibling
		// list needs at least that many entries, or get throws IndexOutOfBoundsException. Size is
		// read once, so the lists must not shrink during the copy.
		int num = this.SatelliteNo1.size();
		for(int j = 0;j<num;j++){
			ret.SatelliteNo1.add(this.SatelliteNo1.get(j));
			ret.SatelliteElevation1.add(this.SatelliteElevation1.get(j));
			ret.SatelliteAzimuth1.add(this.SatelliteAzimuth1.get(j));
			ret.SatelliteSNR1.add(this.SatelliteSNR1.get(j));
			ret.SatelliteTime1.add(new Date(this.SatelliteTime1.get(j).getTime()));
		}
		// Group 2 is sized independently of group 1, so the two groups may hold different counts.
		num = this.SatelliteNo2.size();
		for(int j = 0;j<num;j++){
			ret.SatelliteNo2.add(this.SatelliteNo2.get(j));
			ret.SatelliteElevation2.add(this.SatelliteElevation2.get(j));
			ret.SatelliteAzimuth2.add(this.SatelliteAzimuth2.get(j));
			ret.SatelliteSNR2.add(this.SatelliteSNR2.get(j));
			ret.SatelliteTime2.add(new Date(this.SatelliteTime2.get(j).getTime()));
		}
		// Scalars are copied after the lists, and these fields are independent of the loops above.
		ret.rX = this.rX;
		ret.rY = this.rY;
		ret.CH1 = this.CH1;
		ret.CH2 = this.CH2;
		ret.CH3 = this.CH3;
		ret.CH4 = this.CH4;
		ret.VRSLiveCount = this.VRSLiveCount;			//VRSｻｰﾊﾞとの精度管理用通信監視ﾓﾆﾀ用（0:切断、1以上：通信中）
		ret.DepthL = this.DepthL;
		ret.DepthR = this.DepthR;
		ret.WirtgenCanStatusL = this.WirtgenCanStatusL;
		ret.WirtgenCanStatusR = this.WirtgenCanStatusR;
		return ret;
	}
}

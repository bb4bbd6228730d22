/*
 * Builds the RADAR_TTM request body. It holds identity fields and the current NMEA fix from the
 * MainActivity, then one group of parameters per entry in the activity's radar queue, and ends
 * with the fix time. Any exception while building returns an empty string.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.ui.devices.EntityRadar;
import jp.fenroria.maritime.ui.devices.QueueRadar;

public class CommandRadar {

  private final Context context;
  
  public CommandRadar(Context context){
    this.context = context;
  }
  
  /**
   * Encodes as UTF-8; any exception logs and yields "".
   */
  private static String GetURLEncode(String str) {
    String ret = "";
    try {
      ret = URLEncoder.encode(str, "UTF-8");
    } catch (Exception e) {
      Log.e(AppCommon.Tag, e.getMessage(), e);
    }
    return ret;
  }
  
  public String getRequest(){
    StringBuilder builder = new StringBuilder();
    
    // Cast outside the try: a non-MainActivity Context throws rather than returning "".
    MainActivity activity = (MainActivity)context;
    
    try {
      builder.append("CMD=RADAR_TTM");
      builder.append("&CMDVER=100");
      builder.append("&APPVER=").append(activity.getAppVersion());
      builder.append("&MOBILETYPE=1");
      builder.append("&ACCOUNT=").append(GetURLEncode(activity.getTruckNumber()));
      builder.append("&CAR=").append(GetURLEncode(activity.getStaffNumber()));
      builder.append("&PHONE=").append(AppCommon.PhoneNumber);
      
      NmeaMessage nmea = activity.getNmeaMessage();
      builder.append("&FIXMODE=").append(nmea.Status);
      builder.append("&LAT=");
      // Double.equals treats NaN as equal to NaN, so unknown values leave the key with an empty
      // value.
      if (!nmea.Lat.equals(Double.NaN))
        builder.append(nmea.Lat);
      builder.append("&LON=");
      if (!nmea.Lng.equals(Double.NaN))
        builder.append(nmea.Lng);
      builder.append("&SPEED=");
      if (!nmea.Speed.equals(Double.NaN))
        builder.append(nmea.Speed);
      builder.append("&COURSE=");
      if (!nmea.Course.equals(Double.NaN))
        builder.append(nmea.Course);
      
      QueueRadar queue = activity.getQueueRadar();
      // TARGET_COUNT is written before the entries so the receiver knows how many indexed groups
      // follow.
      builder.append("&TARGET_COUNT=").append(queue.size());
      // Each target gets five keys suffixed by its index. For example, two targets produce
      // TARGET_NUM0 through TARGET_COURSE0, then TARGET_NUM1 through TARGET_COURSE1. An empty
      // queue sends TARGET_COUNT=0 and no groups.
      for (int i = 0; i < queue.size(); i++) {
        EntityRadar entity = queue.getAt(i);
        builder.append("&TARGET_NUM").append(i).append("=").append(entity.getNumber());
        builder.append("&TARGET_DISTANCE").append(i).append("=").append(entity.getDistance());
        builder.append("&TARGET_DIRECTION").append(i).append("=").append(entity.getDirection());
        builder.append("&TARGET_SPEED").append(i).append("=").append(entity.getSpeed());
        builder.append("&TARGET_COURSE").append(i).append("=").append(entity.getCourse());
      }
      
      // The fix time is formatted as 14 digits, year to second.
      builder.append("&DATETIME=").append(DateTimeFormat.forPattern(nmea.DateTime, "yyyyMMddHHmmss"));
      
    } catch (Exception e) {
      // Any failure, such as a null NMEA message or queue, drops the partial text and returns "".
      Log.e(AppCommon.Tag, e.getMessage(), e);
      return "";
    }
    
    return builder.toString();
  }
  
}

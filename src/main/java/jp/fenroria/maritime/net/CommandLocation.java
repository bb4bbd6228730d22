/*
 * Builds the URL-encoded LOCATION request body. It takes the identity fields, the latest NMEA fix
 * and the warning-check time from the hosting MainActivity, then adds a fixed list of 21
 * event-mode ids. getRequest casts its stored Context to MainActivity, so it only works when
 * constructed with that activity. Any exception while building returns an empty string instead of
 * a partly built request.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.ui.events.EventMode;

public class CommandLocation {
  private final Context context;

  public CommandLocation(Context context)
  {
    this.context = context;
  }

  /**
   * Percent-encodes a value as UTF-8. Any exception is logged and yields an empty string, so that
   * parameter is sent blank rather than aborting the whole request.
   */
  private static String GetURLEncode(String str)
  {
    String ret = "";
    try {
      ret = URLEncoder.encode(str, "UTF-8");
    } catch (Exception ex) {
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
    }
    return ret;
  }

  public String getRequest() {
    StringBuilder builder = new StringBuilder();

    builder.append("CMD=LOCATION");
    builder.append("&CMDVER=").append("100");
    builder.append("&APPVER=");

    // The cast sits outside the try, so a Context that is not a MainActivity throws
    // ClassCastException to the caller instead of returning an empty string.
    MainActivity activity = (MainActivity)context;
    try {
      builder.append(activity.getAppVersion());
      builder.append("&MOBILETYPE=1");
      // Here ACCOUNT carries the truck number and CAR the staff number; the login and route
      // commands pair them the other way round.
      builder.append("&ACCOUNT=").append(GetURLEncode(activity.getTruckNumber()));
      builder.append("&CAR=").append(GetURLEncode(activity.getStaffNumber()));
      // The phone number is appended as is, without URL encoding.
      builder.append("&PHONE=").append(AppCommon.PhoneNumber);

      NmeaMessage nmea = activity.getNmeaMessage();
      builder.append("&FIXMODE=").append(nmea.Status);
      builder.append("&LAT=");
      // Double.equals compares bit patterns, so NaN equals NaN here, unlike ==. An unknown
      // coordinate leaves the parameter present but empty, e.g. "&LAT=&LON=". A null field throws,
      // and the catch returns an empty request.
      if (!nmea.Lat.equals(Double.NaN)) {
          builder.append(nmea.Lat);
      }
      builder.append("&LON=");
      if (!nmea.Lng.equals(Double.NaN)) {
          builder.append(nmea.Lng);
      }
      builder.append("&SPEED=");
      if (!nmea.Speed.equals(Double.NaN)) {
          builder.append(nmea.Speed);
      }
      builder.append("&COURSE=");
      if (!nmea.Course.equals(Double.NaN)) {
          builder.append(nmea.Course);
      }
      // Formats as 14 digits, year through second, e.g. 2:05:09 PM on 3 July of a year becomes
      // yyyy0703140509.
      builder.append("&CHECK_DATETIME=").append(
          DateTimeFormat.forPattern(activity.getWarningCheckDate(), "yyyyMMddHHmmss"));
      // COUNT has to match the EVENT_MODE entries that follow, indexed 0 to 20, which makes 21.
      // Adding or removing a mode means updating both.
      builder.append("&COUNT=").append("21");
      builder.append("&EVENT_MODE0=").append(EventMode.TSUNAMI.getId());
      builder.append("&EVENT_MODE1=").append(EventMode.EARTHQUAKE.getId());
      builder.append("&EVENT_MODE2=").append(EventMode.AIS_MODE_IN_AREA_S.getId());
      builder.append("&EVENT_MODE3=").append(EventMode.RT_MODE_IN_AREA_S.getId());
      builder.append("&EVENT_MODE4=").append(EventMode.CAR_NEAR.getId());
      builder.append("&EVENT_MODE5=").append(EventMode.INTERSECT_MODE.getId());
      builder.append("&EVENT_MODE6=").append(EventMode.AIS_MODE_IN_AREA_A.getId());
      builder.append("&EVENT_MODE7=").append(EventMode.RT_MODE_IN_AREA_A.getId());
      builder.append("&EVENT_MODE8=").append(EventMode.AIS_APPROACH_ADVISORY.getId());
      builder.append("&EVENT_MODE9=").append(EventMode.AIS_APPROACH_WARNING.getId());
      builder.append("&EVENT_MODE10=").append(EventMode.RADAR_APPROACH_ADVISORY.getId());
      builder.append("&EVENT_MODE11=").append(EventMode.RADAR_APPROACH_WARNING.getId());
      builder.append("&EVENT_MODE12=").append(EventMode.AIS_MODE_IN_AREA_C.getId());
      builder.append("&EVENT_MODE13=").append(EventMode.RT_MODE_IN_AREA_C.getId());
      builder.append("&EVENT_MODE14=").append(EventMode.ESTIMATE_MODE_AIS.getId());
      builder.append("&EVENT_MODE15=").append(EventMode.ESTIMATE_MODE_RT.getId());
      builder.append("&EVENT_MODE16=").append(EventMode.WARING_MODE_DANGEROUS_AREA.getId());
      builder.append("&EVENT_MODE17=").append(EventMode.CAMERA_MODE_NO1.getId());
      builder.append("&EVENT_MODE18=").append(EventMode.CAMERA_MODE_NO2.getId());
      builder.append("&EVENT_MODE19=").append(EventMode.CAMERA_MODE_NO3.getId());
      builder.append("&EVENT_MODE20=").append(EventMode.CAMERA_MODE_NO4.getId());
      // These three keys are always sent with empty values.
      builder.append("&OPERATION_SEC=");
      builder.append("&STOP_SEC=");
      builder.append("&IDLING_SEC=");
      builder.append("&DATETIME=").append(
          DateTimeFormat.forPattern(nmea.DateTime, "yyyyMMddHHmmss"));
    } catch (Exception ex){
      // Any failure, including a null NMEA message or date, discards the partial builder and
      // returns "".
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
      return "";
    }

    // 作成された文字列を返却
    return builder.toString();
  }
}

/*
 * Builds a request whose command is ROUTE from the MainActivity's version, staff number, truck
 * number and phone number. send transmits it through HttpThread.SendData and returns the reply;
 * getRequest returns the text alone. An exception in either logs and returns an empty string.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;

class CommandOperation {
  private final Context context;

  public CommandOperation(Context context)
  {
    this.context = context;
  }

  public String send() {
    StringBuilder builder = new StringBuilder();

    // The command name sent is ROUTE, not the class name.
    builder.append("CMD=ROUTE");
    builder.append("&CMDVER=").append("100");
    builder.append("&APPVER=");

    MainActivity activity = (MainActivity)context;
    try {
      builder.append(activity.getAppVersion());
      builder.append("&MOBILETYPE=1");
      // ACCOUNT is the staff number and CAR the truck number, as in the login command.
      builder.append("&ACCOUNT=").append(GetURLEncode(activity.getStaffNumber()));
      builder.append("&CAR=").append(GetURLEncode(activity.getTruckNumber()));
      builder.append("&PHONE=").append(AppCommon.PhoneNumber);
      // A thrown error from sending is caught below and returned as "".
      return HttpThread.SendData(builder.toString());
    } catch (Exception ex) {
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
      return "";
    }
  }

  /**
   * UTF-8 percent-encoding; on any exception it logs and returns "".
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

  /**
   * Same body as send, returned without sending.
   */
  public String getRequest() {
    StringBuilder builder = new StringBuilder();

    builder.append("CMD=ROUTE");
    builder.append("&CMDVER=").append("100");
    builder.append("&APPVER=");

    MainActivity activity = (MainActivity)context;
    try {
      builder.append(activity.getAppVersion());
      builder.append("&MOBILETYPE=1");
      builder.append("&ACCOUNT=").append(GetURLEncode(activity.getStaffNumber()));
      builder.append("&CAR=").append(GetURLEncode(activity.getTruckNumber()));
      builder.append("&PHONE=").append(AppCommon.PhoneNumber);
    } catch (Exception ex) {
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
      return "";
    }

    // 作成された文字列を返却
    return builder.toString();
  }
}

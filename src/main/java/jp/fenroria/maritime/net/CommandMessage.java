/*
 * Builds the MESSAGE command reporting a status for the activity's current message id. send posts
 * the text through HttpThread.SendData and returns the reply; getRequest only returns the text.
 * Both read identity fields from the Context cast to MainActivity and return an empty string on
 * any exception.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.ui.messages.MessageStatus;

class CommandMessage {
  private final Context context;

  public CommandMessage(Context context)
  {
    this.context = context;
  }

  /**
   * A null state throws at state.getId(), which the catch turns into an empty result.
   */
  public String send(MessageStatus state) {
    StringBuilder builder = new StringBuilder();

    builder.append("CMD=MESSAGE");
    builder.append("&CMDVER=").append("100");
    builder.append("&APPVER=");

    MainActivity activity = (MainActivity)context;
    try {
      builder.append(activity.getAppVersion());
      builder.append("&MOBILETYPE=1");
      // ACCOUNT takes the truck number and CAR the staff number, matching the location command.
      builder.append("&ACCOUNT=").append(GetURLEncode(activity.getTruckNumber()));
      // PASSWORD is always sent empty, and the phone number is appended unencoded in the same
      // call.
      builder.append("&PASSWORD=&PHONE=").append(AppCommon.PhoneNumber);
      builder.append("&CAR=").append(GetURLEncode(activity.getStaffNumber()));
      // MESSAGE_ID comes from whatever the activity currently holds, so the status is reported
      // against that message.
      builder.append("&MESSAGE_ID=").append(activity.getMessageId());
      builder.append("&MSG_STATE=").append(state.getId());
      // Failures from the network call land in the same catch and return "".
      return HttpThread.SendData(builder.toString());
    } catch (Exception ex) {
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
      return "";
    }
  }

  /**
   * Encodes as UTF-8; any exception is logged and gives "", so the parameter goes out blank.
   */
  private static String GetURLEncode(String str) {
    String ret = "";
    try {
      ret = URLEncoder.encode(str, "UTF-8");
    } catch (Exception ex) {
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
    }
    return ret;
  }

  /**
   * Produces the same text as send without transmitting it.
   */
  public String getRequest(MessageStatus state) {
    StringBuilder builder = new StringBuilder();

    builder.append("CMD=MESSAGE");
    builder.append("&CMDVER=").append("100");
    builder.append("&APPVER=");

    MainActivity activity = (MainActivity)context;
    try {
      builder.append(activity.getAppVersion());
      builder.append("&MOBILETYPE=1");
      builder.append("&ACCOUNT=").append(GetURLEncode(activity.getTruckNumber()));
      builder.append("&PASSWORD=&PHONE=").append(AppCommon.PhoneNumber);
      builder.append("&CAR=").append(GetURLEncode(activity.getStaffNumber()));
      builder.append("&MESSAGE_ID=").append(activity.getMessageId());
      builder.append("&MSG_STATE=").append(state.getId());
    } catch (Exception ex) {
      Log.e(AppCommon.Tag, ex.getMessage(), ex);
      return "";
    }

    return builder.toString();
  }
}

/*
 * Maps a RequestCode to a new callback instance on each call. Login, location and radar callbacks
 * receive the activity, while operation, event and message callbacks do not.
 */
package jp.fenroria.maritime.net;

import android.app.Activity;

public class HttpCallbackFactory {

  public IHttpCallback getInstance(Activity activity, RequestCode req) {
    if (req == RequestCode.LOGIN)
      return new HttpCallbackLogin(activity);
    if (req == RequestCode.OPERATION)
      return new HttpCallbackOperation();
    if (req == RequestCode.LOCATION)
      return new HttpCallbackLocation(activity);
    if (req == RequestCode.EVENT)
      return new HttpCallbackEvent();
    if (req == RequestCode.MESSAGE)
      return new HttpCallbackMessage();
    if (req == RequestCode.RADAR)
      return new HttpCallbackRadar(activity);

    // Any unmatched code, including null, returns null, so callers must check before calling run.
    return null;
  }
}

/*
 * Sends a request string as a form-encoded HTTP POST to a fixed endpoint and turns every outcome
 * into a string. HTTP 200 yields the page body; other statuses and any exception yield text that
 * starts with "<<ERROR>>". SendData does the blocking work and can be called directly. run calls
 * it on this thread and, when a Handler was given, posts the result with the Failed or Success id,
 * chosen by that marker.
 */
package jp.fenroria.maritime.net;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import jp.fenroria.maritime.AppCommon;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class HttpThread extends Thread {

    private static final String TARGET_URL = "http://api.example/Mobile/cmd.aspx";
    /**
     * Both timeouts are in milliseconds: 60 seconds to connect and 60 seconds of socket
     * inactivity.
     */
    private final static int CONNECTION_TIMEOUT = 60000;
    private final static int SO_TIMEOUT = 60000;

    private final Handler handler;
    private final String request;

    public HttpThread(Handler handler, String request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void run() {

        String response = SendData(request);

        // Without a handler the request is still sent, but the result is dropped.
        if (null == handler) {
            return;
        }

        // Failure is decided only by the "<<ERROR>>" marker in the text, not by the HTTP status.
        if (-1 != response.indexOf("<<ERROR>>")) {
            handler.obtainMessage(ResponseStatus.Failed.getId(), response).sendToTarget();
        }
        else {
            handler.obtainMessage(ResponseStatus.Success.getId(), response).sendToTarget();
        }
    }

    public static String SendData(String request) {

        String response = null;

        try {
            StringEntity requestEntity = new StringEntity(request);
            requestEntity.setChunked(false);
            requestEntity.setContentType("application/x-www-form-urlencoded");

            HttpPost requestMethod = new HttpPost(TARGET_URL);
            requestMethod.setEntity(requestEntity);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

            DefaultHttpClient httpClient = null;

            try {
                // A new client is made for each call, and its connection manager is shut down in
                // finally whatever the outcome.
                httpClient = new DefaultHttpClient(httpParameters);

                ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                    @Override
                    public String handleResponse(
                            final HttpResponse response) throws IOException {
                        StatusLine status = response.getStatusLine();

                        final int HTTP_OK = 200;
                        final int HTTP_NOT_FOUND = 404;
                        final int HTTP_SERVER_ERROR = 500;

                        if (status.getStatusCode() == HTTP_OK) {

                            // The entity is decoded as Shift_JIS and then cut down to the content
                            // between the body tags.
                            String res = EntityUtils.toString(response.getEntity(), "Shift_JIS");

                            res = GetBody(res);

                            return res;

                        } else if (status.getStatusCode() == HTTP_NOT_FOUND) {

                            String res = "<<ERROR>>" + status.getStatusCode() + ":Not Found";

                            Log.w(AppCommon.Tag, res);

                            return res;

                        } else if (status.getStatusCode() == HTTP_SERVER_ERROR) {

                            String res = "<<ERROR>>" + status.getStatusCode() + ":Internal Server Error";

                            Log.w(AppCommon.Tag, res);

                            return res;

                        } else {

                            String res = "<<ERROR>>" + status.getStatusCode() + ":サーバーエラー";

                            Log.w(AppCommon.Tag, res);

                            return res;
                        }
                    }
                };

                // Blocks until the handler returns. A timeout or I/O error throws here and becomes
                // the generic error string.
                response = httpClient.execute(requestMethod, responseHandler);

            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);

                response = "<<ERROR>>アプリエラー";

            } finally {
                if (null != httpClient) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

        } catch (Exception e) {
            // Catches failures while the request is being built, before any client exists.
            Log.e(AppCommon.Tag, e.getMessage(), e);

            response = "<<ERROR>>アプリエラー";
        }

        return response;
    }

    private static String GetBody(String response) {
        response = response.trim();

        String body = "";

        try {
            // The text is trimmed, then the part between "<body>" and "</body>" is taken, skipping
            // the 6 characters of the opening tag. For "<html><body>A\r\nB</body>", start is 6 and
            // end is 16, giving "A\r\nB" and, once CRLFs are removed, "AB".
            int startIndex = response.indexOf("<body>");
            int endIndex = response.indexOf("</body>");

            // If "</body>" is absent, endIndex is -1 and substring throws, which the catch turns
            // into the error string.
            body = response.substring(startIndex + 6, endIndex);

            body = body.replace("\r\n", "");

        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);

            // An answer without its body tags is a failure, not an empty success.
            body = "<<ERROR>>アプリエラー";
        }

        return body;
    }
}

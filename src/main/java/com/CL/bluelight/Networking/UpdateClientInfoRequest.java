/*
 * Fetches updated client information with a GET to a fixed base URL followed by a caller-supplied
 * string. The full URL is logged to logcat and to Util.addLog. A reply that parses as JSON with a
 * "status" field goes to the callback with the raw text. A failed request passes false with the
 * error's message.
 */
package com.CL.bluelight.Networking;

import android.util.Log;

import com.CL.bluelight.AppConstants;
import com.CL.bluelight.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpdateClientInfoRequest {

    /**
     * Resolves to "UpdateClientInfoRequest" and is used as the logcat tag for the URL and the
     * response.
     */
    private static final String TAG = UpdateClientInfoRequest.class.getSimpleName();

    public interface UpdateClientInfoRequestImpli {
        void onReceiveClientInfo(boolean isResult, String jsonResp);
    }

    private UpdateClientInfoRequestImpli sender;
    public UpdateClientInfoRequest(UpdateClientInfoRequestImpli sender)
    {
        this.sender = sender;
    }

    /**
     * param is appended exactly as given, with no separator or encoding added. The caller must
     * supply whatever query syntax and escaping the server expects.
     */
    public void requestAsync(String param)
    {
        // Http request
        AsyncHttpClient client = new AsyncHttpClient();

        Log.e(TAG, "API -->" + AppConstants.REQUEST_UPDATE_CLIENT_INFO + param);
        Log.e(TAG, "Params -->");
        Util.addLog("API -->" + AppConstants.REQUEST_UPDATE_CLIENT_INFO + param);
        Util.addLog("Params -->");
        // The same concatenated string that was logged above is the one requested.
        client.get(AppConstants.REQUEST_UPDATE_CLIENT_INFO + param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e(TAG, "Response -->" + response);
                // A body that isn't JSON or lacks "status" is reported as a failure with the
                // exception message.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        sender.onReceiveClientInfo(true, response);
                    } else {
                        sender.onReceiveClientInfo(true, response);
                    }
                } catch (Exception e) { sender.onReceiveClientInfo(false, e.getMessage()); }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure is logged under the "----**" tag rather than TAG before the listener
                // is told.
                Log.e("----**", "Error Message:" + error.getMessage());
                sender.onReceiveClientInfo(false, error.getMessage());
            }
        });
    }

}

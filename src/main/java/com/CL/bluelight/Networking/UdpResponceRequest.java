/*
 * Reports a server response back to the server by posting the sr id, response id, response text,
 * email, unique id and client id to the UDP-response URL. Each value is written both to logcat and
 * to Util.addLog before sending. The caller's tag comes back unchanged in the callback, so one
 * listener can tell apart several requests in flight. On success the raw body is forwarded without
 * parsing; on failure, the error's message is forwarded.
 */
package com.CL.bluelight.Networking;

import android.util.Log;

import com.CL.bluelight.AppConstants;
import com.CL.bluelight.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class UdpResponceRequest {

    public interface UdpResponceRequestImpli {
        void onUdpResJson(String tag, boolean isResult, String jsonResp);
    }

    private UdpResponceRequestImpli sender;
    public UdpResponceRequest(UdpResponceRequestImpli sender)
    {
        this.sender = sender;
    }


    /**
     * tag is final because the anonymous response handler captures it and passes it back to the
     * callback.
     */
    public void requestAsync(final String tag, String sr_id, String response_id, String serverresponse, String email, String unique_id, String client_id)
    {
        // Http request
        AsyncHttpClient client = new AsyncHttpClient();

        // Form keys mix naming styles (srid, response_id, vEmail, vUniqueId, iClientId); the
        // server reads them by these exact strings.
        RequestParams params = new RequestParams();
        params.put("srid", sr_id);
        params.put("response_id", response_id);
        params.put("serverresponse", serverresponse);
        params.put("vEmail", email);
        params.put("vUniqueId", unique_id);
        params.put("iClientId", client_id);

        // The logcat tag is "----**" followed by the caller's tag, so entries from one request can
        // be filtered together.
        Log.e("----**" + tag, "sr_id:" + sr_id);
        Log.e("----**" + tag, "response_id:" + response_id);
        Log.e("----**" + tag, "serverresponse:" + serverresponse);
        Log.e("----**" + tag, "email:" + email);
        Log.e("----**" + tag, "uniqueid:" + unique_id);
        Log.e("----**" + tag, "clientid:" + client_id);

        // Only sr_id, response_id and serverresponse go to Util.addLog; email and the ids appear
        // only in logcat.
        Util.addLog("UdpResponseRequest---->>");
        Util.addLog("sr_id:" + sr_id);
        Util.addLog("response_id:" + response_id);
        Util.addLog("serverresponse:" + serverresponse);
        Util.addLog("<<----------------->>");
        client.post(AppConstants.REQUEST_UDP_RESPONCE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e("----**" + tag, "Response:" + response);

                // The listener is called before the reply is logged through Util.addLog.
                sender.onUdpResJson(tag, true, response);
                Util.addLog("onSuccess Response"+response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The error's message, possibly null, replaces the body on this path.
                sender.onUdpResJson(tag, false, error.getMessage());
                Util.addLog("onFailure Response"+error.getMessage());
            }
        });
    }

}

/*
 * Fetches the client data with a plain GET to a fixed URL and hands the raw response text to the
 * callback given to the constructor. A body that parses as JSON with a "status" field is passed on
 * together with the text. A failed request passes false with the error's message in place of the
 * body.
 */
package com.CL.bluelight.Networking;

import android.util.Log;

import com.CL.bluelight.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class GetClientRequest {

    /**
     * Callers read jsonResp as a body on true, or as an error message on false.
     */
    public interface GetClientRequestImpli {
        void onReceiveClient(boolean isResult, String jsonResp);
    }

    private GetClientRequestImpli sender;
    public GetClientRequest(GetClientRequestImpli sender)
    {
        this.sender = sender;
    }

    /**
     * Takes no parameters, so every call requests the same AppConstants.REQUEST_GET_CLIENT
     * address.
     */
    public void requestAsync()
    {
        // Http request
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(AppConstants.REQUEST_GET_CLIENT, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // The whole body is written to logcat at error level on every reply.
                Log.e("----**", "Response:" + response);

                // If the body isn't JSON or lacks "status", the failure is reported with the
                // exception message.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        sender.onReceiveClient(true, response);
                    } else {
                        sender.onReceiveClient(true, response);
                    }
                } catch (Exception e) { sender.onReceiveClient(false, e.getMessage()); }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Throwable.getMessage can be null, so jsonResp may be null on this path.
                sender.onReceiveClient(false, error.getMessage());
            }
        });
    }

}

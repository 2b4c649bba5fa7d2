/*
 * Posts a unique code, tagged with source "Android", to the check-unique-code URL and reports the
 * outcome once through the callback given to the constructor. The callback gets true with the raw
 * body only when the JSON "status" equals "success", ignoring case. Any other status gives false
 * with the body, and an unparsable body or a failed request gives false with "*".
 */
package com.CL.bluelight.Networking;

import android.util.Log;

import com.CL.bluelight.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class CheckUniqueCodeRequest {

    public interface CheckUniqueCodeRequestImpli {
        void onReceiveUniqueCode(boolean isResult, String jsonResp);
    }

    /**
     * Set once in the constructor; both response handlers call it without a null check, so it must
     * not be null.
     */
    private CheckUniqueCodeRequestImpli sender;
    public CheckUniqueCodeRequest(CheckUniqueCodeRequestImpli sender)
    {
        this.sender = sender;
    }

    /**
     * Builds a new AsyncHttpClient on each call and returns at once; the result arrives later
     * through sender.
     */
    public void requestAsync(String code)
    {
        // Http request
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("source", "Android");
        params.put("code", code);

        client.post(AppConstants.REQUEST_CHECK_UNIQUE_CODE2, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when "status" is absent, so a body such as {"result":1}
                    // falls into the catch below and is reported as false with "*".
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        sender.onReceiveUniqueCode(true, response);
                    } else {
                        sender.onReceiveUniqueCode(false, response);
                    }
                } catch (Exception e) {
                    // "*" stands in for the body, so callers can tell a parse failure from a
                    // server reply that said no.
                    sender.onReceiveUniqueCode(false, "*");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("----**", "Error Message:" + error.getMessage());
                // A transport or HTTP error is reported the same way as a parse failure: false
                // with "*".
                sender.onReceiveUniqueCode(false, "*");
            }
        });
    }

}

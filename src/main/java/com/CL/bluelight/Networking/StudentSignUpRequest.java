/*
 * Posts a client id, a udid and the source "Android" to the student sign-up URL. It forwards the
 * raw reply to the callback without parsing it: true with the body on a successful HTTP response,
 * and false with the error's message otherwise.
 */
package com.CL.bluelight.Networking;

import android.util.Log;

import com.CL.bluelight.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class StudentSignUpRequest {

    public interface StudentSignUpRequestImpli {
        void onStudentSignup(boolean isResult, String jsonResp);
    }

    private StudentSignUpRequestImpli sender;
    /**
     * Fixed at "Android" and sent as the "source" form value on every request.
     */
    private String source = "Android";
    public StudentSignUpRequest(StudentSignUpRequestImpli sender)
    {
        this.sender = sender;
    }

    /**
     * Form keys are client_id, udid and source. The server reads these names, so they must stay as
     * written.
     */
    public void requestAsync(String client_id, String udid)
    {
        // Http request
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("client_id", client_id);
        params.put("udid", udid);
        params.put("source", source);

        client.post(AppConstants.REQUEST_STUDENT_SIGNUP, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e("----**", "Response:" + response);

                // The body is not inspected here. A server refusal returned with a success status
                // still arrives as true, and the callback has to parse the JSON itself.
                sender.onStudentSignup(true, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // jsonResp carries the error's message, which can be null, instead of a body.
                sender.onStudentSignup(false, error.getMessage());
            }
        });
    }

}

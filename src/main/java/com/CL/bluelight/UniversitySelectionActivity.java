/*
 * Drives first-time setup: the user enters a secret code of up to six characters, picks a
 * university from a server-supplied list, and registers the device for it. onCreate starts the
 * client-list request and opens a non-cancelable code dialog. Replies arrive through
 * onReceiveClient, onReceiveUniqueCode and onStudentSignup, the callbacks this activity implements
 * for its three request objects. Picking a list entry sets currentClient and reveals Done, whose
 * handler sends the sign-up with the FCM token from the "fcm" preferences and copies the client's
 * details into "spf". A successful sign-up stores the student id, opens HomeActivity and restarts
 * MyEventService.
 */
package com.CL.bluelight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.Networking.CheckUniqueCodeRequest;
import com.CL.bluelight.Networking.GetClientRequest;
import com.CL.bluelight.Networking.StudentSignUpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversitySelectionActivity extends AppCompatActivity implements GetClientRequest.GetClientRequestImpli ,StudentSignUpRequest.StudentSignUpRequestImpli , CheckUniqueCodeRequest.CheckUniqueCodeRequestImpli
{

    /**
     * progress covers the university spinner while a request runs; progressSecurityCode sits
     * inside the code dialog.
     */
    private ProgressBar progress,progressSecurityCode;

    private BetterSpinner spinUniversity;

    private SharedPreferences prefs;

    private Button btSend;
    /**
     * The secret-code dialog; only a successful code check dismisses it.
     */
    private AlertDialog dilog;
    private Logger log;
    private GetClientRequest request;
    private CheckUniqueCodeRequest requestUniqeCode;
    private StudentSignUpRequest requestStudentSignup;

    private MySharedPreference preference;

    /**
     * The entry picked in the spinner; it stays null until the first pick, and that same pick
     * reveals btnDone.
     */
    private ClientBean currentClient;
    Util util;
    private Button btnDone;

    /**
     * Backs the spinner adapter; it is cleared and refilled on every successful client-list reply,
     * so entries never pile up.
     */
    private ArrayList<ClientBean> data = new ArrayList<>();
    private TextView tvError;

    @Override
    protected void onCreate(Bundle inState)    {

        super.onCreate(inState);
        setContentView(R.layout.activity_university_selection);
        log = new Logger(AppConstants.isDebugable);
        request = new GetClientRequest(this);
        requestUniqeCode = new CheckUniqueCodeRequest(this);
        requestStudentSignup = new StudentSignUpRequest(this);
        // The "spf" file, separate from the "fcm" file that preference wraps.
        prefs = getSharedPreferences("spf", MODE_PRIVATE);
        preference = new MySharedPreference(this);

        progress = this.findViewById(R.id.progressLoader);
        btnDone = this.findViewById(R.id.btn_done);
        spinUniversity = this.findViewById(R.id.spin_university);

        util = new Util(this);
        // Without a connection no request is sent and the spinner stays empty, but the code dialog
        // below still opens.
        if (util.isConnectingToInternet())
        {
            showLoader();
            request.requestAsync();
        }
        else
        {
            Util.dialogForMessage(this, getResources().getString(R.string.no_internet_connection));
        }

        // An empty adapter keeps the spinner usable until onReceiveClient installs a
        // BetterSpinnerAdapter over the fetched clients.
        String[] noClients = new String[] {};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, noClients);
        spinUniversity.setAdapter(adapter);
        spinUniversity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once the fetched list is installed, the adapter's items are ClientBean objects,
                // which this cast relies on.
                currentClient = (ClientBean) parent.getAdapter().getItem(position);
                btnDone.setVisibility(View.VISIBLE);
            }
        });

        // Building the dialog also assigns btSend, progressSecurityCode and tvError, which
        // onReceiveUniqueCode later uses.
        dilog = alertWithCustomLayout(this, "Enter Secret Code");
        if (dilog != null)
            dilog.show();

    }

    /**
     * Swaps the spinner for the progress bar; hideLoader reverses the swap.
     */
    private void showLoader()
    {
        progress.setVisibility(View.VISIBLE);
        spinUniversity.setVisibility(View.GONE);
    }

    private void hideLoader()
    {
        progress.setVisibility(View.GONE);
        spinUniversity.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the client list with a direct AsyncHttpClient call and parses it the same way
     * onReceiveClient does.
     */
    private void  fetchClient()
    {
        AsyncHttpClient client  = new AsyncHttpClient();
        client.get(AppConstants.REQUEST_GET_CLIENT, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response =  new String(responseBody);
                log.p("Response:"+response);
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    // Any status other than "success" leaves the existing adapter in place; parse
                    // errors are dropped silently, and the loader is hidden either way.
                    if (status.equalsIgnoreCase("success"))
                    {
                        JSONArray array = jsonObj.getJSONArray("data");
                        data.clear();
                        for (int i = 0 ; i<array.length() ; i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            ClientBean item = new ClientBean();

                            item.setId(object.getString("ClientID"));
                            item.setName(object.getString("ClientName"));
                            item.setContact1(object.getString("Contact1"));
                            item.setContact2(object.getString("Contact2"));
                            item.setHostedServer(object.getString("HostedServer"));
                            item.setPort(object.getString("Port"));

                            data.add(item);
                        }
                        BetterSpinnerAdapter spAdapter = new BetterSpinnerAdapter(UniversitySelectionActivity.this, data);
                        spinUniversity.setAdapter(spAdapter);
                    }
                }
                catch (Exception e)
                {

                }
                hideLoader();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideLoader();
                // A 505 status gets its own message; every other failure code shares the generic
                // one.
                if(statusCode==505)
                {
                    log.alert(UniversitySelectionActivity.this,AppConstants.WEB_SERVICE_REQUEST_FAILURE_505).show();
                }
                else
                {
                    log.alert(UniversitySelectionActivity.this,AppConstants.WEB_SERVICE_REQUEST_FAILURE).show();
                }
            }
        });
    }


    public void onDoneClick(View v) {

        if (util.isConnectingToInternet())
        {
            log.p("----**token:"+preference.receiveToken());
            log.p("----**client id:"+currentClient.getId());
            try {
                // A null token means none is stored in the "fcm" file, so sign-up is abandoned
                // before anything is written to "spf".
                if(preference.receiveToken()==null)
                {
                    log.alert(UniversitySelectionActivity.this, "Connectivity Issue.Please check your internet connection. No Notification Token Found.").show();
                    return;
                }
            }catch (Exception e){
                System.out.println("----**Network Issue Catch");
            }

            // Both values must be non-empty; the request takes the client id first and the token
            // second.
            if (!preference.receiveToken().equals("") && !currentClient.getId().equals(""))
            {
                showLoader();
                // Hiding Done blocks repeat sign-ups until onStudentSignup shows the button again,
                // which it does on every reply path.
                btnDone.setVisibility(View.GONE);
                requestStudentSignup.requestAsync(currentClient.getId(),preference.receiveToken());
            }
            else
            {
                log.alert(UniversitySelectionActivity.this, "Token or Client is empty").show();
            }
            // These keys go to "spf", where HomeActivity and MyEventService read them, not the "fcm"
            // file that MySharedPreference uses. They are written on both branches above, before
            // any sign-up reply arrives.
            prefs.edit().putBoolean("is_configure", true).apply();
            prefs.edit().putString("client_id", currentClient.getId()).apply();
            prefs.edit().putString("client_name", currentClient.getName()).apply();
            prefs.edit().putString("contact1", currentClient.getContact1()).apply();
            prefs.edit().putString("contact2", currentClient.getContact2()).apply();
            prefs.edit().putString("client_server", currentClient.getHostedServer()).apply();
            // The port arrives from the server as a string and is stored in "spf" as an int, so
            // "8080" becomes 8080.
            prefs.edit().putInt("client_port", Integer.parseInt(currentClient.getPort())).apply();
        }
        else
        {
            Util.dialogForMessage(this, getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onReceiveClient(boolean sucess, String data) {

        hideLoader();
        // On failure, data carries the error text, which is shown as is; the loader was already
        // hidden above.
        if(!sucess){
            log.simpleAlertWithTitle(this,"Error",data).show();
            return;
        }
        try
        {
            JSONObject jsonObj = new JSONObject(data);
            String status = jsonObj.getString("status");
            // Only a "success" status rebuilds the list, and another status keeps the old adapter;
            // bad JSON or a missing field shows an alert instead.
            if (status.equalsIgnoreCase("success"))
            {
                JSONArray array = jsonObj.getJSONArray("data");
                this.data.clear();
                for (int i = 0 ; i<array.length() ; i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    ClientBean item = new ClientBean();

                    item.setId(object.getString("ClientID"));
                    item.setName(object.getString("ClientName"));
                    item.setContact1(object.getString("Contact1"));
                    item.setContact2(object.getString("Contact2"));
                    item.setHostedServer(object.getString("HostedServer"));
                    item.setPort(object.getString("Port"));

                    this.data.add(item);
                }
                BetterSpinnerAdapter spAdapter = new BetterSpinnerAdapter(this, this.data);
                spinUniversity.setAdapter(spAdapter);
            }
        }
        catch (Exception e)
        {
            log.alert(this," Error while fetching university").show();
        }

        hideLoader();
    }

    @Override
    public void onStudentSignup(boolean sucess, String data) {

        // Done and the loader are restored first, so every reply, success or error, leaves the
        // screen usable again.
        btnDone.setVisibility(View.VISIBLE);
        hideLoader();
        if(!sucess)
        {
            log.simpleAlertWithTitle(this,"Error",data).show();

            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if(json.getString("status").equals("success"))
            {
                String msg = json.getString("msg");
                String studentID = json.getString("studentid");
                // The student id goes to the "fcm" file through MySharedPreference, not to "spf".
                preference.saveStudentId(studentID);
                log.t(this,msg);
                log.p("----**"+preference.receiveStudentId());
                startActivity(new Intent(this, HomeActivity.class));
                this.finish();

                // Any existing MyEventService instance is asked to stop before startService is
                // called for a new one.
                if (MyEventService.getInstance() != null) {
                    MyEventService.getInstance().stopSelf();
                }

                startService(new Intent(this, MyEventService.class));

            }
            else if(json.getString("status").equals("error"))
            {
                // optString returns an empty message instead of throwing when "msg" is absent;
                // statuses other than "success" and "error" show nothing at all.
                log.simpleAlertWithTitle(this,"Status Error",json.optString("msg")).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the code-entry layout with no parent and wires its send button; the dialog is
     * created here but shown by the caller.
     */
    private AlertDialog alertWithCustomLayout(Activity activity, String message) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater()
                    .inflate(R.layout.dilog_secret_code, null);

            final EditText etCode = view.findViewById(R.id.etCode);
            // Caps input at six characters; shorter codes are still sent.
            etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

            btSend = view.findViewById(R.id.btSend);
            progressSecurityCode = view.findViewById(R.id.progressBar);
            tvError = view.findViewById(R.id.tvError);
            btSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tvError!=null)
                        tvError.setText("");
                    // An empty code only shows a toast; otherwise the check is sent and btSend
                    // stays disabled until onReceiveUniqueCode enables it again.
                    if (etCode.getText().toString().equals("")) {
                        Toast.makeText(UniversitySelectionActivity.this, "Please enter unique code.", Toast.LENGTH_SHORT).show();
                    } else {
                        requestUniqeCode.requestAsync(etCode.getText().toString());
                        btSend.setClickable(false);
                        progressSecurityCode.setVisibility(View.VISIBLE);
                    }
                }
            });
        // Back presses and outside taps cannot close the dialog, so passing the code check is the
        // only way past it.
        builder.setCancelable(false);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onReceiveUniqueCode(boolean success, String data) {
        // These are restored before the reply is inspected, so a failed or rejected check still
        // lets the user try again.
        btSend.setClickable(true);
        progressSecurityCode.setVisibility(View.GONE);
        // CheckUniqueCodeRequest reports false for a wrong code too; "*" alone means no usable answer.
        if(data.equals("*"))
        {
            Toast.makeText(this,"Server side error:",Toast.LENGTH_SHORT).show();
         return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if(json.getString("status").equals("success"))
            {
                // Only a "success" status closes the dialog. Any other status keeps it open with
                // an error line, and malformed JSON only stops the spinner.
                dilog.dismiss();
                Toast.makeText(this,json.getString("msg"),Toast.LENGTH_SHORT).show();
            }
            else   {
                progressSecurityCode.setVisibility(View.GONE);
                tvError.setText("Wrong security code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.CL.bluelight.FCM.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UniversitySelectionTest {
    private static final StandInServer server = StandIn.SERVER;

    /** Passes the secret-code dialog (after one wrong code) and picks the second university. */
    private static UniversitySelectionActivity pick() {
        UniversitySelectionActivity activity = Robolectric.buildActivity(UniversitySelectionActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.etCode);
        TextView error = dialog.findViewById(R.id.tvError);
        code.setText("XX0000");
        dialog.findViewById(R.id.btSend).performClick();
        StandIn.idleUntil(() -> "Wrong security code".equals(error.getText().toString()));
        code.setText("SV5678");
        dialog.findViewById(R.id.btSend).performClick();
        StandIn.idleUntil(() -> !dialog.isShowing());

        BetterSpinner spinner = activity.findViewById(R.id.spin_university);
        StandIn.idleUntil(() -> spinner.getAdapter().getCount() == 2);
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        spinner.onCommitCompletion(new CompletionInfo(0, 1, "South Valley College"));
        assertEquals("South Valley College", spinner.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_done).getVisibility());
        return activity;
    }

    @Test
    public void doneSignsTheDeviceUpThenOpensHomeAndStartsTheService() {
        Application app = StandIn.device();
        UniversitySelectionActivity activity = pick();
        Map<String, String> sent = StandIn.request("studentsignup", () -> activity.findViewById(R.id.btn_done).performClick());
        assertEquals("2", sent.get("client_id"));
        assertEquals("push-token-1", sent.get("udid"));

        assertEquals(HomeActivity.class.getName(), StandIn.started(activity));
        assertEquals(MyEventService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(true, new MySharedPreference(app).receiveStudentId().matches("[0-9]+"));
        assertEquals("South Valley College", app.getSharedPreferences("spf", 0).getString("client_name", null));
    }

    @Test
    public void withoutAPushTokenDoneShowsTheAlert() {
        UniversitySelectionActivity activity = pick();
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals("Connectivity Issue.Please check your internet connection. No Notification Token Found.", StandIn.dialogMessage());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}

/*
 * Robolectric tests that find activities through the package's manifest instead of naming them.
 * One resolves the launcher intent and checks that the first match shows the security-code field
 * and the send button. The other builds every declared activity through setup, which runs create,
 * start and resume. It then checks that each one put some view into its content frame.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final StandInServer server = StandIn.SERVER;

    @Test
    public void launcherOpensTheSecurityCodeScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.CL.bluelight");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // found.get(0) needs at least one launcher activity. An empty list fails with an index
        // error rather than an assertion.
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start).setup().get();
        assertNotNull(activity.findViewById(R.id.etCode));
        assertNotNull(activity.findViewById(R.id.btSend));
    }

    @Test
    public void everyActivityOfTheManifestOpensWithItsLayout() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (android.content.pm.ActivityInfo info : pm.getPackageInfo("com.CL.bluelight", PackageManager.GET_ACTIVITIES).activities) {
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity's class name is the failure message, so a blank screen names itself.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}

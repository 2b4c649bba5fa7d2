/*
 * Restarts MyEventService whenever this receiver fires: a live instance found through getInstance
 * is told to stop itself, then a fresh start is requested.
 */
package com.CL.bluelight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("MyReceiver","My Service started");
        if(MyEventService.getInstance() != null){

            MyEventService.getInstance().stopSelf();
        }
        Intent serviceIntent = new Intent(context, MyEventService.class);
        context.startService(serviceIntent);

    }
}

/*
 * Wraps debug logging and short toasts behind a flag set at construction, and builds AlertDialogs
 * without showing them; callers call show() themselves.
 */
package com.CL.bluelight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public class Logger {

    private static String TAG = "BlueLight";
    private boolean DEBUG;

    public Logger(boolean debugable) {
        DEBUG = debugable;
    }

    /**
     * Writes at debug level under the "BlueLight" tag, and only when the flag is true.
     */
    public void p(String msg){
        if (DEBUG){
            Log.d(TAG, msg);
        }
    }

    /**
     * The toast appears only in debug mode, so release users see nothing from these calls.
     */
    public void t(Activity a, String msg){
        if (DEBUG) Toast.makeText(a,msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both buttons have empty handlers, so either one simply closes the dialog.
     */
    public AlertDialog simpleAlertWithTitle(Activity a, String title, String msg){

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(msg)
                .setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        return dialog;
    }


    /**
     * A message with a single OK button that closes it; the dialog is returned unshown.
     */
    public AlertDialog alert(Activity a, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        return builder.create();
    }


}

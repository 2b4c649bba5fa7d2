/*
 * Sends one UDP datagram holding a fixed message to a host and port, then waits up to 10 seconds
 * for one reply. Results go to a UdpClientHandler: the state "received" followed by the reply
 * text, or "no_response" on timeout, and then UPDATE_END once the socket is closed. Each thread
 * performs a single exchange when started. updateContext must be called first if a send error is
 * to raise a notification, since sendNotification reads the context.
 */
package com.CL.bluelight.UDP;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.CL.bluelight.HomeActivity;
import com.CL.bluelight.R;
import com.CL.bluelight.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class UdpClientThread extends Thread{

    /**
     * Null until updateContext is called; only sendNotification reads it.
     */
    private Context context;
    private String dstAddress = "";
    private int dstPort = 0;
    private String SEND_MESSAGE = "";
    private boolean running;
    UdpClientHandler handler;
    /**
     * Kept as a field so the finally block can close it whichever step failed.
     */
    private DatagramSocket socket;

    private InetAddress address;

    /**
     * Only stores the values. Nothing is sent until start() runs run() on the new thread.
     */
    public UdpClientThread(String SEND_MESSAGE ,String addr, int port, UdpClientHandler handler) {
        super();
        this.SEND_MESSAGE = SEND_MESSAGE;
        dstAddress = addr;
        dstPort = port;
        this.handler = handler;
    }

    public void setRunning(boolean running){
        this.running = running;
    }

    private void sendState(String state){
        handler.sendMessage(Message.obtain(handler, UdpClientHandler.UPDATE_STATE, state));
    }

    @Override
    public void run() {
        Util.addLog("Data Packed sending Started");
        running = true;
        Util.addLog("Continue");
        try {
            Util.addLog("try block started");
            // An unbound socket on a port chosen by the system; the reply has to come back to this
            // same socket.
            socket = new DatagramSocket();
            Util.addLog("DatagramSocket");
            // A lookup failure throws UnknownHostException. Because the socket already exists, the
            // finally block still closes it and sends UPDATE_END.
            address = InetAddress.getByName(dstAddress);
            Util.addLog("InetAddress.getByName");
            // getBytes uses the platform default charset, and the reply below is decoded the same
            // way.
            byte[] buf = SEND_MESSAGE.getBytes();
            Util.addLog("buf-->" + buf);
            DatagramPacket packet = new DatagramPacket(buf,buf.length, address, dstPort);
            Util.addLog("DatagramPacket-->" + packet);
            // A send failure is caught here, so the thread still goes on to wait for a reply,
            // which then normally times out.
            try {
                socket.send(packet);
                Util.addLog("DatagramPacket  send in try-->");
            }catch (Exception ee){
                Util.addLog("DatagramPacket send Got Error-->"+ee.getLocalizedMessage());
                // The fixed text "error" becomes the body, and the exception message becomes the
                // title. An empty message falls back to the app name.
                sendNotification("error",ee.getLocalizedMessage());
            }

            Util.addLog("setSoTimeout -->" );
            // 10000 ms, set before receive, so the wait below blocks for at most 10 seconds.
            socket.setSoTimeout(10000);

            Util.addLog("Continue");
            Util.addLog("----**10");
            // The reply gets its own buffer, large enough for any datagram
            DatagramPacket packet2 = new DatagramPacket(new byte[65535], 65535);
            Util.addLog("DatagramPacket For Receive-->" + packet2);
            try {
                Util.addLog("DatagramPacket For Receive in try-->" + packet2.getData());
                socket.receive(packet2);
                Util.addLog("DatagramPacket For Receive After try-->" + packet2.getData());
            }catch (SocketTimeoutException ee){
                Util.addLog("DatagramPacket For Receive Got Error-->"+ee.getLocalizedMessage());
                handler.sendMessage(Message.obtain(handler, UdpClientHandler.UPDATE_MSG, "no_response"));
                Util.addLog("DatagramPacket For Receive Got Error After sending updated message-->"+ee.getLocalizedMessage());
                // The return still runs the finally block, so the listener sees "no_response" and
                // then clientEnd.
                return;
            }

            Util.addLog("Update State-->received");
            // The handler queues messages in order: "received" first, then the reply text, then
            // UPDATE_END from finally.
            sendState("received");
            Util.addLog("Update State After-->received");

            // getLength is the size of the reply actually read, so a 5-byte reply gives 5
            // characters and a 30-byte reply 30.
            String receivedString = new String(packet2.getData(), 0, packet2.getLength());
            Util.addLog("Received string !!! " + receivedString);
            handler.sendMessage(Message.obtain(handler, UdpClientHandler.UPDATE_MSG, receivedString));
            Util.addLog("Update Message After-->" + receivedString);
        } catch (SocketException e) {
            e.printStackTrace();
            Util.addLog("SocketException Got Error-->"+e.getLocalizedMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Util.addLog("UnknownHostException Got Error-->"+e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Util.addLog("IOException Got Error-->"+e.getLocalizedMessage());
        } finally {
            // If the DatagramSocket constructor threw, socket stays null and no UPDATE_END is
            // sent, so clientEnd is never called.
            if(socket != null){
                socket.close();
                handler.sendEmptyMessage(UdpClientHandler.UPDATE_END);
                Util.addLog("----**23");
                Util.addLog("finally sendEmptyMessage-->UPDATE_END");
            }
        }
    }

    /**
     * Builds a notification that opens HomeActivity with CLEAR_TOP, using the default notification
     * sound and auto-cancel when tapped.
     */
    private void sendNotification(final String message, String title) {
        String header = context.getString(R.string.app_name);
        header = TextUtils.isEmpty(title) ? header : title;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(header)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(generateRandomNo(), notificationBuilder.build());
    }

    public void updateContext(Context context){
        this.context = context;
    }

    /**
     * Seconds since the epoch, reduced modulo Integer.MAX_VALUE. For example, getTime 5999 ms
     * gives 5 s, which stays 5. Two notifications raised within the same second get the same id,
     * so the second one replaces the first.
     */
    private int generateRandomNo() {
        Date d = new Date();
        return (int) (d.getTime()/1000%Integer.MAX_VALUE);
    }
}

/*
 * Moves results from UdpClientThread onto the thread of this Handler's looper and turns each
 * message code into a listener call. UPDATE_STATE and UPDATE_MSG carry a String in msg.obj, and
 * UPDATE_END carries nothing. Messages are handled in the order they were sent.
 */
package com.CL.bluelight.UDP;

import android.os.Handler;
import android.os.Message;

public class UdpClientHandler extends Handler {
    /**
     * Message codes must match those used by UdpClientThread. Any other value falls through to
     * Handler's own handling.
     */
    public static final int UPDATE_STATE = 0;
    public static final int UPDATE_MSG = 1;
    public static final int UPDATE_END = 2;
    private OnHandleMessage listener;

    public UdpClientHandler(OnHandleMessage listener) {
        this.listener = listener;
    }

    public interface OnHandleMessage {
        void updateState(String state);
        void updateRxMsg(String rxmsg);
        void clientEnd();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_END:
                listener.clientEnd();
                break;
            case UPDATE_MSG:
                // The cast assumes obj is a String. The thread sends either the reply text or
                // "no_response".
                listener.updateRxMsg((String) msg.obj);
                break;
            case UPDATE_STATE:
                listener.updateState((String) msg.obj);
                break;
            default:
                super.handleMessage(msg);
        }

    }
}

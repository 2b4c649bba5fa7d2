/*
 * Runs one UDP exchange between UdpClientThread and a loopback socket held by the test. The test
 * checks that the thread sends its message as UTF-8 and that the handler's callbacks report the
 * state, the reply and the end, in that order.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;

import com.CL.bluelight.UDP.UdpClientHandler;
import com.CL.bluelight.UDP.UdpClientThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UdpClientThreadTest {

    /** Sends message to a peer that answers reply; returns the state then the message the handler got. */
    private static List<String> exchange(String message, String reply) throws Exception {
        // Each callback appends to one list, so the order of entries is the order of the calls.
        List<String> got = new ArrayList<>();
        UdpClientHandler handler = new UdpClientHandler(new UdpClientHandler.OnHandleMessage() {
            public void updateState(String state) {
                got.add(state);
            }

            public void updateRxMsg(String rxmsg) {
                got.add(rxmsg);
            }

            public void clientEnd() {
                got.add("end");
            }
        });
        // Port 0 takes any free port, and the socket is closed even when an assert fails.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The timeout makes a thread that never sends fail the test instead of hanging it.
            peer.setSoTimeout(5000);
            UdpClientThread thread = new UdpClientThread(message, "127.0.0.1", peer.getLocalPort(), handler);
            thread.updateContext(RuntimeEnvironment.getApplication());
            thread.start();
            DatagramPacket received = new DatagramPacket(new byte[100], 100);
            peer.receive(received);
            assertEquals(message, new String(received.getData(), 0, received.getLength(), StandardCharsets.UTF_8));
            byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
            // The answer goes to the address the message came from, which is the thread's own
            // socket.
            peer.send(new DatagramPacket(answer, answer.length, received.getSocketAddress()));
            // idleUntil runs the main looper until the handler reports the end.
            StandIn.idleUntil(() -> got.contains("end"));
        }
        return got;
    }

    @Test
    public void theReplyIsReadToItsOwnLengthEvenPastTheMessageSent() throws Exception {
        // The reply "9001" is shorter than the message sent and must come back whole, with nothing
        // of the sent message left behind.
        assertEquals(List.of("received", "9001", "end"), exchange("0|1|40.5|-74.25|C7|device-1", "9001"));
        // Ten reply bytes against a five-byte message: the reply must not be cut to the length of
        // what was sent.
        assertEquals(List.of("received", "ABCDEFGHIJ", "end"), exchange("12345", "ABCDEFGHIJ"));
    }
}

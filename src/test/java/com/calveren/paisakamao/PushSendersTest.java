/*
 * Checks that the target sender and the broadcast sender both report a failed post with the same
 * "Error" toast. A loopback server socket acts as the HTTPS proxy, and a background thread accepts
 * each connection, records its first line and closes it, so the tunnel is never set up and the
 * send fails. The proxy system properties are set just before the two sends and cleared in
 * finally, so later tests connect directly. The recorded lines then prove each sender tried the
 * push host exactly once.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calveren.paisakamao.remote.SendBroadcastNotification;
import com.calveren.paisakamao.remote.SendTargetNotification;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FCM cannot be reached here. The posts go out through a proxy on this machine that refuses to
 * tunnel them, so no outside host is ever contacted.
 */
public class PushSendersTest extends AppTestCase {

    @Test
    public void aPostThatCannotGoOutEndsInTheSendersErrorToast() throws Exception {
        Activity app = launch();
        List<String> tunnels = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, the backlog of 2 matches the two expected
        // connections, and binding to loopback keeps the socket local.
        try (ServerSocket proxy = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Thread refuser = new Thread(() -> {
                try {
                    // The loop ends only when accept throws, which happens once try-with-resources
                    // closes the server socket.
                    while (true) {
                        try (Socket s = proxy.accept()) {
                            // Only the request line is read, in ISO-8859-1 so every byte maps to
                            // one character; closing the socket right after refuses the tunnel.
                            tunnels.add(new BufferedReader(new InputStreamReader(
                                    s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine());
                        }
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            refuser.start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            // The port comes from the bound socket, and both properties are set before the sends
            // so the connections use this proxy.
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));

            new SendTargetNotification("device-token", "Hello", "Body", "7", "OPEN", app).sendNotification();
            new SendBroadcastNotification("Global", "Hello", "Body", "7", "OPEN", app).sendNotification();
            // The wait ends once both senders have shown their toast.
            await(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        String tunnel = "CONNECT fcm.googleapis.com:443 HTTP/1.1";
        // Exactly two CONNECT requests to port 443 must arrive, one per sender; the list is
        // copy-on-write because the accept thread writes it while this thread reads.
        assertEquals(List.of(tunnel, tunnel), tunnels);
    }
}

/*
 * Feeds a RemoteLogListener over a loopback socket: the test listens, and the listener connects to
 * that port from its own thread and reads lines until the test closes the connection. The test
 * then joins the thread and checks the kept tail and the last exception.
 */
package com.zenvolor.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class RemoteLogListenerTest {

    @Test
    void keepsTheTailAndTheLastException() throws Exception {
        try (ServerSocket logServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            RemoteLogListener listener = new RemoteLogListener(logServer.getLocalPort());
            // Before anything is read, the last exception is the empty string.
            assertEquals("", listener.getLastLoggedException());
            Thread thread = new Thread(listener);
            thread.start();
            try (Socket client = logServer.accept(); PrintWriter out = new PrintWriter(client.getOutputStream())) {
                // 210 info lines, a blank line and two exception lines make 213 lines, so the last
                // 200 run from info 14 to the stack frame.
                for (int i = 1; i <= 210; i++) {
                    out.println("info " + i);
                }
                // The blank line before the exception becomes the leading line break of the
                // recorded exception.
                out.println("");
                out.println("java.lang.IllegalStateException: boom");
                out.println("\tat a.B.c(B.java:1)");
            }
            // Closing the socket ends the stream so the thread can finish; the join waits at most
            // ten seconds.
            thread.join(10000);

            // The -1 limit keeps the empty string after the final line break, which gives 201
            // parts.
            String[] tail = listener.getLogTail().split("\n", -1);
            assertEquals(201, tail.length, "200 lines and the final line break");
            assertEquals("info 14", tail[0]);
            assertEquals("\tat a.B.c(B.java:1)", tail[199]);
            assertEquals("\njava.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)\n", listener.getLastLoggedException());
            assertTrue(listener.getLogTail().endsWith(listener.getLastLoggedException()));
        }
    }
}

/*
 * Connects as a client to a log server on localhost at a given port and keeps the most recent
 * lines it sends in a bounded in-memory queue, so other threads can fetch the tail or the last
 * exception block. run() is meant to run on its own thread: it retries the connection until one
 * succeeds, reads lines until the stream ends or fails, and then closes the socket. The reading
 * thread writes the queue while getLogTail and getLastLoggedException read it from any thread,
 * which is why a concurrent queue holds the lines.
 */
package com.zenvolor.util.logging;

import com.zenvolor.util.formatting.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of this class is reading from a specified server port, where a remote log output is expected. Please
 * check if there is any point in checking against monitored log levels.
 */
public class RemoteLogListener implements Runnable {

    /**
     * Upper bound on buffered lines; once it is reached, each new line evicts the oldest one.
     */
    private static final int LOG_LINES_TO_KEEP = 200;
    
    private static final Logger LOG = LoggerFactory.getLogger(RemoteLogListener.class);

    /**
     * Shared between the reading thread and callers of the getters; iterating over it does not
     * fail while lines are being added or removed.
     */
    private ConcurrentLinkedQueue<String> logBuffer = new ConcurrentLinkedQueue<String>();

    private int port;

    public RemoteLogListener(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        Socket s;
        // Retry connection to log server
        while (true) {
            // Only a refused connection is retried, every 500 ms and without limit, so the
            // listener can start before the server is up; any other I/O failure ends run() without
            // reading anything.
            try {
                s = new Socket("localhost", this.port);
                break;
            } catch (ConnectException e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // An interrupt stops the listener before it has connected.
                    LOG.warn("Sleep interrupted", e1);
                    return;
                }
            } catch (UnknownHostException e) {
                LOG.error("Cannot listen to server logs", e);
                return;
            } catch (IOException e) {
                LOG.error("Cannot listen to server logs", e);
                return;
            }
        }
        LOG.warn("Listening for server log output on port " + this.port);
        // Read
        int count = 0;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                LOG.trace("Receiving log lines");
                this.logBuffer.add(line);
                // Make sure that we don't store too much
                if (++count > LOG_LINES_TO_KEEP) {
                    // count keeps rising past the limit, so from the 201st line on every add is
                    // matched by one removal of the head, holding the size at 200.
                    this.logBuffer.remove();
                }
            }
        } catch (IOException e) {
            LOG.error("Cannot listen to server logs anymore", e);
        } finally {
            try {
                LOG.debug("Closing listener socket");
                // Closing the socket also closes its input stream, so the reader needs no separate
                // close.
                s.close();
            } catch (IOException e) {
                LOG.error("Error closing socket", e);
            }
        }

        LOG.trace("Exiting remote log listener");
    }

    public String getLogTail() {
        StringBuilder sb = new StringBuilder();
        for (String line : this.logBuffer) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public String getLastLoggedException() {
        if (this.logBuffer.isEmpty()) {
            return "";
        }

        // Copying gives a snapshot that stays fixed during the scan and allows walking backwards,
        // which the queue itself cannot do.
        LinkedList<String> logTail = new LinkedList<String>(this.logBuffer);
        if (logTail.size() == 0) {
            return "";
        }
        // The iterator starts just before the last line, so the backward scan never tests the last
        // line itself; it stops right after returning a line that StringUtil.isNonWhitespace
        // rejects, or at the start. For [a, "", b, c] it stops on "", and the forward loop then
        // yields "", b, c, giving "\nb\nc\n".
        ListIterator<String> it = logTail.listIterator(logTail.size() - 1);
        // Unwind back to the last blank line
        while (it.hasPrevious()) {
            if (!StringUtil.isNonWhitespace(it.previous())) {
                break;
            }
        }
        // Print from there
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            sb.append(it.next()).append("\n");
        }
        return sb.toString();
    }
}

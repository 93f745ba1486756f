package com.zenvolor.util.ldap.accessor;

/**
 * Counts the client connections that the in-memory test servers hold open, by their reader threads.
 */
final class OpenConnections {

    private OpenConnections() {
    }

    /**
     * The connections open once the garbage collector has closed those that earlier calls left
     * open, so that a count taken later shows only what came after.
     */
    static int settled() throws InterruptedException {
        System.gc();
        System.runFinalization();
        return after(0);
    }

    private static int now() {
        // This counts reader threads of every in-memory server in this JVM. Callers therefore
        // compare counts taken just before and after one call.
        return (int) Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("LDAPListener client connection reader")).count();
    }

    /**
     * Waits up to two seconds for the servers to see closed connections; returns the count then.
     */
    static int after(int expected) throws InterruptedException {
        // Stops early once the count falls to expected. A count still higher after 20 polls is
        // returned for the caller to assert.
        for (int i = 0; i < 20 && now() > expected; i++) {
            Thread.sleep(100);
        }
        return now();
    }
}

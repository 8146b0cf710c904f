package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs BackendServer in its own JVM (a JDK HTTPS server inside a Robolectric JVM breaks while
 * Conscrypt is the first provider), waits for its READY line and keeps its stdout lines, so tests can read the
 * SMS codes and captcha texts it writes there. Port: -Dbackend.port, else 443.
 */
public final class BackendProcess implements AutoCloseable {
    /**
     * How long lastField waits for a matching line.
     */
    private static final long WAIT_MS = 3000;
    /**
     * Key in the system properties under which the shared server is held.
     */
    private static final String SHARED = "backend.process.shared";

    private final Process process;
    private final List<String> lines;
    private final int port;
    private final BufferedReader out;

    private BackendProcess(int port) throws IOException {
        this.port = port;
        lines = new ArrayList<>();
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dbackend.watchStdin=true",
                // bind where the test JVM's hosts file sends the app's host names
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"),
                "-Dbackend.bind=suite-app.store.example",
                "-Dbackend.keystore=" + System.getProperty("javax.net.ssl.trustStore", "target/tls/server.p12"),
                "-cp", System.getProperty("java.class.path"),
                BackendServer.class.getName(), String.valueOf(port));
        // Errors of the child show in the test's output; stdout is kept for READY and the logged
        // codes.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        process = builder.start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine(); // blocks until READY or the child exits
        if (line == null || !line.startsWith("READY ")) {
            // A failed start kills the child, so no process is left behind.
            close();
            throw new IllegalStateException("backend did not start: " + line);
        }
    }

    @SuppressWarnings("unchecked")
    private BackendProcess(Object[] held) {
        process = (Process) held[0];
        out = (BufferedReader) held[1];
        lines = (List<String>) held[2];
        port = (Integer) held[3];
    }

    /** A server of its own; close() ends it. */
    public static BackendProcess launch() throws IOException {
        return new BackendProcess(Integer.getInteger("backend.port", 443));
    }

    /**
     * One server per test JVM, ended when the JVM exits; do not close it. Kept in the system properties, as
     * Robolectric loads this class again in each of its sandboxes.
     */
    public static BackendProcess start() throws IOException {
        // The system properties object is the same in every sandbox, so this lock serialises
        // starts across them.
        synchronized (System.getProperties()) {
            Object[] held = (Object[]) System.getProperties().get(SHARED);
            // A dead child is replaced by a new launch.
            if (held == null || !((Process) held[0]).isAlive()) {
                final BackendProcess started = launch();
                Runtime.getRuntime().addShutdownHook(new Thread(started::close));
                // Plain JDK types only: a BackendProcess made under another sandbox's class loader
                // cannot be cast to this one.
                held = new Object[] {started.process, started.out, started.lines, started.port};
                System.getProperties().put(SHARED, held);
            }
            return new BackendProcess(held);
        }
    }

    /** https://host[:port]path */
    public String url(String host, String path) {
        // Port 443 is the HTTPS default and is left out of the URL.
        return "https://" + host + (port == 443 ? "" : ":" + port) + path;
    }

    /** The last SMS code the server sent to phone. */
    public String lastSmsCode(String phone) throws IOException, InterruptedException {
        return lastField("SMS " + phone + " ");
    }

    /** The text of the captcha issued under key. */
    public String captchaText(String key) throws IOException, InterruptedException {
        return lastField("CAPTCHA " + key + " ");
    }

    /** Reads what the server has written so far (it writes a line before it answers), newest match first. */
    private String lastField(String prefix) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // The line list is shared by every handle to the same server.
            synchronized (lines) {
                while (out.ready()) lines.add(out.readLine());
                // Newest first, so a code sent again wins over an older one.
                for (int i = lines.size() - 1; i >= 0; i--) {
                    if (lines.get(i).startsWith(prefix)) return lines.get(i).substring(prefix.length());
                }
            }
            // Gives null after WAIT_MS, or at once when the child has died.
            if (System.currentTimeMillis() > end || !process.isAlive()) return null;
            Thread.sleep(20);
        }
    }

    @Override
    public void close() {
        process.destroy();
        try {
            // A bounded wait, so a hung child cannot stall shutdown.
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller.
            Thread.currentThread().interrupt();
        }
    }
}

package com.dravinor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the stand-in server with the built mod jar as a user does (its own JVM, in a fresh game
 * folder) and talks to its console: lines in, output out.
 */
final class Console implements AutoCloseable {
    final Path dir;
    private final Process process;
    private final BufferedWriter in;
    private final StringBuffer out = new StringBuffer();
    private final Thread reader;

    private Console(Path dir, Process process) {
        this.dir = dir;
        this.process = process;
        this.in = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
        reader = new Thread(() -> {
            try (Reader s = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                char[] buf = new char[8192];
                int n;
                while ((n = s.read(buf)) > 0) out.append(buf, 0, n);
            } catch (IOException ignored) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts a server; config lines (TOML, may be empty) are written to the config file first. */
    static Console start(String config, boolean client) throws IOException {
        Path dir = Files.createTempDirectory("ei-console");
        if (config != null && !config.isEmpty()) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/embodied_intelligence-common.toml"), config);
        }
        String cp = Files.readString(Path.of(System.getProperty("standinClasspath"))).trim();
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, "standin.Launcher", "--mod", System.getProperty("modJar"), "--seed", "1"));
        if (client) cmd.add("--client");
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        return new Console(dir, p);
    }

    /** Runs a whole session: the lines, then stop; returns everything the server printed. */
    static String run(String config, String... lines) throws Exception {
        try (Console c = start(config, false)) {
            for (String l : lines) c.send(l);
            return c.stop();
        }
    }

    private static final Pattern ENTITY = Pattern.compile(
            "Entity (\\d+) \\S+ at (\\S+) (\\S+) (\\S+)(?: health (\\S+)/)?(?:.* head (\\S+) (\\S+))?");

    /** Each `entity <id>` reply for that id, in order: x, y, z, health, head yaw, pitch (NaN where not shown). */
    static List<double[]> entityRows(String out, int id) {
        List<double[]> rows = new ArrayList<>();
        Matcher m = ENTITY.matcher(out);
        while (m.find()) {
            if (Integer.parseInt(m.group(1)) != id) continue;
            double[] r = new double[6];
            for (int i = 0; i < 6; i++) r[i] = m.group(i + 2) == null ? Double.NaN : Double.parseDouble(m.group(i + 2));
            rows.add(r);
        }
        return rows;
    }

    void send(String line) throws IOException {
        in.write(line);
        in.newLine();
        in.flush();
    }

    /** Waits until the output holds the text, and returns the output so far. */
    String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!out.toString().contains(text)) {
            if (System.currentTimeMillis() > end || !process.isAlive() && !out.toString().contains(text)) {
                throw new AssertionError("no \"" + text + "\" in output:\n" + out);
            }
            Thread.sleep(20);
        }
        return out.toString();
    }

    String stop() throws Exception {
        send("stop");
        in.close();
        if (!process.waitFor(120, TimeUnit.SECONDS)) process.destroyForcibly();
        reader.join(10_000);
        return out.toString();
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}

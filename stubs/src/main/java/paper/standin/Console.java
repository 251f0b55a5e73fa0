// Stand-in server (for Paper's console): the main class of paper-standin.jar.
package paper.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@code java -jar paper-standin.jar [--without Vault,PlaceholderAPI]}: a server in the current folder that
 * loads {@code plugins/*.jar}, ticks 20 times a second and runs the lines of stdin between ticks.
 */
public final class Console {
    private static final String END = new String("end of input");

    private Console() {
    }

    public static void main(String[] args) throws InterruptedException {
        Set<String> without = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--without")) {
                without.addAll(List.of(args[++i].split(",")));
            }
        }
        StandInServer server = new StandInServer(new File("."), without);
        server.output().forEach(System.out::println);
        server.echo = true;
        server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long resumeAt = 0;
        long next = System.nanoTime();
        while (!server.stopRequested) {
            next += 50_000_000L;
            server.tick();
            for (String line; server.currentTick() >= resumeAt && !server.stopRequested
                && (line = lines.poll()) != null; ) {
                String[] word = line.strip().split(" +");
                if (line == END) {
                    server.stopRequested = true;
                } else if (word[0].equals("wait") && word.length > 1 && word[1].matches("\\d+(\\.\\d+)?")) {
                    server.print("> " + line.strip());
                    resumeAt = server.currentTick() + Math.round(Double.parseDouble(word[1]) * 20);
                } else {
                    server.console(line);
                }
            }
            long late = System.nanoTime() - next;
            if (late < 0) {
                Thread.sleep(-late / 1_000_000, (int) (-late % 1_000_000));
            } else if (late > 5_000_000_000L) {
                next = System.nanoTime();
            }
        }
        server.stop();
        System.exit(0);
    }
}

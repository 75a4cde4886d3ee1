// Stand-in server: the console start. Loads and enables the plug-in jar given as the argument,
// ticks 20 times a second and reads lines:
//   /efsun ...               runs as the console
//   <name>: /efsun ...       runs as that player, who joins on first mention
//   <name>: click <raw slot> [left|right|shift_left|number_key <hotbar 0-8>]   clicks the open menu
//   <name>: close | quit     closes the open menu | leaves
//   op <name>                makes a player op
//   stop (or end of input)   disables the plug-in and exits
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.event.inventory.ClickType;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLoggerName() + "] " + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        StandInServer server = new StandInServer(new File("."));
        server.echo = true;
        server.load(new File(args[0]));
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) {
                    server.tick(1);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            synchronized (server) {
                try {
                    run(server, line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
        }
        synchronized (server) {
            server.stop();
        }
        System.out.println("Server stopped.");
    }

    private static void run(StandInServer server, String line) {
        int colon = line.indexOf(':');
        if (line.isEmpty()) return;
        if (line.startsWith("op ")) {
            server.join(line.substring(3).trim()).setOp(true);
            System.out.println("Made " + line.substring(3).trim() + " a server operator");
        } else if (line.startsWith("/")) {
            server.dispatchCommand(server.console, line.substring(1));
        } else if (colon > 0) {
            StandInPlayer player = server.join(line.substring(0, colon).trim());
            String[] words = line.substring(colon + 1).trim().split(" +");
            switch (words[0]) {
                case "close" -> player.closeInventory();
                case "quit" -> server.quit(player);
                case "click" -> player.click(Integer.parseInt(words[1]), words.length > 2 ? ClickType.valueOf(words[2].toUpperCase()) : ClickType.LEFT,
                        words.length > 3 ? Integer.parseInt(words[3]) : -1);
                default -> server.dispatchCommand(player, line.substring(colon + 1).trim().replaceFirst("^/", ""));
            }
        } else {
            System.out.println("Unknown line. Try: /efsun ..., <name>: /efsun ..., <name>: click <slot>, <name>: close, op <name>, stop");
        }
    }
}

// Stand-in for the Paper server's start (stubs/): loads the plug-in jars given as arguments,
// enables them, runs console commands from standard input and disables them on "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.loadPlugin(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Main.class.getClassLoader()));
        }
        server.enablePlugins();
        server.getScheduler().settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) server.dispatchCommand(server.getConsoleSender(), line.trim().replaceFirst("^/", ""));
            // Ticks pass only in settle, not twenty a second as on Paper.
            server.getScheduler().settle();
        }
        server.disablePlugins();
        server.getScheduler().settle();
        System.exit(0);
    }
}

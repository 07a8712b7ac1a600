/*
 * Stand-in for the adventure data server, which can't be had here. It serves over HTTP, on this
 * machine's loopback, the files of one folder: stubs/data holds a plain placeholder image for each
 * file of the adventure that the app plays. An unknown name answers 404. It counts, by name, the
 * files it served.
 *
 * Run: java stubs/DataServer.java [port] [folder]     (defaults: 8765 stubs/data, the port of the
 * app's data_server_url setting)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataServer {
    public static final int PORT = 8765;

    private final HttpServer server;
    public final Map<String, Integer> served = new ConcurrentHashMap<>();

    public DataServer(int port, Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            served.merge(name, 1, Integer::sum);
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg" : "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public DataServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        new DataServer(port, folder).start();
        System.out.println("Data server stand-in on http://localhost:" + port + "/ serving " + folder);
    }
}

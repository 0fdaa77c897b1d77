// Stand-in for the app's content server, which can't be had here: a small JDK HttpServer on this
// machine. GET serves files from the data folder (in .json files "{server}" becomes this server's
// own base URL, so icons and links point back at it); POST bodies are recorded and printed.
// Run: java stubs/server/stub/ContentServer.java [port] [data folder]
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentServer {
    /** Every POST as "path body", in arrival order. */
    public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                posts.add(path + " " + text);
                System.out.println("POST " + path + " " + text);
                body = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(data, path);
                if (!file.isFile() || path.contains("..")) {
                    status = 404;
                    body = new byte[0];
                } else if (path.endsWith(".json")) {
                    body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                            .replace("{server}", base).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = Files.readAllBytes(file.toPath());
                }
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Content server on http://localhost:" + port + "/");
    }
}

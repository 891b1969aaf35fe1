/*
 * Stand-in for the download server behind http://www.edu-download.example/download/chinese/<file>:
 * a small static file server on 127.0.0.1 over one folder. The app's URLs stay as written; the JVM
 * reaches this server through its proxy settings (http.proxyHost/http.proxyPort), which start()
 * points here. GET sends the file, HEAD answers 200 alone; a file not in the folder is 404.
 */
package downloadserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer {
    private static final String PATH = "/download/chinese/";
    private final HttpServer server;

    private DownloadServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(PATH.length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] data = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(data);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves the folder and points the JVM's HTTP proxy at this server. */
    public static DownloadServer start(File folder) throws IOException {
        DownloadServer s = new DownloadServer(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }
}

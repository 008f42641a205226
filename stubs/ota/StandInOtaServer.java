/*
 * Stand-in for the OTA server (http://ota.example, which can't be had): a small HTTP server on
 * 127.0.0.3 port 80 that serves a folder given at start. A GET of a path answers the file at that
 * path in the folder (the query is ignored): the info files (fwinfo.ini, poiinfo.ini,
 * voiceinfo.txt, langsinfo.txt, each a JSON object) and the files to download, with
 * Content-Length, and with 206 Partial Content from the offset of a "Range: bytes=<n>-" header.
 * A POST to /firmware/email takes the e-mail request (form field "data"), keeps it (see
 * getEmailRequests) and answers {"error":0,"message":"OK"}. It is not the real server; it only
 * lets the app's code run against it. The host name reaches it through the hosts entry
 * "127.0.0.3 ota.example" (see README).
 *
 * Alone: java -cp target/classes ota.StandInOtaServer <folder>
 */
package ota;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dashcam.StandInDashcam;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInOtaServer {
    public static final String ADDRESS = "127.0.0.3";

    private final File folder;
    private final List<String> emailRequests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public StandInOtaServer(File folder) {
        this.folder = folder;
    }

    public File getFolder() {
        return folder;
    }

    /** The "data" of each e-mail request taken, oldest first. */
    public List<String> getEmailRequests() {
        return emailRequests;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops answering: connections are refused. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/firmware/email")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int before = emailRequests.size();
                for (String pair : form.split("&")) {
                    if (pair.startsWith("data=")) {
                        emailRequests.add(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                    }
                }
                byte[] body = (emailRequests.size() > before ? "{\"error\":0,\"message\":\"OK\"}"
                        : "{\"error\":1,\"message\":\"no data\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else if ("GET".equals(exchange.getRequestMethod()) && !path.contains("..")) {
                StandInDashcam.serve(exchange, new File(folder, path));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInOtaServer <folder>");
            return;
        }
        new StandInOtaServer(new File(args[0])).start();
        System.out.println("stand-in OTA server serving " + args[0] + " on http://" + ADDRESS + "/ (ota.example)");
    }
}

// Stand-in for the app's payments back end (the servers behind app-server.example,
// payments-api.example, payments.example and billing.example). It serves the same JSON
// calls over HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) from the data in data.json.
// This file holds the public API, the two servers, the routing and the non-JSON files;
// the JSON calls themselves are in Api.java. Like anyone on the network, it sees what comes
// over plain HTTP, and keeps the requests that carried an agent's secret key.
package payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static boolean started;
    private static Api api; // all state; guarded by PaymentsServer.class

    /** Binds 127.0.0.1:80 and 127.0.0.1:443 once per JVM and loads the data. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            api(); // loads the data unless reset() already did
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "payments-standin");
                t.setDaemon(true);
                return t;
            });
            SSLContext ssl = sslContext();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (IOException e) {
                http.stop(0); // free port 80 so a later start() can try again
                throw e;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", PaymentsServer::handle);
                s.setExecutor(pool);
                s.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("payments stand-in could not start: " + e, e);
        }
    }

    /** Reloads the data file, dropping credits, operations, SMS codes and paid bills. */
    public static synchronized void reset() {
        String file = System.getProperty("standin.data", "stubs/server/payments/data.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            api = new Api(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load " + file + ": " + e, e);
        }
    }

    /** The agent's current credit. */
    public static synchronized double credit(String agentId) {
        return api().credit(agentId);
    }

    /** The last SMS code "sent" to that agent, or null. */
    public static synchronized String smsCode(String centerId) {
        return api().smsCode(centerId);
    }

    /** The plain-HTTP requests that carried an agent's secret key, since the last reset(). */
    public static synchronized List<String> secretsInClear() {
        return new ArrayList<>(api().secretsInClear);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Payments stand-in listening on http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static Api api() {
        if (api == null) {
            reset();
        }
        return api;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!(ex instanceof HttpsExchange)) {
                synchronized (PaymentsServer.class) {
                    api().heardInClear(ex.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
                }
            }
            if (method.equals("GET") && path.matches("/receipts/[^/]+\\.png")) {
                send(ex, 200, "image/png", receiptPng());
                return;
            }
            if (method.equals("GET") && path.equals("/downloads/abkareno.apk")) {
                String version;
                synchronized (PaymentsServer.class) {
                    version = api().version();
                }
                send(ex, 200, "application/vnd.android.package-archive", apk(version));
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JSONObject in;
            try {
                in = new JSONObject(text.isEmpty() ? "{}" : text);
            } catch (JSONException e) {
                sendJson(ex, 400, Api.error("Bad JSON"));
                return;
            }
            JSONObject out;
            synchronized (PaymentsServer.class) {
                out = api().route(method, path, query(ex.getRequestURI().getRawQuery()), in);
            }
            if (out == null) {
                sendJson(ex, 404, Api.error("Not Found"));
            } else {
                sendJson(ex, 200, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, Api.error("Server Error"));
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, JSON_TYPE, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    /** A plain green rectangle standing in for the photo of a deposit receipt. */
    private static byte[] receiptPng() throws IOException {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A small zip holding a text file with the version, standing in for the new APK. */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}

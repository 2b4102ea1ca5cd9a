// Stand-in for the app's servers (every http://*.example host under /device/, which cannot be had):
// one small HTTP server that the app reaches through the JVM proxy properties http.proxyHost/http.proxyPort.
// https://*.example requests reach the same handler through a CONNECT tunnel (https.proxyHost/https.proxyPort =
// tunnelPort()) and a TLS server whose self-made certificate for *.example is in sslContext(); the client trusts it
// by using that context's socket factory.
// Community scripts go to Community, the content side (lists, documents, images, pages) to Content.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private final SSLContext sslContext;
    private final ExecutorService executor;
    private final Community community;
    private final Content content;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, List<String>> schemes = new HashMap<>();

    private StubServer(int port, File data) throws IOException {
        community = new Community(new File(data, "community"));
        content = new Content(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        sslContext = selfSigned();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        tls.setExecutor(executor);
        tls.createContext("/", this::serve);
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(this::acceptTunnels);
    }

    /** Starts the server on the given port (0 = a free one) with the data dir of system property stubserver.data, else stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port, new File(System.getProperty("stubserver.data", "stubs/server/data")));
        s.server.start();
        s.tls.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the CONNECT tunnel to the TLS side, for https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Holds the certificate the TLS side shows; its socket factory trusts it. */
    public SSLContext sslContext() {
        return sslContext;
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    /** The decoded params of each request that reached the given script (path after /device/, e.g. "postCadence.php"), oldest first. */
    public List<Map<String, String>> received(String script) {
        synchronized (received) {
            List<Map<String, String>> list = received.get(script);
            return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
        }
    }

    /** "https" or "http": how each request that reached the given script came, oldest first. */
    public List<String> schemes(String script) {
        synchronized (received) {
            List<String> list = schemes.get(script);
            return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.port());
        System.out.println(s.tunnelPort());
    }

    /** A key store made by the JDK's keytool, with one key and a self-signed certificate for *.example. */
    private static SSLContext selfSigned() throws IOException {
        File store = File.createTempFile("stubserver", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "stubserver".toCharArray();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stubserver",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stubserver", "-ext", "SAN=dns:*.example").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
        }
    }

    /** The https proxy: answers each CONNECT and pipes the connection to the TLS side. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException | RejectedExecutionException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", tls.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {   // the CONNECT request, up to its empty line
                int b = in.read();
                if (b < 0) return;
                last = (last << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> pipe(target, c));
            pipe(c, target);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = answer(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            send(ex, reply);
        } finally {
            ex.close();
        }
    }

    private Reply answer(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(uri.getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), params);
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        Reply reply = null;
        if (path.startsWith("/device/")) {
            path = path.substring("/device/".length());
            synchronized (received) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(Collections.unmodifiableMap(params));
                schemes.computeIfAbsent(path, k -> new ArrayList<>()).add(ex instanceof HttpsExchange ? "https" : "http");
            }
            reply = community.handle(path, params);
            if (reply == null) reply = content.handle(path, params);
        }
        return reply != null ? reply : new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

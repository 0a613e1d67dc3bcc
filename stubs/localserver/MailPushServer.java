/*
 * Stand-in for the three outside servers the app calls: the OTP mail service
 * (https://otp-service.example/otp_mail.php), the job mailer (https://mailer.example/job_mail.php)
 * and Firebase Cloud Messaging's legacy send API (https://fcm.googleapis.com/fcm/send).
 * A small local server (JDK only) on 127.0.0.1 that the app reaches as its HTTP/HTTPS proxy
 * (http.proxyHost/Port, https.proxyHost/Port); it writes each mail or push it takes as one
 * readable file in the outbox folder (system property stub.outbox.dir, default target/outbox).
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class MailPushServer {
    private static final AtomicLong SEQ = new AtomicLong();
    private static SSLContext tls;

    private final ServerSocket server;
    private final Thread acceptor;

    private MailPushServer(ServerSocket server) {
        this.server = server;
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "MailPushServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static MailPushServer start(int port) {
        try {
            return new MailPushServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        } catch (IOException e) {
            throw new IllegalStateException("MailPushServer: cannot listen on port " + port, e);
        }
    }

    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        MailPushServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("MailPushServer on 127.0.0.1:" + s.getPort() + ", outbox " + outbox().getAbsolutePath());
        s.acceptor.join();
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "MailPushServer-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            Socket s = socket;
            String line = readLine(s.getInputStream());
            Map<String, String> headers = readHeaders(s.getInputStream());
            String scheme = "http://";
            String host = headers.get("host");
            if (line != null && line.startsWith("CONNECT ")) {
                String authority = line.split(" ")[1];
                host = authority.split(":")[0];
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                ssl.setUseClientMode(false);
                s = ssl;
                scheme = "https://";
                line = readLine(s.getInputStream());
                headers = readHeaders(s.getInputStream());
            }
            if (line == null) {
                return;
            }
            String target = line.split(" ")[1];
            if (target.startsWith("/")) {
                target = scheme + host + target;
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            new DataInputStream(s.getInputStream()).readFully(body);
            handle(s, target, headers, new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("MailPushServer: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Socket s, String target, Map<String, String> headers, String body) throws Exception {
        URI uri = new URI(target);
        String where = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        if (where.equals("https://otp-service.example/otp_mail.php") || where.equals("https://mailer.example/job_mail.php")) {
            Map<String, String> q = query(uri.getRawQuery());
            if (q.get("email") == null || q.get("email").isEmpty()) {
                respond(s, 400, "text/plain", "e");
                return;
            }
            boolean otp = where.startsWith("https://otp");
            StringBuilder text = new StringBuilder();
            line(text, "to", q.get("email"));
            if (otp) {
                line(text, "code", q.get("code"));
            } else {
                line(text, "name", q.get("name"));
                line(text, "text", q.get("msg"));
            }
            store(otp ? "otp" : "mail", text);
            respond(s, 200, "text/plain", "s");
        } else if (where.equals("https://fcm.googleapis.com/fcm/send")) {
            String auth = headers.get("authorization");
            // Only the "key=" prefix is checked and the key itself is never validated, whereas FCM
            // answers 401 to a server key it does not know.
            if (auth == null || !auth.trim().startsWith("key=")) {
                respond(s, 401, "text/plain", "Unauthorized");
                return;
            }
            // Only a "to" target counts here; FCM's legacy API also accepts registration_ids or
            // condition instead, which this stub answers with 400.
            String token = jsonString(body, "to");
            if (token == null || token.isEmpty()) {
                respond(s, 400, "text/plain", "Missing \"to\"");
                return;
            }
            long n = SEQ.incrementAndGet();
            String messageId = "0:" + System.currentTimeMillis() + "%" + n;
            StringBuilder text = new StringBuilder();
            line(text, "to", token);
            line(text, "title", jsonString(body, "title"));
            line(text, "body", jsonString(body, "body"));
            line(text, "key", "present");
            line(text, "message_id", messageId);
            line(text, "json", body);
            store("push", text);
            // Any non-empty token gets success 1 whatever its form, while FCM answers failure 1
            // with an error such as InvalidRegistration for a token it does not know.
            respond(s, 200, "application/json", "{\"multicast_id\":" + (System.currentTimeMillis() * 1000 + n)
                    + ",\"success\":1,\"failure\":0,\"canonical_ids\":0,\"results\":[{\"message_id\":\"" + messageId + "\"}]}");
        } else {
            respond(s, 404, "text/plain", "Not found");
        }
    }

    private static File outbox() {
        return new File(System.getProperty("stub.outbox.dir", "target/outbox"));
    }

    private static void store(String kind, StringBuilder text) throws IOException {
        File dir = outbox();
        dir.mkdirs();
        File f = new File(dir, String.format("%d-%04d-%s.txt", System.currentTimeMillis(), SEQ.incrementAndGet(), kind));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("kind: " + kind + "\n" + text).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("MailPushServer: wrote " + f.getPath());
    }

    private static void line(StringBuilder sb, String key, String value) {
        String v = value == null ? "" : value.replace("\r", "\\r").replace("\n", "\\n");
        sb.append(key).append(": ").append(v).append('\n');
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore", "target/stub-tls/fcm.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx;
        }
        return tls;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static String jsonString(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\') {
                c = v.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(v.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("nrtbf".indexOf(c) >= 0) {
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<String, String>();
        String l;
        while ((l = readLine(in)) != null && !l.isEmpty()) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
        }
        return h;
    }

    private static void respond(Socket s, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 401 ? "Unauthorized" : "Not Found";
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "; charset=UTF-8\r\nContent-Length: "
                + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }
}

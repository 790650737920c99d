/*
 * Stand-in for the SMS portal, the web side of the SMS gateway, which can't be had here. It keeps
 * everything in memory and answers the app's form POSTs to inbox.php, outbox.php, count.php and
 * compose.php with the portal's JSON. The gateway's modem is a device and is not rebuilt: each line
 * on standard input is an SMS received, the sender's number, a space and the text.
 *
 * Start it with: java stubs/server/SmsPortal.java PORT
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsPortal {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Newest first: sender's number, text, time received.
    private final List<String[]> inbox = new ArrayList<>();
    // Newest first: destination number, text, status, day taken in.
    private final List<String[]> outbox = new ArrayList<>();
    private final HttpServer server;

    /** Serves on this port of the loopback address; 0 takes a free one. */
    public SmsPortal(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The modem received an SMS. */
    public synchronized void receive(String number, String text) {
        inbox.add(0, new String[] {number, text, LocalDateTime.now().format(TIME)});
    }

    /** A message taken in today, with its status from the modem: "0" queued, "1" sent, "2" failed. */
    public synchronized void record(String number, String text, String status) {
        outbox.add(0, new String[] {number, text, status, LocalDate.now().toString()});
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String json = page(path.substring(path.lastIndexOf('/') + 1), form);
        if (json == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = json.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private synchronized String page(String name, Map<String, String> form) {
        String idToken = form.get("idToken");
        if (idToken == null || idToken.isEmpty()) {
            return response("901");
        }
        switch (name) {
            case "inbox.php":
                return rows(inbox, "SenderNumber", "TextDecoded", "ReceivingDateTime");
            case "outbox.php":
                return rows(outbox, "DestinationNumber", "TextDecoded", "Status");
            case "count.php":
                String today = LocalDate.now().toString();
                return response(String.valueOf(outbox.stream().filter(row -> row[3].equals(today)).count()));
            case "compose.php":
                return response(compose(form.get("DestinationNumber"), form.get("TextDecoded")));
            default:
                return null;
        }
    }

    /** The app sends the text as the message, " - " and the sender's name. */
    private String compose(String number, String text) {
        if (number == null || number.isEmpty()) {
            return "902";
        }
        if (!number.matches("\\+?[0-9]{3,15}")) {
            return "903";
        }
        if (text == null || text.isEmpty() || text.startsWith(" - ")) {
            return "904";
        }
        if (text.length() > 160) {
            return "905";
        }
        record(number, text, "0");
        return "908";
    }

    private static String response(String code) {
        return "{\"response\":" + quote(code) + "}";
    }

    private static String rows(List<String[]> rows, String... keys) {
        if (rows.isEmpty()) {
            return "{}";
        }
        List<String> objects = new ArrayList<>();
        for (String[] row : rows) {
            List<String> fields = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                fields.add(quote(keys[i]) + ":" + quote(row[i]));
            }
            objects.add("{" + String.join(",", fields) + "}");
        }
        return "{\"data\":[" + String.join(",", objects) + "]}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        SmsPortal portal = new SmsPortal(Integer.parseInt(args[0]));
        System.out.println("SMS portal at http://127.0.0.1:" + portal.port() + "/smsin/");
        System.out.println("Type a received SMS as: NUMBER TEXT");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] sms = line.split(" ", 2);
            if (sms.length == 2) {
                portal.receive(sms[0], sms[1]);
            }
        }
    }
}

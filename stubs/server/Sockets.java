/*
 * Login and data sockets of the small working replacement of the company's back end, for running
 * and testing the app here.
 * Login socket: reads one line "ID=<imei>;DV=Android00>US=<user>;PA=<pass>[;UD=<user>]<", checks
 * the user and the MD5 of the password (Users), answers the user's profile on one line (or a
 * short error line) and closes.
 * Data socket: one pack a line, "UID=<ids>;<header>#S#<record>#|#<record>...#E#"; stores it in
 * rmstub.pack (and the numbers of each route point in rmstub.plot_value), answers "OK#SC#<ids>"
 * and keeps the connection open for the next pack. A line without pack ids (an empty pack) is
 * answered "OK#SC#" (or "ER#SC#") and ends the connection.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

class Sockets {

    private static final String[][] ORIGINS = {{"SP", "speed"}, {"AT", "altitude"}, {"ACU", "accuracy"}, {"BL", "battery"}, {"SC", "satellites"}};

    interface Handler {
        void serve(Socket s) throws Exception;
    }

    /** Accepts connections on 127.0.0.1:port, each served by h on its own daemon thread and closed after. */
    static void listen(int port, Handler h) throws Exception {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> {
                        try {
                            h.serve(s);
                        } catch (Exception e) {
                            Stubs.log("port " + port + ": " + e);
                        } finally {
                            try {
                                s.close();
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    Stubs.log("port " + port + ": " + e);
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void login(Socket s) throws Exception {
        String line = reader(s).readLine();
        if (line != null)
            writer(s).println(loginAnswer(line));
    }

    static void data(Socket s) throws Exception {
        BufferedReader in = reader(s);
        PrintWriter out = writer(s);
        String line;
        while ((line = in.readLine()) != null) {
            String answer = dataAnswer(line, "socket");
            out.println(answer);
            if (answer.endsWith("#SC#"))
                return; // no pack ids: the end of stream ends the app's read loop
        }
    }

    private static BufferedReader reader(Socket s) throws Exception {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    }

    private static PrintWriter writer(Socket s) throws Exception {
        return new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
    }

    static String loginAnswer(String line) throws Exception {
        int us = line.indexOf(">US="), pa = line.indexOf(";PA=", us), end = line.lastIndexOf('<');
        if (!line.startsWith("ID=") || us < 0 || pa < 0 || end < pa)
            return "ER#SC#bad_request";
        int ud = line.indexOf(";UD=", pa);
        String imei = field(line.substring(0, us), "ID");
        String pass = line.substring(pa + 4, ud > 0 ? ud : end);
        Users.User u = Users.login(line.substring(us + 4, pa), Stubs.md5(pass), imei);
        return u == null ? "ER#SC#user_and_password_not_valid" : u.profileText().replaceAll("\r?\n", " ");
    }

    /** The answer to one pack line: OK#SC#<ids> once stored, ER#SC#<ids> when it could not be. */
    static String dataAnswer(String line, String source) {
        if (line.trim().isEmpty())
            return "OK#SC#";
        if (!line.startsWith("UID="))
            return "ER#SC#";
        int semi = line.indexOf(';');
        String ids = line.substring(4, semi < 0 ? line.length() : semi);
        try {
            storePack(line, ids, source);
            return "OK#SC#" + ids;
        } catch (Exception e) {
            Stubs.log("pack not stored: " + e);
            return "ER#SC#" + ids;
        }
    }

    private static void storePack(String line, String ids, String source) throws Exception {
        int s = line.indexOf("#S#");
        String head = s < 0 ? line : line.substring(0, s);
        String body = s < 0 ? "" : line.substring(s + 3).replaceAll("#E#$", "");
        String imei = field(head, "ID");
        try (Connection c = Stubs.db()) {
            PreparedStatement ps = c.prepareStatement("INSERT INTO rmstub.pack (source, imei, uids, line) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, source);
            ps.setString(2, imei);
            ps.setString(3, ids);
            ps.setString(4, line);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            int packId = keys.getInt(1);
            String object = null;
            PreparedStatement pv = c.prepareStatement("INSERT INTO rmstub.plot_value (pack_id, pk, dt, ricore, imei, objectName, origin, value) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
            for (String record : body.split("#\\|#")) {
                Map<String, String> f = fields(record);
                if (!f.containsKey("PK") || f.get("RC") == null)
                    continue;
                if (object == null) {
                    PreparedStatement q = c.prepareStatement("SELECT ObjectName FROM " + Stubs.schema("ricore_", f.get("RC")) + ".securityobjecttable WHERE IMEICode = ?");
                    q.setString(1, imei);
                    ResultSet rs = q.executeQuery();
                    object = rs.next() ? rs.getString(1) : "";
                }
                for (String[] o : ORIGINS) {
                    if (f.get(o[0]) == null)
                        continue;
                    try {
                        double v = Double.parseDouble(f.get(o[0]));
                        pv.setInt(1, packId);
                        pv.setString(2, f.get("PK"));
                        pv.setString(3, f.get("DT"));
                        pv.setString(4, f.get("RC"));
                        pv.setString(5, imei);
                        pv.setString(6, object);
                        pv.setString(7, o[1]);
                        pv.setDouble(8, v);
                        pv.executeUpdate();
                    } catch (NumberFormatException e) {
                        // not a number: no plot value
                    }
                }
            }
        }
    }

    /** KEY=value pairs of a ';'-separated text (first one wins). */
    static Map<String, String> fields(String text) {
        Map<String, String> m = new HashMap<>();
        for (String part : text.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && !m.containsKey(part.substring(0, eq)))
                m.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return m;
    }

    static String field(String text, String key) {
        return fields(text).get(key);
    }
}

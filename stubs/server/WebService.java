/*
 * Web service of the small working replacement of the company's back end, for running and testing
 * the app here: HTTP/1.1 on 127.0.0.1 for every path the app calls. GET and POST alike, anything up
 * to "index.php/" ignored, "//" collapsed, path segments taken as sent (raw or %-encoded).
 *   RasLogin/login/<user>/<md5>/<imei>            [{"configuration":"<profile>"}] or []
 *   RasLogin/profile_to_update/<imei>/ricore_<r>  the same, for the user last logged in on <imei>
 *   Plans/get_plans/<r>/<imei>                    [{"idplan":..,"objectName":..,"locationName":..,"codeLocation":..,
 *                                                  "idPlanDetail":..,"latitude":..,"longitude":..,"datetime":..,"description":..}]
 *   Plans/update_plan/<1|2>/<r>/<date>/<idPlanDetail>[/<comment>]   OK
 *   RasPlot/get_devices/<r>                       [{"IdenCode2":..,"ObjectName":..}]
 *   RasPlot/get_variable_types/<r>                [{"origin":..}]
 *   RasPlot/get_json_plot/ricore_<r>/<object>/<origin>   [{"value":..}]
 *   RasData/getData?type=1&rc=<r>&id=<dataId>     {"data":[{"dataKey":..}]}
 *   RasDebug/get_rasdebug_flag/<r>/<imei>         [{"id":..,"date":..,"parameters":..,"counter":..,"flag_status":..,"max_tuples":..}] or []
 *   RasDebug/upload_plots_base64  (query=<base64 INSERT INTO riglobal.rasdebug_0 ...>)   ok
 *   RasDebug/get_new_version/<platform>           [{"version":..,"comments_news":..}]
 *   RasServer/receivePackData  (dataPack=<pack line>)   ok
 *   RasImages/upload_image_base64, RasAudio/upload_audio_base64  (name=<file name>&image|audio=<base64>)   ok
 * Unknown paths get 404, database failures 500 (the app then retries).
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

class WebService {

    static void serve(Socket s) throws Exception {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String request = readLine(in), header;
        int length = 0;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            String h = header.toLowerCase();
            if (h.startsWith("content-length:"))
                length = Integer.parseInt(h.substring(15).trim());
            if (h.startsWith("expect:") && h.contains("100-continue"))
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        // Only Content-Length marks the end of the body here. A body sent with Transfer-Encoding:
        // chunked, which an HTTP/1.1 server has to accept, is not read: its form fields come out
        // empty.
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0)
                break;
            n += r;
        }
        // request line: METHOD SP target SP version; the app may leave spaces in the target
        String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(' '));
        int q = target.indexOf('?');
        int code = 200;
        String answer;
        try {
            Map<String, String> form = form(new String(body, StandardCharsets.US_ASCII));
            if (q >= 0)
                form.putAll(form(target.substring(q + 1)));
            answer = answer(percentDecode(q < 0 ? target : target.substring(0, q)), q < 0 ? null : percentDecode(target.substring(q + 1)), form);
            if (answer == null) {
                code = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            code = 500;
            answer = "error: " + e;
        }
        Stubs.log("web " + request.substring(0, request.indexOf(' ')) + " " + target + " -> " + code);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // Every code other than 200 gets the reason phrase "Error" here, where a standard HTTP
        // server sends "Not Found" for 404 and "Internal Server Error" for 500. Clients go by the
        // number, so the phrase does not change how the app reacts.
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                + (answer.startsWith("[") || answer.startsWith("{") ? "application/json" : "text/plain")
                + "; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /**
     * The body of the answer to a path (%-decoded, without its query) with the query (the text after
     * '?', which a plan comment may hold) and the form fields of query and body, or null if the path
     * is unknown.
     */
    static String answer(String path, String query, Map<String, String> form) throws Exception {
        String p = path.contains("index.php") ? path.substring(path.indexOf("index.php") + 9) : path;
        p = p.replaceAll("/+", "/").replaceAll("^/", "");
        String[] a = p.split("/");
        String key = a.length > 1 ? a[0] + "/" + a[1] : p;
        switch (key) {
            case "RasLogin/login":
                return profile(Users.login(a[2], a[3], a[4]));
            case "RasLogin/profile_to_update": {
                Users.User u = Users.byDevice(a[2]);
                return profile(u != null && a[3].equals("ricore_" + u.ricore) ? u : null);
            }
            case "Plans/get_plans":
                return query("select vp.idPlan as idplan, vp.vehicle as objectName, "
                        + "LEFT(vpd.LocationName, POSITION(':' IN vpd.LocationName)-1) as locationName, "
                        + "MID(vpd.LocationName, POSITION(':' IN vpd.LocationName)+1, 100) as codeLocation, "
                        + "vpd.idPlanDetail as idPlanDetail, lo.latitude, lo.longitude, "
                        + "CONCAT(DATE_FORMAT(vp.date,'%d-%m-%Y'),'   ', ped.arrivalTimeWindow, ' - ', ped.lastTimeWindow) as datetime, "
                        + "ped.description as description "
                        + "from {R}.vehicleplan vp join {R}.vehicleplandetailed vpd on vp.idPlan = vpd.fkVehiclePlan "
                        + "join {R}.planExtendedDetails ped on vpd.idPlanDetail = ped.fkVehiclePlanDetailed "
                        + "join {R}.location lo on lo.CODE = MID(vpd.LocationName, POSITION(':' IN vpd.LocationName)+1, 100) "
                        + "where vp.vehicle = (select ObjectName from {R}.securityobjecttable where IMEICode = ?) "
                        + "and lo.Location not like '%XTD%' and lo.Category = 'Real' and ped.deleteTime is null and ped.executedTime is null "
                        + "group by vpd.idPlanDetail order by CONCAT(vp.date, ' ', ped.arrivalTimeWindow), vpd.sequence",
                        Stubs.schema("ricore_", a[2]), a[3]);
            case "Plans/update_plan":
                return updatePlan((query == null ? p : p + "?" + query).split("/", 7));
            case "RasPlot/get_devices":
                return query("select IdenCode2, ObjectName from {R}.securityobjecttable order by ObjectName", Stubs.schema("ricore_", a[2]));
            case "RasPlot/get_variable_types":
                return query("select distinct origin from rmstub.plot_value where ricore = ? order by origin", null, a[2]);
            case "RasPlot/get_json_plot":
                return query("select value from rmstub.plot_value where ricore = ? and objectName = ? and origin = ? order by id",
                        null, a[2].replaceFirst("^ricore_", ""), a[3], a[4]);
            case "RasData/getData":
                return "{\"data\":" + query("select dataKey from {R}.ras_autocompleteData where idData = ? order by id",
                        Stubs.schema("ricore_", form.get("rc")), form.get("id")) + "}";
            case "RasDebug/get_rasdebug_flag":
                return query("CALL riglobal.CallRasDebug(?, ?)", null, a[3], a[2]);
            case "RasDebug/upload_plots_base64":
                return uploadDebug(new String(Base64.getMimeDecoder().decode(form.get("query")), StandardCharsets.UTF_8));
            case "RasDebug/get_new_version":
                return query("select version, comments_news from riglobal.app_version where platform = ?", null, a[2]);
            case "RasServer/receivePackData":
                return Sockets.dataAnswer(form.get("dataPack"), "web").startsWith("OK") ? "ok" : "error";
            case "RasImages/upload_image_base64":
                return upload("image", form);
            case "RasAudio/upload_audio_base64":
                return upload("audio", form);
            default:
                return null;
        }
    }

    private static String profile(Users.User u) throws Exception {
        return u == null ? "[]" : "[{\"configuration\":" + Stubs.quote(u.profileText()) + "}]";
    }

    /** Runs sql ({R} = the database db) with the values as parameters and gives the rows as JSON. */
    private static String query(String sql, String db, String... values) throws Exception {
        try (Connection c = Stubs.db()) {
            PreparedStatement ps = c.prepareStatement(db == null ? sql : sql.replace("{R}", db));
            for (int i = 0; i < values.length; i++)
                ps.setString(i + 1, values[i]);
            return Stubs.json(ps.executeQuery());
        }
    }

    /** Plans/update_plan/<status>/<ricore>/<date>/<idPlanDetail>[/<comment>]: 1 = done (with comment), 2 = on my way. */
    private static String updatePlan(String[] a) throws Exception {
        String db = Stubs.schema("ricore_", a[3]);
        String comment = a.length > 6 ? a[6] : "";
        try (Connection c = Stubs.db()) {
            PreparedStatement log = c.prepareStatement("insert into " + db + ".ras_planUpdate (idPlanDetail, status, date, comment) values (?, ?, ?, ?)");
            log.setInt(1, Integer.parseInt(a[5]));
            log.setInt(2, Integer.parseInt(a[2]));
            log.setString(3, a[4]);
            log.setString(4, comment);
            log.executeUpdate();
            PreparedStatement ps;
            if (a[2].equals("1")) {
                ps = c.prepareStatement("update " + db + ".planExtendedDetails set executedTime = ?, executedComment = ? where fkVehiclePlanDetailed = ?");
                ps.setString(2, comment);
                ps.setInt(3, Integer.parseInt(a[5]));
            } else {
                ps = c.prepareStatement("update " + db + ".planExtendedDetails set onMyWayTime = ? where fkVehiclePlanDetailed = ?");
                ps.setInt(2, Integer.parseInt(a[5]));
            }
            ps.setString(1, a[4]);
            ps.executeUpdate();
        }
        return "OK";
    }

    /** Runs the remote-debug upload the app sends as SQL; only inserts into riglobal.rasdebug_0 are taken. */
    private static String uploadDebug(String sql) throws Exception {
        sql = sql.trim().replaceAll(";$", "");
        if (!sql.matches("(?is)INSERT INTO riglobal\\.rasdebug_0 .*"))
            return "refused";
        try (Connection c = Stubs.db()) {
            c.createStatement().executeUpdate(sql);
            return "ok";
        } catch (java.sql.SQLException e) {
            return "error: " + e.getMessage();
        }
    }

    /** Saves an uploaded file (form fields name and image or audio, Base64) under target/stubs-data/uploads/<kind>/. */
    private static String upload(String kind, Map<String, String> form) throws Exception {
        File dir = new File(Stubs.DATA, "uploads/" + kind);
        dir.mkdirs();
        File f = new File(dir, new File(form.get("name")).getName());
        byte[] data = Base64.getMimeDecoder().decode(form.get(kind));
        Files.write(f.toPath(), data);
        try (Connection c = Stubs.db()) {
            PreparedStatement ps = c.prepareStatement("insert into rmstub.upload (kind, name, size, path) values (?, ?, ?, ?)");
            ps.setString(1, kind);
            ps.setString(2, f.getName());
            ps.setInt(3, data.length);
            ps.setString(4, f.getPath());
            ps.executeUpdate();
        }
        return "ok";
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /** %XX sequences to bytes (UTF-8); '+' and a lone '%' stay as they are. */
    private static String percentDecode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else
                out.write(b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                line.write(c);
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}

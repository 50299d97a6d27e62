/*
 * Accounts of the small working replacement of the company's back end, for running and testing
 * the app here: checks a user and the MD5 of the password against stubs/users.txt, gives the
 * user's profile file, remembers which user logged in on which device (imei; kept in
 * target/stubs-data/devices.properties) and registers the device for the user's object in the
 * account's databases, which the app's SQL looks up by IMEICode.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

class Users {

    private static final File DEVICES = new File(Stubs.DATA, "devices.properties");

    /** One line of stubs/users.txt: user|md5|account (ricoreName)|object|profile file. */
    static class User {
        String name, md5, ricore, object, profile;

        String profileText() throws IOException {
            // A test may serve another profile file to a user (system property stubs.profile.<user>).
            String other = System.getProperty("stubs.profile." + name);
            return new String(Files.readAllBytes((other != null ? new File(other) : new File(Stubs.HOME, profile)).toPath()), StandardCharsets.UTF_8);
        }
    }

    static User find(String name) throws IOException {
        for (String line : Files.readAllLines(new File(Stubs.HOME, "stubs/users.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("#") || f.length < 5 || !f[0].trim().equals(name))
                continue;
            User u = new User();
            u.name = f[0].trim();
            u.md5 = f[1].trim();
            u.ricore = f[2].trim();
            u.object = f[3].trim();
            u.profile = f[4].trim();
            return u;
        }
        return null;
    }

    /** The user if the MD5 matches (md5Pass is what the app sends: MD5 of its entity-encoded password), else null. */
    static User login(String name, String md5Pass, String imei) throws IOException {
        User u = find(name);
        if (u == null || !u.md5.equalsIgnoreCase(md5Pass)) {
            Stubs.log("login refused for " + name);
            return null;
        }
        remember(imei, u);
        return u;
    }

    /** The user last logged in on the device, or null. */
    static synchronized User byDevice(String imei) throws IOException {
        String name = load().getProperty(imei);
        return name == null ? null : find(name);
    }

    private static synchronized void remember(String imei, User u) throws IOException {
        Properties p = load();
        p.setProperty(imei, u.name);
        try (FileOutputStream out = new FileOutputStream(DEVICES)) {
            p.store(out, "device imei = user last logged in there (stubs/server/Users.java)");
        }
        try (Connection c = Stubs.db()) {
            register(c, Stubs.schema("ricore_", u.ricore), imei, u.object);
            register(c, "ricore_lab2", imei, u.object);
        } catch (Exception e) {
            Stubs.log("device " + imei + " not registered in the database: " + e);
        }
        Stubs.log("login of " + u.name + " on device " + imei + " (object " + u.object + ")");
    }

    private static void register(Connection c, String db, String imei, String object) throws Exception {
        PreparedStatement free = c.prepareStatement("UPDATE " + db + ".securityobjecttable SET IMEICode = NULL WHERE IMEICode = ? AND ObjectName <> ?");
        free.setString(1, imei);
        free.setString(2, object);
        free.executeUpdate();
        PreparedStatement set = c.prepareStatement("UPDATE " + db + ".securityobjecttable SET IMEICode = ? WHERE ObjectName = ?");
        set.setString(1, imei);
        set.setString(2, object);
        set.executeUpdate();
    }

    private static Properties load() throws IOException {
        Properties p = new Properties();
        if (DEVICES.exists())
            try (FileInputStream in = new FileInputStream(DEVICES)) {
                p.load(in);
            }
        return p;
    }
}

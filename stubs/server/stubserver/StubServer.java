/*
 * Stands in for the servers the app posts to: the IMS server's /ims/*.php endpoints (accounts, profile,
 * reports, feedback, subscriptions) and Google's directions web service (GET /maps/api/directions/json).
 * Runs as its own process over TLS on 127.0.0.1:443 (-Dstub.address=A and -Dstub.port=N to change):
 *   java -cp <class path> stubserver.StubServer <keystore.p12> <password>
 * Everything it stores lives in memory for the life of the process. The GetSub lists come from regions.tsv
 * and the directions from places.tsv, both read from the class path root.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String ERROR = "org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED";
    /** "Details" keys the app reads, with the UserModel field each is answered from. */
    static final String[][] DETAILS = {{"EmailId", "mEmailId"}, {"Name", "mName"}, {"Phone_Number", "mPhoneNumber"},
            {"Vehicle_Registration_Number", "mVehicleRegistrationNum"}, {"Driver_License_Number", "mDriviingLicenseNum"},
            {"Address", "mAddress"}, {"Emergency_Contact_Number_1", "mEmergencyContactNumber1"},
            {"Emergency_Contact_Number_2", "mEmergencyContactNumber2"}, {"Emergency_Contact_Number_3", "mEmergencyContactNumber3"},
            {"Emergency_Contact_Number_4", "mEmergencyContactNumber4"}, {"Emergency_Contact_Number_5", "mEmergencyContactNumber5"},
            {"Profile_pic_path", "mProfile_pic_path"}, {"Profile_pic", "mProfile_pic"}, {"Login_Type", "mLogin_Type"},
            {"External_Id", "mExternal_Id"}};
    static final Map<String, String> EDIT_FIELDS = Map.of("Account_UserName_Key", "mName",
            "Account_UserAddress_Key", "mAddress", "Account_VehicleRegNumber_Key", "mVehicleRegistrationNum",
            "Account_DrivingLicense_Key", "mDriviingLicenseNum");
    /** GetSub's dtype: the region level it lists and the SubscribeModel field naming the parent. */
    static final Map<String, String[]> SUB_LEVELS = Map.of("get_state", new String[]{"state", null},
            "get_dist", new String[]{"dist", "state"}, "get_block", new String[]{"block", "dist"},
            "get_panch", new String[]{"panch", "block"}, "get_vill", new String[]{"vill", "panch"});
    /**
     * Fixed average speeds per travel mode, with 30 for any other mode, where Google's service
     * times routes from its road network and traffic.
     */
    static final Map<String, Double> SPEED_KMH = Map.of("driving", 30.0, "bicycling", 12.0, "walking", 5.0, "transit", 20.0);

    /** Users are kept as the UserModel JSON they signed up with, updated in place. */
    static final List<JsonObject> users = new ArrayList<>();
    static final List<JsonObject> reports = new ArrayList<>();
    static final List<JsonObject> feedback = new ArrayList<>();
    static final Map<String, JsonObject> subscriptions = new HashMap<>();
    static final List<String[]> regions = load("regions.tsv");
    static final List<String[]> places = load("places.tsv");

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.port", 443);
        String address = System.getProperty("stub.address", "127.0.0.1");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ims/", StubServer::ims);
        server.createContext("/maps/api/directions/json", StubServer::directions);
        server.start();
        System.out.println("StubServer listening on " + address + ":" + port);
    }

    static List<String[]> load(String resource) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static synchronized void ims(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring("/ims/".length()).replace(".php", "");
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(endpoint, JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, ERROR, "text/html");
            return;
        }
        if (reply == null) {
            send(ex, 404, "error: no such endpoint", "text/html");
            return;
        }
        System.out.println(endpoint + " -> " + (reply.length() > 200 ? reply.substring(0, 200) + "..." : reply));
        send(ex, 200, reply, reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/html");
    }

    static String answer(String endpoint, JsonObject q) {
        JsonObject user = find(q);
        switch (endpoint) {
            case "LoginValidation":
            case "PasswordChangeVerification": {
                boolean ok = user != null && s(user, "mPassword").equals(s(q, "mPassword"));
                if (endpoint.equals("LoginValidation")) return ok ? details(user) : failed();
                return ok ? "success" : "FAILED";
            }
            case "VerifyUserGooglePlus":
            case "VerifyUserFacebook":
                for (JsonObject u : users)
                    if (!s(q, "mExternal_Id").isEmpty() && s(u, "mExternal_Id").equals(s(q, "mExternal_Id"))
                            && s(u, "mLogin_Type").equals(s(q, "mLogin_Type"))) return details(u);
                return failed();
            case "InsertionOperation":
                if (user != null) return "already";
                users.add(q);
                return "success";
            case "ForgotPassword":
                // No mail goes out from here: a known user with an email address gets "success".
                if (user == null) return "No Password Found";
                return s(user, "mEmailId").isEmpty() ? "Failed" : "success";
            case "Feedback":
                feedback.add(q);
                return "success";
            case "PasswordChangeReset":
                return update(user, q, "mPassword");
            case "AccountUpdateEmergencyContacts":
                return update(user, q, "mEmergencyContactNumber1", "mEmergencyContactNumber2",
                        "mEmergencyContactNumber3", "mEmergencyContactNumber4", "mEmergencyContactNumber5");
            case "AccountUpdateDefaultFields": {
                String field = EDIT_FIELDS.get(s(q, "mEditField_Key"));
                if (user == null || field == null) return ERROR;
                user.addProperty(field, s(q, "mEditField_Value"));
                return "success";
            }
            case "UpdateProfilePicOperation":
                return update(user, q, "mProfile_pic", "mProfile_pic_path");
            case "UpdateProfilePicPath":
                return update(user, q, "mProfile_pic_path");
            case "SelectionOperation":
            case "FetchProfilePic":
                return user == null ? failed() : details(user);
            case "Reports":
                // Reports are numbered 1, 2, ... in arrival order; DeactivateQuery takes that number or the report's mId.
                q.addProperty("active", true);
                reports.add(q);
                return "success";
            case "StoredReports": // not the app's: lets the tests read back what Reports received, in order
                return reports.toString();
            case "DeactivateQuery": {
                String id = s(q, "mID").trim();
                for (int i = 0; i < reports.size(); i++) {
                    JsonObject r = reports.get(i);
                    if ((id.equals(String.valueOf(i + 1)) || id.equals(s(r, "mId"))) && r.get("active").getAsBoolean()) {
                        r.addProperty("active", false);
                        return "success";
                    }
                }
                return "unsuccessful"; // the app shows "No query found" for a reply containing "success"
            }
            case "GetSub": {
                String[] level = SUB_LEVELS.get(s(q, "dtype"));
                if (level == null) return "error: unknown dtype";
                String parent = level[1] == null ? "-" : s(q, level[1]);
                JsonArray rows = new JsonArray();
                for (String[] r : regions)
                    if (r[0].equals(level[0]) && r[2].equals(parent)) {
                        JsonArray row = new JsonArray();
                        row.add(r[3]);
                        row.add(r[1]);
                        rows.add(row);
                    }
                return rows.toString();
            }
            case "SubInsert":
                if (subscriptions.containsKey(s(q, "email"))) return "already_sub";
                subscriptions.put(s(q, "email"), q);
                return "success";
            default:
                return null;
        }
    }

    /** The user named by the request's non-empty email (any case) or phone number. */
    static JsonObject find(JsonObject q) {
        String email = s(q, "mEmailId"), phone = s(q, "mPhoneNumber");
        for (JsonObject u : users)
            if ((!email.isEmpty() && email.equalsIgnoreCase(s(u, "mEmailId"))) || (!phone.isEmpty() && phone.equals(s(u, "mPhoneNumber"))))
                return u;
        return null;
    }

    static String update(JsonObject user, JsonObject q, String... fields) {
        if (user == null) return ERROR;
        for (String f : fields) user.addProperty(f, s(q, f));
        return "success";
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String details(JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("RESULT_VALUE", "success");
        for (String[] k : DETAILS) d.addProperty(k[0], s(user, k[1]));
        return wrap(d);
    }

    static String failed() {
        JsonObject d = new JsonObject();
        d.addProperty("RESULT_VALUE", "FAILED");
        return wrap(d);
    }

    static String wrap(JsonObject d) {
        JsonArray a = new JsonArray();
        a.add(d);
        JsonObject o = new JsonObject();
        o.add("Details", a);
        return o.toString();
    }

    // ---- Directions ----

    static void directions(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        String[] from = place(p.getOrDefault("origin", "")), to = place(p.getOrDefault("destination", ""));
        JsonObject o = new JsonObject();
        JsonArray routes = new JsonArray();
        // An unresolved origin or destination gives NOT_FOUND with an empty routes list; Google's
        // other statuses, such as ZERO_RESULTS or INVALID_REQUEST, never come from here.
        o.addProperty("status", from == null || to == null ? "NOT_FOUND" : "OK");
        if (from != null && to != null) {
            double speed = SPEED_KMH.getOrDefault(p.get("mode"), 30.0);
            double lat1 = Double.parseDouble(from[3]), lng1 = Double.parseDouble(from[4]);
            double lat2 = Double.parseDouble(to[3]), lng2 = Double.parseDouble(to[4]);
            double midLat = (lat1 + lat2) / 2, midLng = (lng1 + lng2) / 2;
            routes.add(route("Direct route", from, to, speed, new double[][]{{lat1, lng1}, {midLat, midLng}, {lat2, lng2}}));
            // At most two routes come back, however many Google's service might offer.
            if ("true".equals(p.get("alternatives")))
                // The alternative bends through a point set off the straight line by a fifth of its length.
                routes.add(route("Alternative route", from, to, speed, new double[][]{{lat1, lng1},
                        {midLat - (lng2 - lng1) / 5, midLng + (lat2 - lat1) / 5}, {lat2, lng2}}));
        }
        o.add("routes", routes);
        send(ex, 200, o.toString(), "application/json");
    }

    /** A row of places.tsv (id, name, address, lat, lng) for the text, or null when nothing matches. */
    static String[] place(String text) {
        // Only rows of places.tsv resolve: a name contained in the text (the longest wins) or an
        // address containing it. Coordinates are used as given, labelled with the nearest row's
        // address, where Google's service geocodes any address.
        String t = text.trim().toLowerCase();
        if (t.matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?")) {
            String[] ll = t.split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            String[] nearest = null;
            for (String[] r : places)
                if (nearest == null || meters(lat, lng, Double.parseDouble(r[3]), Double.parseDouble(r[4]))
                        < meters(lat, lng, Double.parseDouble(nearest[3]), Double.parseDouble(nearest[4]))) nearest = r;
            return new String[]{"", t, nearest == null ? t : nearest[2], ll[0].trim(), ll[1].trim()};
        }
        if (t.isEmpty()) return null;
        String[] best = null;
        for (String[] r : places)
            if (t.contains(r[1].toLowerCase()) && (best == null || r[1].length() > best[1].length())) best = r;
        if (best != null) return best;
        for (String[] r : places)
            if (r[2].toLowerCase().contains(t)) return r;
        return null;
    }

    /** One route of one leg; each corner of the path starts a step of 10 segments. */
    static JsonObject route(String summary, String[] from, String[] to, double speedKmh, double[][] corners) {
        JsonArray steps = new JsonArray();
        List<double[]> all = new ArrayList<>();
        double total = 0;
        for (int c = 0; c + 1 < corners.length; c++) {
            List<double[]> pts = new ArrayList<>();
            double len = 0;
            for (int i = 0; i <= 10; i++) {
                pts.add(new double[]{corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / 10,
                        corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / 10});
                if (i > 0) len += meters(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
            }
            // Straight-line length scaled by 1.3 takes the place of measured road distance.
            len *= 1.3; // road factor
            total += len;
            all.addAll(c == 0 ? pts : pts.subList(1, pts.size()));
            JsonObject step = span(len, speedKmh);
            step.add("start_location", latLng(corners[c]));
            step.add("end_location", latLng(corners[c + 1]));
            // Instructions give only a compass direction and the destination name, with no street
            // names or maneuver field.
            step.addProperty("html_instructions", (c == 0 ? "Head <b>" : "Continue <b>")
                    + compass(corners[c], corners[c + 1]) + "</b>" + (c + 2 == corners.length ? " to <b>" + to[1] + "</b>" : ""));
            JsonObject line = new JsonObject();
            line.addProperty("points", encode(pts));
            step.add("polyline", line);
            steps.add(step);
        }
        JsonObject leg = span(total, speedKmh);
        leg.addProperty("start_address", from[2]);
        leg.addProperty("end_address", to[2]);
        leg.add("start_location", latLng(corners[0]));
        leg.add("end_location", latLng(corners[corners.length - 1]));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(all));
        JsonObject route = new JsonObject();
        route.addProperty("summary", summary);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        return route;
    }

    /** distance and duration objects, with Google's texts ("850 m", "5.2 km", "12 mins", "1 hour 5 mins"). */
    static JsonObject span(double meters, double speedKmh) {
        // Duration is distance over the fixed speed, with no traffic taken into account.
        long m = Math.round(meters), sec = Math.round(meters / (speedKmh / 3.6));
        long min = Math.max(1, Math.round(sec / 60.0)), h = min / 60;
        JsonObject distance = new JsonObject(), duration = new JsonObject(), o = new JsonObject();
        distance.addProperty("text", m < 1000 ? m + " m" : String.format("%.1f km", m / 1000.0));
        distance.addProperty("value", m);
        String mins = min % 60 + (min % 60 == 1 ? " min" : " mins");
        duration.addProperty("text", h == 0 ? mins : h + (h == 1 ? " hour" : " hours") + (min % 60 == 0 ? "" : " " + mins));
        duration.addProperty("value", sec);
        o.add("distance", distance);
        o.add("duration", duration);
        return o;
    }

    static JsonObject latLng(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    static String compass(double[] a, double[] b) {
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        double deg = Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0]));
        return names[(int) Math.round((deg + 360) % 360 / 45) % 8];
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The encoded polyline algorithm format. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}

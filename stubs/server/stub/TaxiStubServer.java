// A stand-in that replaces the taxi-operation server the app talks to (HTTP web service and
// framed socket), plus plain stand-ins for the card gateway and the directions service.
// It runs in-process on free loopback ports, keeps its state in memory and its fixed data
// (fleet, call centres) in stubs/server/stub/fleet.json; what it "sends by SMS" it prints.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class TaxiStubServer {
    private static final String WS = "/TaxiOperation/rest/MobileWS/";
    private static final double SPEED_M_PER_MIN = 30000.0 / 60; // 30 km/h

    private static final Gson GSON = new Gson();
    private final Random random = new Random();
    private final List<JsonObject> fleet = new ArrayList<>();
    private final JsonArray callCenters = new JsonArray();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, JsonObject> riders = new HashMap<>(); // socket state per phone
    private final List<JsonObject> cards = new ArrayList<>();
    private final List<JsonObject> trips = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> phoneLogs = Collections.synchronizedList(new ArrayList<>());
    private int lastTripId = 0;
    private HttpServer http;
    private ServerSocket socket;

    public static TaxiStubServer start() {
        TaxiStubServer s = new TaxiStubServer();
        try {
            s.load();
            InetAddress lo = InetAddress.getLoopbackAddress();
            s.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            s.http.createContext("/", s::handleHttp);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stub-http")));
            s.http.start();
            s.socket = new ServerSocket(0, 50, lo);
            daemon(s::acceptLoop, "stub-socket-accept").start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int socketPort() { return socket.getLocalPort(); }

    public synchronized String lastSms(String phone) { return sms.get(phone); }

    public synchronized void addUser(String phone, String password, String name, String email) {
        users.put(phone, obj("phone", phone, "password", password, "name", name == null ? "" : name,
                "email", email == null ? "" : email, "avatar", "", "regId", ""));
    }

    public synchronized JsonObject user(String phone) { return users.get(phone); }

    public List<JsonObject> trips() { return trips; }

    public List<JsonObject> feedbacks() { return feedbacks; }

    public List<JsonObject> phoneLogs() { return phoneLogs; }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void load() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/stub/fleet.json")), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("fleet")) fleet.add(e.getAsJsonObject());
        callCenters.addAll(data.getAsJsonArray("callCenters"));
    }

    private void sendSms(String phone, String text) {
        sms.put(phone, text);
        System.out.println("[stub SMS to " + phone + "] " + text);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method) && path.contains("/gen/token/")) q.putAll(parseQuery(body));
            // A password is taken from a POST's JSON body only, never from the URL.
            q.remove("pass");
            q.remove("oldPass");
            JsonObject fields = "POST".equals(method) ? parseObject(body) : null;
            if (fields != null) fields.entrySet().forEach(e -> q.put(e.getKey(), e.getValue().getAsString()));
            Object[] reply = route(path, q);
            if (reply == null) {
                reply = new Object[]{404, "text/plain", "Not found"};
            }
            byte[] out = String.valueOf(reply[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply[1] + "; charset=UTF-8");
            ex.sendResponseHeaders((Integer) reply[0], out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Object[] json(Object body) { return new Object[]{200, "application/json", body}; }

    private static Object[] html(int code, String body) { return new Object[]{code, "text/html", body}; }

    // Returns {code, content type, body}, or null for 404.
    private synchronized Object[] route(String path, Map<String, String> q) {
        if (path.endsWith("/maps/api/directions/json")) return json(directions(q));
        if (!path.startsWith(WS)) return null;
        String op = path.substring(WS.length());
        if (op.startsWith("integrate/napas/")) return cardGateway(op, q);
        switch (op) {
            case "login": return json(login(q));
            case "register": return json(register(q));
            case "verify": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                sendSms(q.get("phonenumber"), "Your verify code is " + code);
                return json(obj("verifyCode", code));
            }
            case "resetPassword": {
                JsonObject u = users.get(q.get("phonenumber"));
                if (u != null) {
                    String pass = String.valueOf(100000 + random.nextInt(900000));
                    u.addProperty("password", pass);
                    sendSms(q.get("phonenumber"), "Your new password is " + pass);
                }
                return json(u == null ? obj("result", 0, "errorString", "This phone number is not registered")
                        : obj("result", 1));
            }
            case "changePassword": {
                JsonObject u = users.get(q.get("phonenumber"));
                String pass = q.get("pass");
                boolean ok = u != null && u.get("password").getAsString().equals(q.get("oldPass"))
                        && pass != null && !pass.isEmpty();
                if (ok) u.addProperty("password", pass);
                return json(ok ? "1" : "0");
            }
            case "updateAccountInfo": {
                JsonObject u = users.get(q.get("userPhone"));
                if (u == null) return json("0");
                if (q.containsKey("userName")) u.addProperty("name", q.get("userName"));
                if (q.containsKey("userEmail")) u.addProperty("email", q.get("userEmail"));
                if (q.containsKey("userAvatar")) u.addProperty("avatar", q.get("userAvatar"));
                return json("1");
            }
            case "updateRegId": {
                JsonObject u = users.get(q.get("Id"));
                if (u == null) return json("0");
                u.addProperty("regId", q.getOrDefault("regId", ""));
                return json("1");
            }
            case "push_feedbackCustomer": return json(feedback(q));
            case "get_callcenter": return json(GSON.toJson(callCenters));
            case "postTaxiPosition": return json(taxiPosition(q));
            case "postTaxiOrder": return json(taxiOrder(q));
            case "getHistory": return json(history(q.get("phonenumber")));
            case "get_driver_info": {
                JsonObject d = taxi(q.get("driver_id"));
                return json(d == null ? new JsonObject() : pick(d, "driverId", "name", "phoneNumber", "taxiNumber"));
            }
            case "phoneLog": {
                JsonObject log = obj("customerPhone", q.get("customerPhone"), "driverPhone", q.get("driverPhone"),
                        "vehicleNumber", q.get("vehicleNumber"), "time", System.currentTimeMillis());
                phoneLogs.add(log);
                System.out.println("[stub phone log] " + log);
                return json("1");
            }
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject u = users.get(q.get("phonenumber"));
        if (u == null || !u.get("password").getAsString().equals(q.get("pass"))) {
            return obj("result", 0, "errorString", "Wrong phone number or password");
        }
        return obj("result", 1, "userName", u.get("name"), "userEmail", u.get("email"),
                "avatar", u.get("avatar"), "regId", u.get("regId"));
    }

    private JsonObject register(Map<String, String> q) {
        String phone = q.get("phonenumber"), pass = q.get("pass");
        if (blank(phone) || blank(pass)) return obj("result", 0, "errorString", "Phone number and password are required");
        if (users.containsKey(phone)) return obj("result", 0, "errorString", "This phone number is already registered");
        addUser(phone, pass, q.get("name"), q.get("email"));
        return obj("result", 1);
    }

    private String feedback(Map<String, String> q) {
        double point;
        try { point = Double.parseDouble(q.get("point")); } catch (Exception e) { return "0"; }
        String content = q.get("content");
        if (point < 0 || point > 5 || blank(content)) return "0";
        feedbacks.add(obj("type_id", q.get("type_id"), "point", point, "phonenumber", q.get("phonenumber"), "content", content));
        return "1";
    }

    private JsonObject taxiPosition(Map<String, String> q) {
        JsonArray list = new JsonArray();
        try {
            double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
            double max = Double.parseDouble(q.get("distance"));
            int amount = (int) Double.parseDouble(q.get("amount"));
            for (JsonObject t : nearest(lat, lng, 0)) {
                int d = (int) distance(lat, lng, t);
                if (d > max || list.size() >= amount) break;
                JsonObject o = pick(t, "driverId", "taxiNumber", "carType", "latitude", "longitude");
                o.addProperty("distance", d);
                list.add(o);
            }
            return obj("status", "OK", "lstTaxiResults", list);
        } catch (Exception e) {
            return obj("status", "INVALID_REQUEST", "lstTaxiResults", list);
        }
    }

    private JsonObject taxiOrder(Map<String, String> q) {
        String phone = q.get("phonenumber");
        if (!users.containsKey(phone) || blank(q.get("pickupAddress"))) return obj("tripID", 0);
        long time;
        try { time = Timestamp.valueOf(q.get("orderTime").trim()).getTime(); } catch (Exception e) { time = System.currentTimeMillis(); }
        int type;
        try { type = Integer.parseInt(q.get("taxiType")); } catch (Exception e) { type = 0; }
        JsonObject t = newTrip(phone, q.get("pickupAddress"), q.getOrDefault("toAddress", ""), time, type);
        t.addProperty("note", q.getOrDefault("note", ""));
        return obj("tripID", t.get("trip_id").getAsInt());
    }

    private String history(String phone) {
        JsonArray list = new JsonArray();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm");
        synchronized (trips) {
            for (int i = trips.size() - 1; i >= 0; i--) {
                JsonObject t = trips.get(i);
                if (!t.get("phone").getAsString().equals(phone)) continue;
                list.add(obj("trip_id", t.get("trip_id"), "beginTime", df.format(new Date(t.get("beginTime").getAsLong())),
                        "startAddress", t.get("startAddress"), "endAddress", t.get("endAddress"), "status", t.get("status")));
            }
        }
        return GSON.toJson(list);
    }

    private Object[] cardGateway(String op, Map<String, String> q) {
        String phone = seg(op, "/user/"), scheme = seg(op, "/card_scheme/");
        if (op.startsWith("integrate/napas/gen/token/") && phone != null && scheme != null) {
            String no = q.getOrDefault("cardNumber", "").replaceAll("[\\s-]", "");
            if (!no.matches("\\d{12,19}")) return html(400, "<html><body>Invalid card number</body></html>");
            String token;
            do {
                StringBuilder b = new StringBuilder(no.substring(0, 4));
                for (int i = 0; i < 8; i++) b.append(random.nextInt(10));
                token = b.append(no.substring(no.length() - 4)).toString();
            } while (cardByToken(token) != null);
            cards.add(obj("token", token, "scheme", scheme, "phone", phone));
            return html(200, "<html><body><h3>Card saved</h3></body></html>");
        }
        if (op.startsWith("integrate/napas/gen/user/") && phone != null && scheme != null) {
            return html(200, "<html><body><h3>" + scheme + "</h3>"
                    + "<form method=\"post\" action=\"<merchant-defined>\">"
                    + "<input type=\"text\" name=\"cardNumber\"/>"
                    + "<input type=\"submit\" value=\"Save\"/></form></body></html>");
        }
        if (op.startsWith("integrate/napas/get/card/user/") && phone != null) return json(cardsOf(phone));
        if (op.startsWith("integrate/napas/delete/card/token/")) {
            JsonObject c = cardByToken(seg(op, "/token/"));
            if (c == null) return json(cardsOf(null));
            cards.remove(c);
            return json(cardsOf(c.get("phone").getAsString()));
        }
        return null;
    }

    private JsonObject cardByToken(String token) {
        for (JsonObject c : cards) if (c.get("token").getAsString().equals(token)) return c;
        return null;
    }

    private JsonObject cardsOf(String phone) {
        JsonArray list = new JsonArray();
        for (JsonObject c : cards) if (c.get("phone").getAsString().equals(phone)) list.add(pick(c, "token", "scheme"));
        return obj("cards", list);
    }

    /**
     * Google's Directions service routes along roads, accepts place names and addresses as well as
     * coordinates, and requires an API key. Here, only "lat,lng" pairs are read. Any other origin
     * or destination gives NOT_FOUND. The key and every other parameter are ignored.
     */
    private JsonObject directions(Map<String, String> q) {
        double[] a = point(q.get("origin")), b = point(q.get("destination"));
        if (a == null || b == null) return obj("status", "NOT_FOUND", "routes", new JsonArray());
        // The route length is the great-circle distance stretched by 1.3, not a road route. For
        // example, 2000 m apart gives 2600 m and the text "2.6 km".
        int metres = (int) Math.round(haversine(a[0], a[1], b[0], b[1]) * 1.3); // roads are longer
        // Travel time assumes a steady 30 km/h (about 8.33 m/s) with no traffic. Tracing 2600 m:
        // 2600 / 8.33 gives 312 s.
        int seconds = (int) Math.round(metres / (SPEED_M_PER_MIN / 60));
        // The reply holds one route with one leg carrying only distance and duration. Google's
        // reply also has steps, polylines, addresses and bounds. The duration text is always whole
        // minutes with "mins", at least 1: 312 s gives "5 mins", and 60 s gives "1 mins" where
        // Google writes "1 min".
        JsonObject leg = obj("distance", obj("value", metres, "text", String.format(Locale.US, "%.1f km", metres / 1000.0)),
                "duration", obj("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        JsonArray legs = new JsonArray(), routes = new JsonArray();
        legs.add(leg);
        routes.add(obj("legs", legs));
        return obj("status", "OK", "routes", routes);
    }

    // ---------------------------------------------------------------- socket

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = socket.accept();
                daemon(() -> serve(s), "stub-socket").start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Per-connection loop: buffer the text, cut it into frames on "$end".
    private void serve(Socket s) {
        JsonObject[] rider = {new JsonObject()};
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[8192];
        try (Socket sock = s; Reader in = new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8)) {
            OutputStream out = sock.getOutputStream();
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.append(chunk, 0, n);
                int end;
                while ((end = buf.indexOf("$end")) >= 0) {
                    String frame = buf.substring(0, end).trim();
                    buf.delete(0, end + 4);
                    String reply = frame(frame, rider);
                    if (reply != null) {
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // connection dropped
        }
    }

    // One frame "$name={json}" → the reply frame, or null when ignored.
    private String frame(String frame, JsonObject[] rider) {
        int start = frame.indexOf('$'), eq = frame.indexOf('=', start + 1);
        if (start < 0 || eq < 0) {
            System.out.println("[stub socket] bad frame: " + frame);
            return null;
        }
        String name = frame.substring(start + 1, eq);
        JsonObject in = parseObject(frame.substring(eq + 1));
        if (in == null) in = new JsonObject();
        JsonObject r;
        synchronized (this) {
            r = command(name, in, rider);
        }
        if (r == null) {
            System.out.println("[stub socket] ignored: " + frame);
            return null;
        }
        return "$" + name + "=" + GSON.toJson(r) + "$end";
    }

    private JsonObject command(String name, JsonObject in, JsonObject[] riderRef) {
        JsonObject rider = riderRef[0];
        switch (name) {
            case "riderlogin": {
                String phone = str(in, "phoneNumber");
                boolean known = users.containsKey(phone);
                if (known) {
                    JsonObject saved = riders.computeIfAbsent(phone, p -> new JsonObject());
                    for (Map.Entry<String, JsonElement> e : rider.entrySet()) saved.add(e.getKey(), e.getValue());
                    saved.addProperty("phone", phone);
                    riderRef[0] = saved;
                }
                return obj("result", known ? 1 : 0);
            }
            case "rider_update_loc":
                rider.addProperty("lat", num(in, "lat"));
                rider.addProperty("long", num(in, "long"));
                return nearby(rider);
            case "rider_update_car_type":
                rider.addProperty("carType", (int) num(in, "carType"));
                return nearby(rider);
            case "rider_request_trip": {
                if (!rider.has("phone")) return obj("trip_id", "", "status", -1);
                long time;
                try {
                    time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(str(in, "beginOrderTime")).getTime();
                } catch (Exception e) {
                    time = System.currentTimeMillis();
                }
                int type = rider.has("carType") ? rider.get("carType").getAsInt() : 0;
                JsonObject t = newTrip(rider.get("phone").getAsString(), str(in, "beginOrderAddr"), str(in, "endOrderAddr"), time, type);
                t.addProperty("beginLat", num(in, "beginOrderLat"));
                t.addProperty("beginLong", num(in, "beginOrderLong"));
                t.addProperty("endLat", num(in, "endOrderLat"));
                t.addProperty("endLong", num(in, "endOrderLong"));
                t.addProperty("token", str(in, "token"));
                t.addProperty("isAirport", in.has("isAirport") && in.get("isAirport").getAsBoolean());
                t.addProperty("note", str(in, "note"));
                assignTaxi(t);
                return pick(t, "trip_id", "status", "driver_id");
            }
        }
        // The remaining commands act on one trip.
        if (!name.equals("rider_request_tracking") && !name.equals("update_trip_info")
                && !name.equals("rider_cancel") && !name.equals("rider_rating")) return null;
        String id = str(in, "trip_id");
        JsonObject t = trip(id);
        if (t == null) return obj("trip_id", id, "status", -1);
        int status = t.get("status").getAsInt();
        switch (name) {
            case "rider_request_tracking": {
                if (status == 1) assignTaxi(t);
                else if (status == 2 || status == 3) t.addProperty("status", status + 1);
                JsonObject d = taxi(t.get("driver_id").getAsString()), r = pick(t, "trip_id", "status", "driver_id");
                r.add("lat", d == null ? new JsonPrimitive(0) : d.get("latitude"));
                r.add("long", d == null ? new JsonPrimitive(0) : d.get("longitude"));
                return r;
            }
            case "update_trip_info":
                t.addProperty("startAddress", str(in, "beginAddr"));
                t.addProperty("beginLat", num(in, "beginLat"));
                t.addProperty("beginLong", num(in, "beginLong"));
                t.addProperty("endAddress", str(in, "endAddr"));
                t.addProperty("endLat", num(in, "endLat"));
                t.addProperty("endLong", num(in, "endLong"));
                break;
            case "rider_cancel":
                if (status != 4 && status != 100) t.addProperty("status", 0);
                break;
            default: // rider_rating
                t.addProperty("rate", num(in, "rate"));
                if (status == 4) t.addProperty("status", 100);
                return pick(t, "trip_id", "status", "rate");
        }
        return pick(t, "trip_id", "status");
    }

    // Up to 5 nearest taxis of the rider's type and the minutes the nearest needs.
    private JsonObject nearby(JsonObject rider) {
        JsonArray list = new JsonArray();
        int minutes = 0;
        if (rider.has("lat")) {
            double lat = rider.get("lat").getAsDouble(), lng = rider.get("long").getAsDouble();
            int type = rider.has("carType") ? rider.get("carType").getAsInt() : 0;
            for (JsonObject t : nearest(lat, lng, type)) {
                if (list.size() == 5) break;
                if (list.size() == 0) minutes = (int) Math.max(1, Math.ceil(distance(lat, lng, t) / SPEED_M_PER_MIN));
                list.add(pick(t, "driverId", "name", "phoneNumber", "taxiNumber", "latitude", "longitude"));
            }
        }
        return obj("drivers", list, "time_estimate", minutes);
    }

    // ---------------------------------------------------------------- trips and fleet

    private JsonObject newTrip(String phone, String from, String to, long time, int carType) {
        JsonObject t = obj("trip_id", String.valueOf(++lastTripId), "phone", phone, "status", 1, "driver_id", "",
                "startAddress", from == null ? "" : from, "endAddress", to == null ? "" : to,
                "beginLat", 0.0, "beginLong", 0.0, "endLat", 0.0, "endLong", 0.0, "token", "", "isAirport", false,
                "note", "", "beginTime", time, "rate", 0, "carType", carType);
        trips.add(t);
        return t;
    }

    // Gives the trip the nearest free taxi of its type (status 2), if one is free.
    private void assignTaxi(JsonObject t) {
        for (JsonObject taxi : nearest(t.get("beginLat").getAsDouble(), t.get("beginLong").getAsDouble(), t.get("carType").getAsInt())) {
            if (busy(taxi.get("driverId").getAsString())) continue;
            t.addProperty("driver_id", taxi.get("driverId").getAsString());
            t.addProperty("status", 2);
            return;
        }
    }

    private boolean busy(String driverId) {
        synchronized (trips) {
            for (JsonObject t : trips) {
                int s = t.get("status").getAsInt();
                if ((s == 2 || s == 3) && t.get("driver_id").getAsString().equals(driverId)) return true;
            }
        }
        return false;
    }

    // Ids are parsed leniently ("3", " 3", "3.0"); anything else ("null") is unknown.
    private JsonObject trip(String id) {
        String key;
        try { key = String.valueOf((long) Double.parseDouble(id.trim())); } catch (Exception e) { return null; }
        synchronized (trips) {
            for (JsonObject t : trips) if (t.get("trip_id").getAsString().equals(key)) return t;
        }
        return null;
    }

    private JsonObject taxi(String driverId) {
        for (JsonObject t : fleet) if (t.get("driverId").getAsString().equals(driverId)) return t;
        return null;
    }

    // Taxis of the type (0 or 3 = any), nearest first; a trip without a point (0, 0) keeps fleet order.
    private List<JsonObject> nearest(double lat, double lng, int carType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : fleet) {
            if (carType == 1 || carType == 2) {
                if (t.get("carType").getAsInt() != carType) continue;
            }
            list.add(t);
        }
        if (lat != 0 || lng != 0) list.sort(Comparator.comparingDouble(t -> distance(lat, lng, t)));
        return list;
    }

    private static double distance(double lat, double lng, JsonObject taxi) {
        return haversine(lat, lng, taxi.get("latitude").getAsDouble(), taxi.get("longitude").getAsDouble());
    }

    // Great-circle distance in metres.
    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- parsing helpers

    // A JSON object from key, value pairs (values: JsonElement or anything Gson can write).
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    // A copy of some keys of an object.
    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject parseObject(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    // The path segment after key, or null.
    private static String seg(String path, String key) {
        int i = path.indexOf(key);
        if (i < 0) return null;
        String rest = path.substring(i + key.length());
        int slash = rest.indexOf('/');
        String s = slash < 0 ? rest : rest.substring(0, slash);
        return s.isEmpty() ? null : s;
    }

    private static double[] point(String text) {
        try {
            String[] p = text.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        try { return o.get(key).getAsDouble(); } catch (Exception e) { return 0; }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
}

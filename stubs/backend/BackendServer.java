// Stand-in for the app's backend server (R.string.http_base + "<name>.php") and for the
// geocoding JSON service that LocationSearchProvider calls (R.string.geocode_url), neither of
// which can be reached here. A plain HTTP server on this machine that answers each request from
// its own small data file (backend-data.txt, see BackendData) and the request's fields.
// Requests are form POSTs whose field sId is the hex of AES/CBC/NoPadding over
// "authTag#field#field..." (the protocol's encoding, StopDatabase.addSignedParams): the server
// undoes it and trims the space padding. getStopsInSpan.php sends plain form fields instead.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendData.Call;
import backend.BackendData.Route;
import backend.BackendData.Stop;
import backend.BackendData.Trip;

public final class BackendServer {
    /** The port of R.string.http_base, "http://127.0.0.1:8089/". */
    public static final int PORT = 8089;
    private static final String ORIGIN = "_99999997", DESTINATION = "_99999998";
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter SQL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static boolean started;

    private final BackendData data;

    private BackendServer(BackendData data) {
        this.data = data;
    }

    /** Serves on the port given (default 8089) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Backend stand-in serving on http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts the server once per JVM on port 8089, with daemon threads. If the port is already
     * served (by another copy in this JVM or another process), that server is used.
     */
    public static synchronized void ensureStarted() {
        if (started) return;
        final Exception[] failure = new Exception[1];
        // Threads inherit the daemon flag, so the server's dispatcher started here does not keep
        // the JVM alive.
        Thread t = new Thread(() -> {
            try {
                start(PORT);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null && !(failure[0] instanceof BindException)) {
            throw new IllegalStateException("backend stand-in did not start", failure[0]);
        }
        started = true;
    }

    private static HttpServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(BackendData.load());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "backend-stand-in");
            th.setDaemon(Thread.currentThread().isDaemon());
            return th;
        }));
        server.start();
        return server;
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            List<String> f = form.containsKey("sId") ? decode(form.get("sId")) : new ArrayList<String>();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String body;
            String type = "text/xml; charset=utf-8";
            switch (name) {
                case "getStopsInSpan.php": body = stopsInSpan(form); break;
                case "getDeparturesBoard.php": body = departures(f); break;
                case "getStopsForDeparture.php": body = route(f, false); break;
                case "verifyStopsForDeparture.php": body = route(f, true); break;
                case "getJourneyPlan.php": body = journeyPlan(f); break;
                case "getTubeStati.php": body = status(f, "ny-status", "getTubeStati", "America/New_York", 2); break;
                case "getTFLUGLineStati.php": body = status(f, "london-status", "getTFLUGLineStati", "Europe/London", 3); break;
                case "logFeedback.php": body = feedback(f); break;
                case "json":
                    if (path.endsWith("/geocode/json")) {
                        body = geocode(form);
                        type = "application/json; charset=utf-8";
                        break;
                    }
                    // fall through
                default:
                    send(ex, 404, "text/plain", "not found");
                    return;
            }
            send(ex, 200, type, body);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Undoes the sId encoding: hex, AES/CBC/NoPadding with the app's key and IV, space padding. */
    static List<String> decode(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("000000000000_KEY".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("IV_PLACEHOLDER16".getBytes(StandardCharsets.US_ASCII)));
        String text = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).replaceAll(" +$", "");
        return Arrays.asList(text.split("#", -1));
    }

    private static String field(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }

    /** An RFC 3339 time of the request; empty, unreadable or past times mean now. */
    private static ZonedDateTime timeOrNow(String s, ZoneId zone) {
        ZonedDateTime now = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS);
        try {
            ZonedDateTime t = OffsetDateTime.parse(s).atZoneSameInstant(zone);
            return t.isAfter(now) ? t : now;
        } catch (RuntimeException e) {
            return now;
        }
    }

    // ---- XML ----

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void el(StringBuilder b, String name, Object text) {
        b.append('<').append(name).append('>').append(esc(String.valueOf(text))).append("</").append(name).append('>');
    }

    private static void stopXml(StringBuilder b, Stop s) {
        b.append("<Stop>");
        el(b, "S1", s.atco);
        el(b, "S2", s.name);
        el(b, "S3", s.street);
        el(b, "S4", s.latE6);
        el(b, "S5", s.lngE6);
        el(b, "S6", s.bearing);
        el(b, "S7", s.type);
        el(b, "S8", s.parent);
        el(b, "S9", s.lines);
        el(b, "SA", s.indicator);
        b.append("</Stop>\n");
    }

    /** The data's info messages for an endpoint and a stop or status mode. */
    private void messages(StringBuilder b, String endpoint, String key) {
        for (String[] m : data.table("messages")) {
            if (m[0].equals(endpoint) && (m[1].equals(key) || m[1].equals("*"))) {
                b.append("<M id=\"").append(esc(m[2])).append("\" type=\"").append(esc(m[3]))
                        .append("\" repeat=\"").append(esc(m[4])).append("\">").append(esc(m[5])).append("</M>\n");
            }
        }
    }

    // ---- endpoints ----

    /** The data's stops inside the requested tile (min inclusive, max exclusive). */
    private String stopsInSpan(Map<String, String> form) {
        long minLat = Math.round(Double.parseDouble(form.get("minLat")) * 1e6);
        long minLng = Math.round(Double.parseDouble(form.get("minLng")) * 1e6);
        long maxLat = Math.round(Double.parseDouble(form.get("maxLat")) * 1e6);
        long maxLng = Math.round(Double.parseDouble(form.get("maxLng")) * 1e6);
        StringBuilder b = new StringBuilder("<Stops>\n");
        for (Stop s : data.stops.values()) {
            if (s.latE6 >= minLat && s.latE6 < maxLat && s.lngE6 >= minLng && s.lngE6 < maxLng) stopXml(b, s);
        }
        return b.append("</Stops>\n").toString();
    }

    /**
     * Fields: authTag, atco, since, timeMode (0 live, 1 scheduled), showOperator, destination filter
     * (the atco of a stop the departures must call at later, or "null"). Rail departures carry
     * their platform: a type letter (C confirmed by a tracked train, X cancelled, P planned) and
     * the platform stop's number.
     */
    private String departures(List<String> f) {
        final String atco = field(f, 1);
        final boolean scheduledOrder = "1".equals(field(f, 3));
        final String dest = field(f, 5);
        final boolean filtered = !dest.isEmpty() && !dest.equals("null");
        ZoneId zone = ZoneId.of("America/New_York");
        Set<String> lines = new LinkedHashSet<String>();
        for (Route r : data.routes) {
            for (Call c : r.calls) {
                if (data.servesStop(c, atco)) {
                    zone = r.zone;
                    lines.add(r.line);
                }
            }
        }
        final ZonedDateTime from = timeOrNow(field(f, 2), zone);
        final ZonedDateTime until = from.plusHours(3);
        final Instant now = Instant.now();
        // [trip, call index] of each departure from the stop within three hours of the board time
        List<Object[]> found = new ArrayList<Object[]>();
        for (Route r : data.routes) {
            for (int i = 0; i < r.calls.size() - 1; i++) {
                if (!data.servesStop(r.calls.get(i), atco) || filtered && !data.callsAfter(r, i, dest)) continue;
                for (Trip t : data.tripsAround(r, from)) {
                    ZonedDateTime when = t.isLive(now) ? t.expected(i) : t.scheduled(i);
                    if (!when.isBefore(from) && when.isBefore(until)) found.add(new Object[] { t, i, when });
                }
            }
        }
        found.sort(Comparator.comparing((Object[] d) -> scheduledOrder
                ? ((Trip) d[0]).scheduled((Integer) d[1]) : (ZonedDateTime) d[2]));
        final int max = 20;
        StringBuilder b = new StringBuilder("<Board>\n");
        el(b, "T", RFC3339.format(from));
        b.append('\n');
        for (Object[] d : found.subList(0, Math.min(max, found.size()))) {
            Trip t = (Trip) d[0];
            int i = (Integer) d[1];
            boolean live = t.isLive(now), cancelled = t.route.cancelled;
            b.append("<V>");
            el(b, "V1", t.route.line);
            el(b, "V2", t.route.operator);
            el(b, "V3", t.route.destination);
            el(b, "V4", RFC3339.format(t.scheduled(i)));
            if (live || cancelled) el(b, "V5", RFC3339.format(t.expected(i)));
            if (live) el(b, "V6", t.journeyId());
            if (t.route.mode == 0) el(b, "V7", (cancelled ? "X" : live ? "C" : "P") + t.route.calls.get(i).stop.indicator);
            if (live) el(b, "V8", "LIVE");
            // JS: -1 cancelled, -9 no report, 3 at the platform (leaving within a minute), 1 running
            el(b, "JS", cancelled ? -1 : !live ? -9 : t.expected(i).toInstant().isBefore(now.plusSeconds(60)) ? 3 : 1);
            b.append("</V>\n");
        }
        // Incidents: London line statuses of the lines calling here that are not good service.
        for (String[] s : data.table("london-status")) {
            if (s[0].equals("0") && lines.contains(s[2]) && !s[3].equals("Good Service")) {
                b.append("<I L=\"").append(esc(s[1])).append("\" A=\"").append(esc(s[3]))
                        .append("\" B=\"").append(esc(s[4])).append("\"/>\n");
            }
        }
        messages(b, "getDeparturesBoard", atco);
        if (found.size() <= max) b.append("<Q/>\n");
        return b.append("</Board>\n").toString();
    }

    private static boolean sameName(String a, String b) {
        String x = a.toLowerCase(Locale.ROOT), y = b.toLowerCase(Locale.ROOT);
        return !x.isEmpty() && !y.isEmpty() && (x.startsWith(y) || y.startsWith(x));
    }

    /**
     * Fields: authTag, stop atco, line, operator, destination, date (RFC 3339), vehicle or "-".
     * getStopsForDeparture answers the current route sections of the line through the stop
     * (those to the destination if any match it); a call at a platform of the requested station
     * is listed as the station. verifyStopsForDeparture answers the one trip
     * named by the vehicle, or else the first leaving the stop at or after the date, as a
     * section dated with the request's date.
     */
    private String route(List<String> f, boolean verify) {
        String atco = field(f, 1), line = field(f, 2), operator = field(f, 3), dest = field(f, 4);
        String date = field(f, 5), vehicle = field(f, 6);
        List<Route> through = new ArrayList<Route>(), toDest = new ArrayList<Route>();
        for (Route r : data.routes) {
            if (!r.line.equalsIgnoreCase(line) || !r.operator.equalsIgnoreCase(operator)) continue;
            for (int i = 0; i < r.calls.size() - 1; i++) {
                if (data.servesStop(r.calls.get(i), atco)) {
                    through.add(r);
                    if (sameName(r.destination, dest)) toDest.add(r);
                    break;
                }
            }
        }
        if (!toDest.isEmpty()) through = toDest;
        StringBuilder b = new StringBuilder("<Route>\n");
        if (!verify) {
            ZonedDateTime today = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS);
            for (Route r : through) {
                b.append("<Section>");
                el(b, "R1", r.line);
                el(b, "R2", r.id);
                el(b, "R3", SQL_TIME.format(today));
                el(b, "R4", SQL_TIME.format(today.plusDays(8).minusSeconds(1)));
                el(b, "R5", r.id);
                el(b, "R8", -1);
                el(b, "R6", r.line + " to " + r.destination);
                b.append("</Section>\n");
                for (int i = 0; i < r.calls.size(); i++) {
                    Call c = r.calls.get(i);
                    stopXml(b, data.servesStop(c, atco) ? data.stops.get(atco) : c.stop);
                    b.append("<L>");
                    el(b, "RT", 60 * (i == 0 ? 0 : c.minutes - r.calls.get(i - 1).minutes));
                    el(b, "Seq", i + 1);
                    b.append("</L>\n");
                }
            }
            return b.append("</Route>\n").toString();
        }
        Trip trip = data.tripById(vehicle);
        int at = -1;
        if (trip != null) {
            for (int i = 0; i < trip.route.calls.size() && at < 0; i++) {
                if (data.servesStop(trip.route.calls.get(i), atco)) at = i;
            }
            if (at < 0) trip = null;
        }
        if (trip == null) {
            ZonedDateTime when = timeOrNow("", ZoneOffset.UTC);
            try {
                when = OffsetDateTime.parse(date).toZonedDateTime();
            } catch (RuntimeException e) {
                // an unreadable date means now
            }
            ZonedDateTime best = null;
            for (Route r : through) {
                for (int i = 0; i < r.calls.size() - 1; i++) {
                    if (!data.servesStop(r.calls.get(i), atco)) continue;
                    for (Trip t : data.tripsAround(r, when)) {
                        ZonedDateTime dep = t.scheduled(i);
                        if (!dep.isBefore(when.truncatedTo(ChronoUnit.MINUTES)) && (best == null || dep.isBefore(best))) {
                            best = dep;
                            trip = t;
                            at = i;
                        }
                    }
                }
            }
        }
        if (trip != null) {
            Route r = trip.route;
            boolean live = trip.isLive(Instant.now());
            b.append("<Section>");
            el(b, "R1", line + atco);
            el(b, "R2", trip.journeyId());
            el(b, "R3", date);
            el(b, "R4", date);
            el(b, "R5", r.id);
            el(b, "R8", 60 * r.calls.get(at).minutes);
            el(b, "R6", r.line + " to " + r.destination + " " + trip.scheduled(0).toLocalTime());
            b.append("</Section>\n");
            for (int i = 0; i < r.calls.size(); i++) {
                stopXml(b, data.servesStop(r.calls.get(i), atco) ? data.stops.get(atco) : r.calls.get(i).stop);
                b.append("<L>");
                el(b, "RT", 60 * r.calls.get(i).minutes);
                if (live) {
                    el(b, "DL", r.delaySeconds);
                    if (!trip.expected(i).toInstant().isAfter(Instant.now())) b.append("<LV/>");
                }
                el(b, "Seq", i + 1);
                b.append("</L>\n");
            }
        }
        return b.append("</Route>\n").toString();
    }

    /**
     * Fields: authTag, from lat, from lng, to lat, to lng (degrees), time (RFC 3339), options
     * (bit 0: depart at the time, else arrive by it), max walk minutes, max changes, walk speed
     * (slow, average, fast), from stop atco or "", to stop atco or "". Itineraries: walk to a
     * stop, one timetabled trip, walk from its stop; or, if no trip links the two ends and changes
     * are allowed, two trips with one change at a stop both call at or between two stops of one
     * station (walking between them); or else a walk (none from a point to itself).
     */
    private String journeyPlan(List<String> f) {
        int fLat = (int) Math.round(Double.parseDouble(field(f, 1)) * 1e6), fLng = (int) Math.round(Double.parseDouble(field(f, 2)) * 1e6);
        int tLat = (int) Math.round(Double.parseDouble(field(f, 3)) * 1e6), tLng = (int) Math.round(Double.parseDouble(field(f, 4)) * 1e6);
        OffsetDateTime time;
        try {
            time = OffsetDateTime.parse(field(f, 5));
        } catch (RuntimeException e) {
            time = OffsetDateTime.now();
        }
        ZoneOffset offset = time.getOffset();
        boolean departAt = (parseInt(field(f, 6), 1) & 1) != 0;
        int maxWalk = parseInt(field(f, 7), 20);
        int maxChanges = parseInt(field(f, 8), 0);
        String speedName = field(f, 9);
        double speed = speedName.equals("slow") ? 60 : speedName.equals("fast") ? 100 : 80; // metres a minute
        String fromAtco = field(f, 10), toAtco = field(f, 11);

        // Best option per route (or pair of routes): {trip, board index, alight index, walk-to
        // metres, walk-from metres, leave, arrive, trip after the change or null, its board index,
        // its alight index}. A ride that saves no walking against the direct walk is no option.
        double direct = BackendData.metres(fLat, fLng, tLat, tLng);
        List<Object[]> options = new ArrayList<Object[]>();
        for (Route r : data.routes) {
            if (r.cancelled) continue;
            Object[] best = null;
            for (int i = 0; i < r.calls.size() - 1; i++) {
                Stop a = r.calls.get(i).stop;
                double walkTo = a.atco.equals(fromAtco) ? 0 : BackendData.metres(fLat, fLng, a.latE6, a.lngE6);
                if (walkTo / speed > maxWalk) continue;
                for (int j = i + 1; j < r.calls.size(); j++) {
                    Stop z = r.calls.get(j).stop;
                    double walkFrom = z.atco.equals(toAtco) ? 0 : BackendData.metres(z.latE6, z.lngE6, tLat, tLng);
                    if (walkFrom / speed > maxWalk || walkTo + walkFrom >= direct) continue;
                    for (Trip t : data.tripsAround(r, time.atZoneSameInstant(r.zone))) {
                        long leave = t.scheduled(i).toEpochSecond() - Math.round(walkTo / speed * 60);
                        long arrive = t.scheduled(j).toEpochSecond() + Math.round(walkFrom / speed * 60);
                        if (departAt ? leave < time.toEpochSecond() : arrive > time.toEpochSecond()) continue;
                        Object[] o = { t, i, j, walkTo, walkFrom, leave, arrive, null, 0, 0 };
                        if (better(o, best, departAt)) best = o;
                    }
                }
            }
            if (best != null) options.add(best);
        }
        // Only if no single trip serves, one change: the first trip rides from i to k, then the
        // first trip of another route to leave there (or, after the walk, from another stop of the
        // station) rides from m to j.
        for (Route r : options.isEmpty() && maxChanges > 0 ? data.routes : new ArrayList<Route>()) {
            for (Route r2 : data.routes) {
                if (r.cancelled || r2.cancelled || r2 == r) continue;
                Object[] best = null;
                for (int i = 0; i < r.calls.size() - 1; i++) {
                    Stop a = r.calls.get(i).stop;
                    double walkTo = a.atco.equals(fromAtco) ? 0 : BackendData.metres(fLat, fLng, a.latE6, a.lngE6);
                    if (walkTo / speed > maxWalk) continue;
                    for (int k = i + 1; k < r.calls.size(); k++) {
                        Stop x = r.calls.get(k).stop;
                        for (int m = 0; m < r2.calls.size() - 1; m++) {
                            Stop y = r2.calls.get(m).stop;
                            if (x != y && (x.parent.isEmpty() || !x.parent.equals(y.parent))) continue;
                            long walk = Math.round(BackendData.metres(x.latE6, x.lngE6, y.latE6, y.lngE6) / speed * 60);
                            for (int j = m + 1; j < r2.calls.size(); j++) {
                                Stop z = r2.calls.get(j).stop;
                                double walkFrom = z.atco.equals(toAtco) ? 0 : BackendData.metres(z.latE6, z.lngE6, tLat, tLng);
                                if (walkFrom / speed > maxWalk || walkTo + walkFrom >= direct) continue;
                                List<Trip> seconds = data.tripsAround(r2, time.atZoneSameInstant(r2.zone));
                                for (Trip t : data.tripsAround(r, time.atZoneSameInstant(r.zone))) {
                                    for (Trip t2 : seconds) {
                                        if (t2.scheduled(m).toEpochSecond() < t.scheduled(k).toEpochSecond() + walk) continue;
                                        long leave = t.scheduled(i).toEpochSecond() - Math.round(walkTo / speed * 60);
                                        long arrive = t2.scheduled(j).toEpochSecond() + Math.round(walkFrom / speed * 60);
                                        Object[] o = { t, i, k, walkTo, walkFrom, leave, arrive, t2, m, j };
                                        if (!(departAt ? leave < time.toEpochSecond() : arrive > time.toEpochSecond()) && better(o, best, departAt)) best = o;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (best != null) options.add(best);
            }
        }
        options.sort(Comparator.comparing((Object[] o) -> departAt ? (Long) o[6] : -(Long) o[5]));

        StringBuilder b = new StringBuilder("<Plan>\n");
        b.append("<Stop><S1>").append(ORIGIN).append("</S1></Stop>\n<Stop><S1>").append(DESTINATION).append("</S1></Stop>\n");
        Set<Stop> used = new LinkedHashSet<Stop>();
        for (Object[] o : options) {
            Route r = ((Trip) o[0]).route;
            used.add(r.calls.get((Integer) o[1]).stop);
            used.add(r.calls.get((Integer) o[2]).stop);
            if (o[7] != null) {
                Route r2 = ((Trip) o[7]).route;
                used.add(r2.calls.get((Integer) o[8]).stop);
                used.add(r2.calls.get((Integer) o[9]).stop);
            }
        }
        for (Stop s : used) stopXml(b, s);
        for (Object[] o : options.subList(0, Math.min(3, options.size()))) {
            Trip t = (Trip) o[0], t2 = (Trip) o[7], last = t2 != null ? t2 : t;
            int i = (Integer) o[1], j = (Integer) o[2], end = t2 != null ? (Integer) o[9] : j;
            Stop a = t.route.calls.get(i).stop, z = last.route.calls.get(end).stop;
            long leave = (Long) o[5], arrive = (Long) o[6];
            journey(b, leave, arrive, t2 != null ? 1 : 0, offset);
            if ((Double) o[3] > 0) {
                walkLeg(b, ORIGIN, fLat, fLng, a.atco, a.latE6, a.lngE6, a.name, (Double) o[3], leave, t.scheduled(i).toEpochSecond(), offset);
            }
            rideLeg(b, t, i, j, offset);
            if (t2 != null) {
                int m = (Integer) o[8];
                Stop x = t.route.calls.get(j).stop, y = t2.route.calls.get(m).stop;
                double metres = BackendData.metres(x.latE6, x.lngE6, y.latE6, y.lngE6);
                long walk = Math.round(metres / speed * 60);
                if (walk > 0) {
                    long off = t.scheduled(j).toEpochSecond();
                    walkLeg(b, x.atco, x.latE6, x.lngE6, y.atco, y.latE6, y.lngE6, y.name, metres, off, off + walk, offset);
                }
                rideLeg(b, t2, m, end, offset);
            }
            if ((Double) o[4] > 0) {
                walkLeg(b, z.atco, z.latE6, z.lngE6, DESTINATION, tLat, tLng, "", (Double) o[4], last.scheduled(end).toEpochSecond(), arrive, offset);
            }
            b.append("</R>\n");
        }
        // Between a point and itself there is nothing to plan: no itinerary at all.
        if (options.isEmpty() && direct > 0) {
            double metres = direct;
            long walk = Math.round(metres / speed * 60);
            long leave = departAt ? time.toEpochSecond() : time.toEpochSecond() - walk;
            journey(b, leave, leave + walk, 0, offset);
            walkLeg(b, ORIGIN, fLat, fLng, DESTINATION, tLat, tLng, "", metres, leave, leave + walk, offset);
            b.append("</R>\n");
        }
        return b.append("</Plan>\n").toString();
    }

    /** Whether option o beats best: the earlier arrival (then later start) when departing at the time, else the later start (then earlier arrival). */
    private static boolean better(Object[] o, Object[] best, boolean departAt) {
        if (best == null) return true;
        long leave = (Long) o[5], arrive = (Long) o[6];
        return departAt ? arrive < (Long) best[6] || arrive == (Long) best[6] && leave > (Long) best[5]
                : leave > (Long) best[5] || leave == (Long) best[5] && arrive < (Long) best[6];
    }

    /** A timetabled leg: the trip from its call i to its call j. */
    private static void rideLeg(StringBuilder b, Trip t, int i, int j, ZoneOffset offset) {
        Route r = t.route;
        Stop a = r.calls.get(i).stop, z = r.calls.get(j).stop;
        b.append("<rl typ=\"").append(r.mode == 5 ? "bus" : "metro").append("\" mns=\"").append(j - i)
                .append("\" mot=\"").append(r.mode).append("\" l1=\"").append(esc(r.line))
                .append("\" nme=\"").append(esc(r.line + " to " + r.destination)).append("\" dir=\"").append(esc(r.destination))
                .append("\" min=\"").append(r.calls.get(j).minutes - r.calls.get(i).minutes).append("\" fpi=\"\" fd1=\"")
                .append(Math.round(BackendData.metres(a.latE6, a.lngE6, z.latE6, z.lngE6))).append("\" fd2=\"0\">");
        b.append("<fr id=\"").append(esc(a.atco)).append("\" t=\"").append(RFC3339.format(t.scheduled(i).withZoneSameInstant(offset))).append("\"/>");
        b.append("<to id=\"").append(esc(z.atco)).append("\" t=\"").append(RFC3339.format(t.scheduled(j).withZoneSameInstant(offset))).append("\"/>");
        for (int k = i; k <= j; k++) {
            Stop s = r.calls.get(k).stop;
            b.append("<p p1=\"").append(s.latE6).append("\" p2=\"").append(s.lngE6).append("\"/>");
        }
        b.append("</rl>\n");
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String at(long epochSecond, ZoneOffset offset) {
        return RFC3339.format(OffsetDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), offset));
    }

    private static void journey(StringBuilder b, long leave, long arrive, int changes, ZoneOffset offset) {
        b.append("<R jst=\"").append(at(leave, offset)).append("\" jet=\"").append(at(arrive, offset))
                .append("\" jtm=\"").append((arrive - leave + 59) / 60).append(" min\" nch=\"").append(changes).append("\">\n");
    }

    private static void walkLeg(StringBuilder b, String from, int fLat, int fLng, String to, int tLat, int tLng, String toName,
            double metres, long leave, long arrive, ZoneOffset offset) {
        b.append("<rl typ=\"walk\" mns=\"100\" mot=\"11\" l1=\"\" nme=\"Walk\" dir=\"").append(esc(toName))
                .append("\" min=\"").append((arrive - leave + 59) / 60).append("\" fpi=\"\" fd1=\"").append(Math.round(metres))
                .append("\" fd2=\"0\">");
        b.append("<fr id=\"").append(esc(from)).append("\" t=\"").append(at(leave, offset)).append("\"/>");
        b.append("<to id=\"").append(esc(to)).append("\" t=\"").append(at(arrive, offset)).append("\"/>");
        b.append("<p p1=\"").append(fLat).append("\" p2=\"").append(fLng).append("\"/>");
        b.append("<p p1=\"").append(tLat).append("\" p2=\"").append(tLng).append("\"/>");
        b.append("</rl>\n");
    }

    /** Fields: authTag, mode ("0" now, "2" weekend). Each line's status for that mode. */
    private String status(List<String> f, String table, String endpoint, String zone, int statusColumn) {
        String mode = field(f, 1).equals("2") ? "2" : "0";
        StringBuilder b = new StringBuilder("<Status>\n<H T=\"").append(RFC3339.format(ZonedDateTime.now(ZoneId.of(zone))))
                .append("\"/>\n");
        for (String[] s : data.table(table)) {
            if (!s[0].equals(mode)) continue;
            b.append("<I L=\"").append(esc(s[1])).append("\" A=\"").append(esc(s[statusColumn]))
                    .append("\" B=\"").append(esc(s[statusColumn + 1])).append("\"/>\n");
        }
        messages(b, endpoint, mode);
        return b.append("</Status>\n").toString();
    }

    /** Appends the report's fields to the server's feedback log (system property backend.feedbackLog). */
    private String feedback(List<String> f) throws IOException {
        String log = System.getProperty("backend.feedbackLog",
                Paths.get(System.getProperty("java.io.tmpdir"), "backend-feedback.log").toString());
        String line = Instant.now() + "\t" + String.join("\t", f.subList(Math.min(1, f.size()), f.size())) + "\n";
        synchronized (BackendServer.class) {
            Files.write(Paths.get(log), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return "<Feedback>logged</Feedback>\n";
    }

    /**
     * The geocoding JSON: places of the data whose name or address holds every word of the query
     * (address), inside bounds "lat,lng|lat,lng" and in the components' country, if given.
     */
    private String geocode(Map<String, String> q) {
        double[] box = null;
        try {
            String[] c = q.get("bounds").split("[,|]");
            box = new double[] { Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]), Double.parseDouble(c[3]) };
        } catch (RuntimeException e) {
            // no usable bounds
        }
        String country = null;
        for (String part : q.getOrDefault("components", "").split("\\|")) {
            if (part.startsWith("country:")) country = part.substring(8);
        }
        StringBuilder b = new StringBuilder("{\"results\":[");
        int n = 0;
        for (String[] p : data.placesMatching(q.getOrDefault("address", ""), box)) {
            if (country != null && !country.equalsIgnoreCase(p[6])) continue;
            if (n++ > 0) b.append(',');
            // Each result here carries only types, geometry.location, two address_components and
            // formatted_address. Results from the real geocoding service also carry a place_id, a
            // location_type and a viewport.
            b.append("{\"types\":[\"").append(json(p[2])).append("\"],\"geometry\":{\"location\":{\"lat\":").append(p[3])
                    .append(",\"lng\":").append(p[4]).append("}},\"address_components\":[{\"long_name\":\"").append(json(p[0]))
                    .append("\",\"types\":[\"").append(json(p[2])).append("\"]},{\"long_name\":\"").append(json(p[5]))
                    .append("\",\"types\":[\"postal_code\"]}],\"formatted_address\":\"").append(json(p[1])).append("\"}");
        }
        // With no address the answer here is ZERO_RESULTS, whereas the real geocoding service
        // answers INVALID_REQUEST when neither address nor components is given.
        return b.append("],\"status\":\"").append(n > 0 ? "OK" : "ZERO_RESULTS").append("\"}").toString();
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

// Part of the stand-in for the app's backend server (see BackendServer): reads the server's
// own data file (backend-data.txt beside this file) and answers timetable questions from it.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BackendData {
    /** A stop record: the ten fields of a Stop element. */
    static final class Stop {
        String atco, name, street, bearing, type, parent, lines, indicator;
        int latE6, lngE6;
    }

    /** A call of a route at a stop, minutes after the trip's first call. */
    static final class Call {
        Stop stop;
        int minutes;
    }

    /** A line pattern run by trips every few minutes between a first and a last start time. */
    static final class Route {
        String id, line, operator, destination;
        int mode, first, last, every;
        ZoneId zone;
        Integer delaySeconds; // null: trips are not tracked
        boolean cancelled; // the trips do not run
        final List<Call> calls = new ArrayList<Call>();
    }

    /** One run of a route: its service day and start minute. */
    static final class Trip {
        final Route route;
        final LocalDate day;
        final int start;

        Trip(Route route, LocalDate day, int start) {
            this.route = route;
            this.day = day;
            this.start = start;
        }

        ZonedDateTime scheduled(int callIndex) {
            return day.atStartOfDay(route.zone).plusMinutes(start + route.calls.get(callIndex).minutes);
        }

        /** Tracked trips report a position from 10 minutes before their start to their (late) end. */
        boolean isLive(Instant now) {
            if (route.delaySeconds == null) return false;
            Instant begin = scheduled(0).minusMinutes(10).toInstant();
            Instant end = scheduled(route.calls.size() - 1).plusSeconds(route.delaySeconds).toInstant();
            return !now.isBefore(begin) && !now.isAfter(end);
        }

        ZonedDateTime expected(int callIndex) {
            return scheduled(callIndex).plusSeconds(route.delaySeconds == null ? 0 : route.delaySeconds);
        }

        String journeyId() {
            return String.format("%s-%04d%02d%02d-%02d%02d", route.id, day.getYear(), day.getMonthValue(),
                    day.getDayOfMonth(), start / 60, start % 60);
        }
    }

    final Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
    final List<Route> routes = new ArrayList<Route>();
    final Map<String, List<String[]>> tables = new HashMap<String, List<String[]>>();

    static BackendData load() throws IOException {
        InputStream in = BackendData.class.getResourceAsStream("/backend/backend-data.txt");
        if (in == null) in = Files.newInputStream(Paths.get("stubs", "backend", "backend-data.txt"));
        BackendData data = new BackendData();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String section = "", line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    section = line.substring(1, line.indexOf(']'));
                    continue;
                }
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                data.tables.computeIfAbsent(section, k -> new ArrayList<String[]>()).add(f);
            }
        }
        for (String[] f : data.table("stops")) {
            Stop s = new Stop();
            s.atco = f[0];
            s.name = f[1];
            s.street = f[2];
            s.latE6 = Integer.parseInt(f[3]);
            s.lngE6 = Integer.parseInt(f[4]);
            s.bearing = f[5];
            s.type = f[6];
            s.parent = f[7];
            s.lines = f[8];
            s.indicator = f[9];
            data.stops.put(s.atco, s);
        }
        for (String[] f : data.table("routes")) {
            Route rt = new Route();
            rt.id = f[0];
            rt.line = f[1];
            rt.operator = f[2];
            rt.destination = f[3];
            rt.mode = Integer.parseInt(f[4]);
            rt.zone = ZoneId.of(f[5]);
            String[] service = f[6].split("[-/]");
            rt.first = minutes(service[0]);
            rt.last = minutes(service[1]);
            rt.every = Integer.parseInt(service[2]);
            rt.cancelled = f[7].equals("cancelled");
            rt.delaySeconds = f[7].isEmpty() || rt.cancelled ? null : Integer.valueOf(f[7]);
            for (String c : f[8].split(",")) {
                String[] p = c.trim().split("@");
                Call call = new Call();
                call.stop = data.stops.get(p[0]);
                call.minutes = Integer.parseInt(p[1]);
                rt.calls.add(call);
            }
            data.routes.add(rt);
        }
        return data;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    List<String[]> table(String name) {
        List<String[]> t = tables.get(name);
        return t != null ? t : new ArrayList<String[]>();
    }

    /** True when the call's stop is the given stop or one of its children (platforms, bays). */
    boolean servesStop(Call call, String atco) {
        return call.stop.atco.equals(atco) || call.stop.parent.equals(atco);
    }

    /** True when the route calls at the given stop (or one of its children) after the call index. */
    boolean callsAfter(Route route, int callIndex, String atco) {
        for (int j = callIndex + 1; j < route.calls.size(); j++) {
            if (servesStop(route.calls.get(j), atco)) return true;
        }
        return false;
    }

    /** The trips of a route whose service day lies within a day of the given time. */
    List<Trip> tripsAround(Route route, ZonedDateTime time) {
        List<Trip> trips = new ArrayList<Trip>();
        LocalDate day = time.withZoneSameInstant(route.zone).toLocalDate();
        for (LocalDate d = day.minusDays(1); !d.isAfter(day.plusDays(1)); d = d.plusDays(1)) {
            for (int m = route.first; m <= route.last; m += route.every) trips.add(new Trip(route, d, m));
        }
        return trips;
    }

    /** The trip a journey id (from journeyId()) names, or null. */
    Trip tripById(String id) {
        for (Route route : routes) {
            String prefix = route.id + "-";
            if (id == null || !id.startsWith(prefix) || id.length() != prefix.length() + 13) continue;
            try {
                String rest = id.substring(prefix.length());
                LocalDate day = LocalDate.of(Integer.parseInt(rest.substring(0, 4)),
                        Integer.parseInt(rest.substring(4, 6)), Integer.parseInt(rest.substring(6, 8)));
                int start = Integer.parseInt(rest.substring(9, 11)) * 60 + Integer.parseInt(rest.substring(11, 13));
                if (start >= route.first && start <= route.last && (start - route.first) % route.every == 0) {
                    return new Trip(route, day, start);
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The places whose name or address holds every word of the query, inside the bounds
     * {min lat, min lng, max lat, max lng} when given.
     */
    List<String[]> placesMatching(String query, double[] box) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        List<String[]> found = new ArrayList<String[]>();
        for (String[] p : table("places")) {
            String text = (p[0] + " " + p[1]).toLowerCase(Locale.ROOT);
            boolean match = !words[0].isEmpty();
            // Every query word must appear in the lowercased name and address, so a misspelt or
            // extra word gives no match here. The real geocoding service matches loosely and can
            // still answer with a partial match.
            for (String w : words) match &= text.contains(w);
            double lat = Double.parseDouble(p[3]), lng = Double.parseDouble(p[4]);
            // Places outside the box are dropped here, whereas the real geocoding service only
            // prefers results inside the bounds and can still return places outside them.
            if (box != null && (lat < box[0] || lng < box[1] || lat > box[2] || lng > box[3])) match = false;
            if (match) found.add(p);
        }
        return found;
    }

    /** Distance in metres between two points given in microdegrees. */
    static double metres(int lat1, int lng1, int lat2, int lng2) {
        double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1, dl = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

package eu.evteza.busscoutny;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Database manager class to manage storing and retrieving data to and from the app's SQLite database. <br />
 * This class is implemented as a singleton pattern. A particular instance can be retrieved using getInstance. When a
 * caller has finished with the instance, it should release it using releaseInstance.
 */
public final class StopDatabase {
    private static final String[] stopLineColumns = new String[] { "S.rowid", "SL.Desc1", "S.Desc2", "Type", "Bearing", "Ind" };
    private static StopDatabase instance;
    static SQLiteDatabase db = null;
    protected static Context appContext;
    private final String baseUrl;
    private TransportDbHelper dbHelper;
    /**
     * These fragments name Stops directly, so they only work in statements where Stops is not
     * aliased.
     */
    private static String notInFavStops = " NOT EXISTS ( SELECT StopsROWID FROM FavStops2 WHERE StopsROWID=Stops.rowid)";
    private static String notInRouteLinks = " NOT EXISTS ( SELECT StopsROWID FROM RouteLinks WHERE StopsROWID=Stops.rowid)";
    private static String notInStopLines = " NOT EXISTS ( SELECT StopsROWID FROM StopsL WHERE StopsROWID=Stops.rowid)";
    private static String notInJourneys = " NOT EXISTS (SELECT rowid FROM J17 WHERE Stops.rowid IN (jA,jB))";
    private final String journeyWhere = "jA=? AND jB=? AND jDT BETWEEN ? AND ? AND jOp=?";
    static final String[] journeyStopColumns = new String[] { "jDT", "jOp", "s1.rowid AS frowid", "s1.LatE6 AS fLatE6", "s1.LngE6 AS fLngE6", "s1.Desc1 AS fDesc1",
            "s1.Desc2 AS fDesc2", "s2.rowid AS frowid", "s2.LatE6 AS tLatE6", "s2.LngE6 AS tLngE6", "s2.Desc1 AS tDesc1", "s2.Desc2 AS tDesc2", "s1.Atco AS fAtco",
            "s2.Atco AS tAtco" };
    static final String[] journeyListColumns = new String[] { "j1.rowid AS _id", "j1.jDT", "j1.jOp", "j1.jTS", "s1.rowid AS frowid", "s1.Desc1 AS fDesc1",
            "s1.Desc2 AS fDesc2", "s1.Type AS fType", "s1.Bearing AS fBearing", "s2.rowid AS trowid", "s2.Desc1 AS tDesc1", "s2.Desc2 AS tDesc2",
            "s2.Type AS tType", "s2.Bearing AS tBearing" };
    /**
     * getItineraries and addLegFromCursor read this by index, so reordering or inserting entries
     * shifts every position they read.
     */
    static final String[] itinLegColumns = new String[] { "I.rowid", "Sequence", "Duration", "NmbrChng", "L.StartTime", "L.EndTime", "L.Type", "Means", "MOT",
            "LineAbbr", "LineName", "Dir", "Mins", "Note", "Fpi", "Alarms", "S1.rowid", "S2.rowid", "S1.Desc1", "S2.Desc1", "S1.Desc2", "S2.Desc2", "S1.Type",
            "S2.Type", "Ppc", "Mtt", "Mtn", "S1.LatE6", "S1.LngE6", "S2.LatE6", "S2.LngE6", "S1.Atco", "S2.Atco" };
    static final String[] legStopColumns = new String[] { "l1.rowid AS _id", "l1.Type", "l1.Means", "l1.MOT", "l1.StartTime", "l1.EndTime", "l1.LineName", "l1.Mins",
            "n.Ntx AS Note", "l1.Dir", "l1.Fpi", "s1.rowid AS frowid", "s1.Desc1 AS fDesc1", "s1.Desc2 AS fDesc2", "s1.Type AS fType", "s1.Bearing AS fBearing",
            "s1.LatE6 AS fLatE6", "s1.LngE6 AS fLngE6", "s1.Ind AS fInd", "s2.rowid AS trowid", "s2.Desc1 AS tDesc1", "s2.Desc2 AS tDesc2", "s2.Type AS tType",
            "s2.Bearing AS tBearing", "s2.LatE6 AS tLatE6", "s2.LngE6 AS tLngE6", "s2.Ind AS tInd", "s1.Atco AS fAtco", "s2.Atco AS tAtco", "l1.LineAbbr", "l1.Ppc",
            "l1.Mtt", "l1.Mtn" };
    static final String[] noteColumns = new String[] { "Ntx" };
    static final String[] latLngColumns = new String[] { "LatE6", "LngE6" };
    public static String[] idColumns = new String[] { "rowid AS _id" };
    public static String[] atcoColumns = new String[] { "Atco" };
    public static String[] lineFlagColumns = new String[] { "LineName", "IncludeFlag" };
    public static final String[] routeLinkColumns = new String[] { "L2.StopsROWID", "RS.RouteSection", "L2.Sequence", "S.LatE6", "S.LngE6", "S.Bearing", "S.Type",
            "S.Ind", "S.Atco", "L2.Live", "L2.Delay", "L2.Duration", "RS.LagToCurr", "L2.RouteSection_ID", "L2.rl6", "L2.xOff", "L2.yOff" };
    public static final String[] routeStopColumns = new String[] { "L2.StopsROWID AS _id", "S.Desc1", "S.Desc2", "L2.RouteSection_ID", "L2.Sequence", "S.Bearing",
            "S.Type", "L2.Duration", "RS.VehicelDesc", "L2.Delay", "L2.Live", "S.LatE6", "S.LngE6", "S.Atco", "RS.LagToCurr", "L2.rl6" };
    public static final String[] routeSectionColumns = new String[] { "L2.RouteSection_ID", "S.Desc1", "S.Desc2" };
    static AesCipher signer = new AesCipher();

    /**
     * Resolves every external entity to empty content, so parsed feeds cannot pull in outside resources
     */
    private static final EntityResolver emptyEntityResolver = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    };

    private StopDatabase(Context ctx) {
        appContext = ctx;
        dbHelper = new TransportDbHelper(ctx);
        db = dbHelper.getWritableDatabase();
        baseUrl = ctx.getString(R.string.http_base);
        // appContext is null again once construction ends. The instance keeps only the helper, the
        // database and the base URL.
        appContext = null;
    }

    /**
     * Retrieves the instance of StopDatabase, creating it if needed, and reopens its writable database. This should be
     * called by all classes intending to use StopDatabase.
     * 
     * @param ctx
     *            A Context that can be used to open the database if it doesn't already exist
     * @return the StopDatabase instance
     */
    public static synchronized StopDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new StopDatabase(ctx);
        }
        // The database is reopened on every call because releaseInstance closes it. db is static
        // and shared by all the static methods, so each getInstance call also refreshes theirs.
        db = instance.dbHelper.getWritableDatabase();
        return instance;
    }

    /**
     * Ends any open transaction, closes the database and releases the instance
     * 
     * @return null once the instance has been released
     */
    public static synchronized StopDatabase releaseInstance() {
        if (instance != null) {
            StopDatabase t = instance;
            // An open transaction is ended without being marked successful, so its changes are
            // rolled back before closing.
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                if (db.isOpen()) {
                    db.close();
                }
            }
            if (t.dbHelper != null) {
                t.dbHelper.close();
            }
            instance = null;
        }
        // The result is always null, so callers can clear their reference by assigning it.
        return instance;
    }

    /**
     * Deletes temporary data (Tiles, unused Stops and StopLines of stops that are not favourites)
     */
    public static void clearStops() {
        db.delete("Tiles", null, null);
        // A stop is kept if it is a favourite, on a route link, in StopsL, used by a stored
        // journey, or of Type DUM. The fragments name Stops unaliased, which this delete
        // satisfies.
        db.delete("Stops", String.format("%s AND %s AND %s AND %s AND Type<>?", notInFavStops, notInRouteLinks, notInStopLines, notInJourneys), new String[] { "DUM" });
        // StopLines rows survive only for favourite stops.
        db.delete("StopLines", " NOT EXISTS ( SELECT rowid FROM FavStops2 WHERE FavStops2.StopsROWID=StopLines.StopsROWID)", null);
    }

    /**
     * Deletes all information from table RouteSections and RouteLinks (excluding operator LUG)
     */
    public static void clearRouteSections() {
        db.delete("RouteSections", "OperatorCode<>?", new String[] { "LUG" });
        // This runs after the section delete, so it removes links left without a section, older
        // ones included. LUG sections and their links remain.
        db.delete("RouteLinks", " NOT EXISTS (SELECT rowid FROM RouteSections WHERE rowid=RouteLinks.RouteSection_ID)", null);
    }

    /**
     * Deletes all data in all tables - includes Favorites and History tables
     */
    public static void clearAll() {
        // Favourites and journeys go first, so the NOT EXISTS checks in clearStops no longer
        // protect those stops.
        db.delete("FavStops2", null, null);
        db.delete("HstStops", null, null);
        db.delete("RouteSections", "OperatorCode<>?", new String[] { "LUG" });
        db.delete("RouteLinks", " NOT EXISTS (SELECT rowid FROM RouteSections WHERE rowid=RouteLinks.RouteSection_ID)", null);
        clearItineraries();
        clearStops();
    }

    /**
     * Delete all entries from a table
     * 
     * @param table
     *            name of the table to empty
     */
    public static void deleteTable(String table) {
        db.delete(table, null, null);
    }

    /**
     * Delete all stops from table FavStops2 not currently linked to a journey
     * 
     * @return count of remaining Favorite stops
     */
    public static int deleteUnlinkedFavStops() {
        // A favourite survives only while some J17 row uses it as jA or jB.
        db.delete("FavStops2", " NOT EXISTS (SELECT rowid FROM J17 WHERE StopsROWID IN (jA,jB))", null);
        // Stops whose Type starts with L are removed once no journey refers to them.
        db.delete("Stops", "Type LIKE 'L%' AND " + notInJourneys, null);
        Cursor c = db.query("FavStops2", new String[] { "COUNT(*)" }, null, null, null, null, null);
        return c.moveToFirst() ? c.getInt(0) : 0;
    }

    /**
     * Save an itinerary list to the database
     * 
     * @param stopA
     *            database id of start stop
     * @param stopB
     *            database id of finish stop
     * @param dt
     *            date/time in milliseconds for the journey plan time
     * @param arriveBefore
     *            journey option stored in column jOp
     * @param itineraryList
     *            a List of Journey objects
     * @param noteMap
     *            a HashMap<String, String> of note ids and note texts
     * @return long rowid of the J17 record added; any failure is rethrown after the transaction is ended
     */
    @SuppressWarnings({ "unchecked" })
    public static long saveItinerary(long stopA, long stopB, long dt, int arriveBefore, List itineraryList,
            HashMap<String, String> noteMap) {
        try {
            Time jdt = new Time();
            jdt.set(dt);
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("jA", stopA);
            cv.put("jB", stopB);
            // Passing true makes Time ignore its daylight-saving flag when converting.
            cv.put("jDT", jdt.toMillis(true));
            cv.put("jOp", arriveBefore);
            long rowid = db.insert("J17", null, cv);
            // SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected. In
            // that case the stored journey for the same pair of stops is deleted with all its
            // children, and the insert is retried.
            if (rowid < 0) {
                Cursor c = db.query("J17", idColumns, "jA=? AND jB=?", new String[] { String.valueOf(stopA),
                        String.valueOf(stopB) }, null, null, null);
                if (c.moveToFirst()) {
                    int id = c.getInt(0);
                    c.close();
                    // deleteItinerary opens a nested transaction. If it ends without success,
                    // Android rolls back this outer transaction as well when it ends.
                    deleteItinerary(id);
                    rowid = db.insert("J17", null, cv);
                } else {
                    c.close();
                    // The throw reaches the catch below, which ends the transaction unmarked, so
                    // nothing written so far is kept.
                    throw new Exception();
                }
            }

            SQLiteStatement itinInsert = db.compileStatement("INSERT OR IGNORE INTO Itins VALUES(?,?,?,?,?,?)");
            SQLiteStatement legInsert = db
                    .compileStatement("INSERT OR IGNORE INTO Legs VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            SQLiteStatement noteInsert = db.compileStatement("INSERT OR IGNORE INTO LgN VALUES(?,?)");
            SQLiteStatement libInsert = db.compileStatement("INSERT OR IGNORE INTO Notes(Nid,Ntx) VALUES(?,?)");
            SQLiteStatement pathInsert = db.compileStatement("INSERT OR IGNORE INTO Paths VALUES(?,?,?,?)");

            for (Journey j : (List<Journey>) itineraryList) {
                itinInsert.bindLong(1, rowid);
                itinInsert.bindLong(2, j.index);
                itinInsert.bindString(3, j.timeLabel);
                itinInsert.bindLong(4, j.status);
                itinInsert.bindLong(5, 0);
                itinInsert.bindLong(5, 0);
                // The generated Itins rowid is kept on the Journey and becomes the ItinId of its
                // legs.
                j.journeyId = itinInsert.executeInsert();

                for (JourneyLeg leg : (List<JourneyLeg>) j.legs) {
                    int path = 0;
                    if (leg.points != null) {
                        path = leg.points.size();
                    }
                    legInsert.bindLong(1, j.journeyId);
                    legInsert.bindString(2, leg.fromTime.format3339(false));
                    legInsert.bindString(3, leg.toTime.format3339(false));
                    legInsert.bindString(4, leg.routeType);
                    legInsert.bindLong(5, leg.stopCount);
                    legInsert.bindLong(6, leg.mode);
                    legInsert.bindString(7, leg.lineName);
                    legInsert.bindString(8, leg.name);
                    legInsert.bindLong(9, leg.fromStop.stopId);
                    legInsert.bindLong(10, leg.toStop.stopId);
                    legInsert.bindString(11, leg.direction);
                    legInsert.bindLong(12, leg.duration);
                    // Column 13 holds only the first note id. All of the leg's note ids go to LgN
                    // below, keyed by the leg rowid.
                    if (leg.notes.isEmpty()) {
                        legInsert.bindString(13, "");
                    } else {
                        legInsert.bindString(13, leg.notes.get(0));
                    }
                    legInsert.bindString(14, leg.fromPlaceId == null ? "" : leg.fromPlaceId);
                    legInsert.bindLong(15, path); // Ppc - point count in path
                    legInsert.bindLong(16, leg.fromDistance);
                    legInsert.bindLong(17, leg.toDistance);
                    long legId = legInsert.executeInsert();

                    int j2 = leg.notes.size();
                    for (int j3 = 0; j3 < j2; j3++) {
                        noteInsert.bindLong(1, legId); // Lid
                        noteInsert.bindString(2, leg.notes.get(j3));
                        noteInsert.executeInsert();
                    }

                    // Points are stored with indexes 0 to path-1 so they read back in order. path
                    // is 0 when points is null, so no rows are written then.
                    for (int j3 = 0; j3 < path; j3++) {
                        pathInsert.bindLong(1, legId); // Lid
                        pathInsert.bindLong(2, j3); // point index
                        GeoPoint pt = leg.points.get(j3);
                        pathInsert.bindLong(3, pt.getLatitudeE6());
                        pathInsert.bindLong(4, pt.getLongitudeE6());
                        pathInsert.executeInsert();
                    }
                }
            }
            // Note texts are written once per note id. A row rejected by a constraint is skipped,
            // so existing text for an id stays.
            if (noteMap.size() > 0) {
                Set<Map.Entry<String, String>> keys = noteMap.entrySet();
                for (Map.Entry<String, String> keyNote : keys) {
                    libInsert.bindString(1, keyNote.getKey()); // Nid
                    libInsert.bindString(2, keyNote.getValue());
                    libInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return rowid;
        } catch (Exception e) {
            db.endTransaction();
            // The transaction ends without being marked successful, rolling back everything
            // written here. The original exception is then rethrown unchanged.
            throw StopDatabase.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Add or replace the alarm flags currently set for an itinerary
     * 
     * @param itinid
     *            Id of the itinerary
     * @param alarms
     *            the alarm flags to store
     */
    public static void setItineraryAlarms(long itinid, long alarms) {
        try {
            ContentValues row = new ContentValues();
            row.put("Alarms", alarms);
            // Failures are swallowed and the old flags stay.
            db.update("Itins", row, "rowid=?", new String[] { Long.toString(itinid) });
        } catch (Exception e) {
        }
    }

    public static void clearLegNotes(long id) {
        try {
            // Removes the LgN rows and nulls the Note column of every leg of itinerary id.
            // Failures are ignored.
            db.delete("LgN", "LgN.Lid IN (SELECT L.rowid FROM Legs AS L JOIN Itins AS I ON ItinId=I.rowid WHERE I.rowid=?)",
                    new String[] { String.valueOf(id) });
            ContentValues cv = new ContentValues();
            cv.putNull("Note");
            db.update("Legs", cv, "ItinId=?", new String[] { String.valueOf(id) });
        } catch (Exception e) {
        }
    }

    /**
     * Delete a journey with all its itineraries, legs, paths and leg notes
     * 
     * @param id
     *            rowid of the journey in J17 for deletion
     */
    public static void deleteItinerary(long id) {
        String[] whereArgs = new String[] { String.valueOf(id) };
        try {
            db.beginTransaction();
            // Children are deleted before parents, because each subquery reaches its rows through
            // Legs and Itins, which must still exist.
            db.delete("Paths", "Lid IN (SELECT L.rowid FROM Legs AS L JOIN Itins AS I ON ItinId=I.rowid WHERE Planid=?)", whereArgs);
            db.delete("LgN", "Lid IN (SELECT L.rowid FROM Legs AS L JOIN Itins AS I ON ItinId=I.rowid WHERE Planid=?)", whereArgs);
            db.delete("Legs", "ItinId IN (SELECT rowid FROM Itins WHERE Planid=?)", whereArgs);
            db.delete("Itins", "Planid=?", whereArgs);
            db.delete("J17", "rowid=?", whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
    }

    /**
     * Clears all previous itineraries, along with any associated legs, paths and notes
     */
    public static void clearItineraries() {
        try {
            db.beginTransaction();
            // Everything is emptied in one transaction, so a failure leaves all six tables as they
            // were.
            db.delete("Paths", null, null);
            db.delete("Notes", null, null);
            db.delete("LgN", null, null);
            db.delete("Legs", null, null);
            db.delete("Itins", null, null);
            db.delete("J17", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
    }

    /**
     * Returns a journey list cursor for a particular journey
     * 
     * @param rowid
     *            the rowid of the journey in J17 to retrieve stop details for
     * @return Cursor to current journey
     */
    public static Cursor getJourneyCursor(long rowid) {
        return db
                .query("J17 as j1 " + " JOIN Stops as s1 " + " ON s1.rowid=jA" + " JOIN Stops as s2 "
                        + " ON s2.rowid=jB", journeyStopColumns, "j1.rowid=?", new String[] { String.valueOf(rowid) }, null, null, null);
    }

    /**
     * Returns a query cursor for the stored list of recent journeys.
     * 
     * @return Cursor to journey list
     */
    public static Cursor getJourneys() {
        // The newest journeys come first: Sequence descending, then jTS descending.
        return db
                .query("J17 as j1 " + " JOIN Stops as s1 " + " ON s1.rowid=j1.jA" + " JOIN Stops as s2 "
                        + " ON s2.rowid=j1.jB", journeyListColumns, null, null, null, null, "j1.Sequence DESC ,j1.jTS DESC ");
    }

    /**
     * Retrieve a list of itineraries for a single journey
     * 
     * @param journeyId
     *            rowid of the journey in the J17 table
     * @return A List of Journey objects if journeyId found, otherwise null
     */
    public static List getItineraries(long journeyId) {
        Cursor itineraryCursor;
        Journey j;
        List itineraryList = null;

        itineraryCursor = db.query("Itins AS I JOIN Legs AS L ON L.ItinId=I.rowid " + "JOIN Stops AS S1 ON S1.rowid=L.FromStop "
                + "JOIN Stops AS S2 ON S2.rowid=L.ToStop", itinLegColumns, "Planid=?", new String[] { String.valueOf(journeyId) }, null, null,
                "Sequence,StartTime");
        int jc = itineraryCursor.getColumnIndex("Sequence");

        // When no row matches, no list is built and null is returned.
        if (itineraryCursor.moveToFirst()) {
            long id;
            int i;
            String timezone, dt, terminals, duration;
            itineraryList = new ArrayList<Journey>();
            id = itineraryCursor.getLong(0);
            i = itineraryCursor.getInt(1);
            dt = itineraryCursor.getString(4);
            terminals = itineraryCursor.getString(4);
            duration = itineraryCursor.getString(2);
            j = new Journey(id, i, dt, terminals, duration, "");
            j.status = itineraryCursor.getInt(3);
            // Every arrival time is switched to the time zone of the first journey's departure.
            timezone = j.departTime.timezone;
            // lastUpdate takes the Alarms column, index 15 of itinLegColumns.
            j.lastUpdate = itineraryCursor.getLong(15);
            itineraryList.add(j);
            addLegFromCursor(j, itineraryCursor);
            dt = itineraryCursor.getString(5);
            while (itineraryCursor.moveToNext()) {
                // A new Journey starts whenever the Sequence column rises above the current
                // journey's index. Rows are sorted by Sequence then StartTime, so all legs of one
                // itinerary arrive together and in time order.
                if (itineraryCursor.getInt(jc) > j.index) {
                    // Before switching journeys, the previous journey's arrival is set from the
                    // EndTime of its last leg, kept in dt from the prior row.
                    j.arriveTime.parse3339(dt);
                    j.arriveTime.switchTimezone(timezone);
                    id = itineraryCursor.getLong(0);
                    i = itineraryCursor.getInt(1);
                    dt = itineraryCursor.getString(4);
                    terminals = itineraryCursor.getString(4);
                    duration = itineraryCursor.getString(2);
                    j = new Journey(id, i, dt, terminals, duration, "");
                    j.status = itineraryCursor.getInt(3);
                    j.lastUpdate = itineraryCursor.getLong(15);
                    itineraryList.add(j);
                }
                addLegFromCursor(j, itineraryCursor);
                dt = itineraryCursor.getString(5);
            }
            // The last journey's arrival comes from its final leg once the loop ends.
            j.arriveTime.parse3339(dt);
            j.arriveTime.switchTimezone(timezone);
        }
        itineraryCursor.close();

        return itineraryList;
    }

    /**
     * Extracts journey leg details from supplied cursor into a new JourneyLeg object and adds this to the list of legs
     * associated with the supplied journey
     * 
     * @param j
     *            The journey the leg will be associated with
     * @param c
     *            A cursor positioned at the current leg. This must have the required fields from index 4 to index 32.
     */
    private static void addLegFromCursor(Journey j, Cursor c) {
        // Indices follow itinLegColumns: 6 to 14 run from leg Type to Fpi, and 24 to 26 are Ppc,
        // Mtt and Mtn. Indices 4 and 5 are the leg start and end times, passed with each stop.
        JourneyLeg legU = new JourneyLeg(Objects.requireNonNull(j), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11),
                c.getInt(12), c.getString(13), c.getString(14), c.getInt(24), c.getInt(25), c.getInt(26));
        // Stop items take rowid (16/17), Atco (31/32) and LatE6/LngE6 (27 to 30), with Desc1 as
        // title and Desc2 as snippet.
        StopOverlayItem aSpn = new StopOverlayItem(c.getInt(16), c.getString(31), c.getInt(27), c.getInt(28));
        aSpn.title = c.getString(18);
        aSpn.snippet = c.getString(20);
        legU.setFromStop(aSpn, c.getString(4));
        StopOverlayItem bSpn = new StopOverlayItem(c.getInt(17), c.getString(32), c.getInt(29), c.getInt(30));
        bSpn.title = c.getString(19);
        bSpn.snippet = c.getString(21);
        legU.setToStop(bSpn, c.getString(5));
        j.legs.add(legU);
    }

    /**
     * Returns a leg_list cursor for a particular itinerary
     * 
     * @param rowid
     *            the rowid of the itinerary in Itins to retrieve stop details for
     * @return Cursor to current leg list
     */
    public static Cursor getLegCursor(long rowid) {
        // The LEFT JOIN keeps legs with no matching note; their Note column is null.
        return db
                .query("Legs AS l1"
                        + " JOIN Stops AS s1 " + " ON s1.rowid=l1.FromStop"
                        + " JOIN Stops AS s2 " + " ON s2.rowid=l1.ToStop" + " LEFT JOIN Notes AS n " + " ON n.Nid=l1.Note", legStopColumns, "ItinId=?",
                        new String[] { String.valueOf(rowid) }, null, null, "StartTime");
    }

    /**
     * Queries the FavStops2 table for the favourite bus stop list
     * 
     * @param fields
     *            list of column names to retrieve
     * @param limit
     *            maximum number of stops to retrieve, or 0 for no limit
     * @param showLine
     *            if true also include stops whose Type starts with L, if false leave them out
     * @return Cursor to stop list
     */
    public static Cursor getFavStopsCursor(String[] fields, int limit, boolean showLine) {
        // A limit of 0 or less means no limit. Rows are ordered by Sequence, then Desc1.
        return db.query("FavStops2,Stops", fields, "Stops.rowid=FavStops2.StopsROWID" + (showLine ? "" : " AND Stops.Type NOT LIKE 'L%'"),
                null, null, null, "Sequence,Desc1", (limit > 0 ? String.valueOf(limit) : null));
    }

    /**
     * Adds a bus stop to the list of favourite stops
     * 
     * @param nid
     *            rowid of the stop in the stops table
     */
    public static void addFavStop(int nid) {
        // nid is an int, so concatenating it cannot break the statement. A repeat add that a
        // constraint rejects changes nothing.
        db.execSQL("INSERT OR IGNORE INTO FavStops2(StopsROWID) VALUES('" + nid + "')");
    }

    /**
     * Moves a favourite stop to a new position within the sequence in table FavStops2
     * 
     * @param from
     *            the position the stop is being moved from
     * @param to
     *            the position the stop is being moved to
     * @param c
     *            the Cursor containing the list of current favourite stops
     */
    public static void moveFavStop(int from, int to, Cursor c) {
        if (from == to) {
            return;
        }
        // The cursor must not be requeried during the move, since every step reads the old values.
        int si = c.getColumnIndex("Sequence");
        int offset = 0;
        try {
            db.beginTransaction();
            SQLiteStatement stm = db.compileStatement("UPDATE FavStops2 SET Sequence=? WHERE Sequence=?");
            c.moveToPosition(from);
            // The moved row is parked at -1 first, so no two rows share a Sequence while the
            // others shift.
            stm.bindLong(1, -1);
            stm.bindLong(2, c.getInt(si));
            stm.execute();
            if (from < to) {
                offset++;
            } else {
                offset--;
            }
            // Shifts each row between the two positions one step toward the vacated slot, using
            // values read from the cursor before any update. Example with Sequence 1,2,3,4 and
            // from=1, to=3: 2 is parked at -1, 3 becomes 2, 4 becomes 3, then the parked row takes
            // 4. This relies on the cursor being ordered by Sequence with consecutive values. The
            // loop stops when i reaches to+offset.
            for (int i = from + offset; i != to + offset; i += offset) {
                c.moveToPosition(i);
                stm.bindLong(1, c.getInt(si) - offset);
                stm.bindLong(2, c.getInt(si));
                stm.execute();
            }
            // The cursor still holds the pre-update values, so position to gives the Sequence the
            // parked row must take.
            c.moveToPosition(to);
            stm.bindLong(1, c.getInt(si));
            stm.bindLong(2, -1);
            stm.execute();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
    }

    /**
     * Deletes a bus stop from the list of favourite or history stops
     * 
     * @param tableName
     *            one of FavStops2 or HstStops
     * @param nid
     *            rowid of the stop in the stops table
     */
    public static void deleteStopFromTable(String tableName, int nid) {
        db.delete(tableName, "StopsROWID=?", new String[] { String.valueOf(nid) });
    }

    /**
     * Returns a cursor to the list of historical searches ordered by timestamp, newest first
     * 
     * @param fields
     *            list of column names to retrieve
     * @return Cursor to history_list
     */
    public static Cursor getHistoryCursor(String[] fields) {
        return db.query("HstStops,Stops", fields, "Stops.rowid=HstStops.StopsROWID", null, null, null, "Timestamp DESC");
    }

    /**
     * Adds a new stop to the stops database
     * 
     * @param stopId
     *            Atco of added stop
     * @param stopName
     *            description 1 of stop
     * @param stopLines
     *            description 2 of stop
     * @param latE6
     *            stop latitude, multiplied by 1e6
     * @param lngE6
     *            stop longitude, multiplied by 1e6
     * @param bearing
     *            string stop direction (N-S-E-W)
     * @param type
     *            type of stop
     * @param parent
     *            Atco id of stop grouping Parent
     * @param subtype
     *            value for the Lines column, or null
     * @param ind
     *            value for the Ind column, or null
     * @param update
     *            if true and the stop already exists, its type is updated
     * @return int rowid of added stop
     */
    public static int insertStop(String stopId, String stopName, String stopLines, int latE6, int lngE6, String bearing, String type, String parent, String subtype, String ind,
            boolean update) {
        ContentValues cv = new ContentValues();
        long i;

        cv.put("Atco", stopId);
        cv.put("Desc1", stopName);
        cv.put("Desc2", stopLines);
        cv.put("LatE6", latE6);
        cv.put("LngE6", lngE6);
        cv.put("Bearing", bearing);
        cv.put("Type", type);
        cv.put("Parent", parent);
        if (subtype != null) {
            cv.put("Lines", subtype);
        }
        if (ind != null) {
            cv.put("Ind", ind);
        }
        // insert returns -1 when the row is rejected, for example by an existing Atco. The stored
        // rowid is then used and, with update set, only its Type changes.
        i = db.insert("Stops", null, cv);
        if (i < 0) {
            i = findStopId(stopId);
            if (update) {
                setStopType(i, type);
            }
        }
        // The long rowid is narrowed to int. The result is -1 when the rejected Atco is not found
        // either.
        return Long.valueOf(i).intValue();
    }

    /**
     * Update the Type field for a stop
     * 
     * @param stopId
     *            the rowid of the stop in the Stops table
     * @param t
     *            the revised type
     * @return number of rows successfully updated
     */
    public static int setStopType(long stopId, String t) {
        ContentValues cv = new ContentValues();
        cv.put("Type", t);
        return db.update("Stops", cv, "rowid=?", new String[] { String.valueOf(stopId) });
    }

    /**
     * Updates the latitude and longitude values for an existing bus stop in the master stops list. Also updates Atco if
     * provided
     * 
     * @param nid
     *            rowid of the stop in the Stops table
     * @param latE6
     *            the new stop latitude value, multiplied by 1e6
     * @param lngE6
     *            the new stop longitude value, multiplied by 1e6
     * @return number of rows successfully updated
     */
    public static int updateStopLocation(long nid, int latE6, int lngE6, String atco) {
        ContentValues cv = new ContentValues();
        if (atco != null) {
            cv.put("Atco", atco);
        }
        cv.put("LatE6", latE6);
        cv.put("LngE6", lngE6);
        return db.update("Stops", cv, "rowid=?", new String[] { String.valueOf(nid) });
    }

    /**
     * Updates the two description columns for an existing stop in the master stops list
     * 
     * @param atco
     *            Atco of the stop in the Stops table
     * @param desc1
     *            the new value for stop description
     * @param desc2
     *            the new value for stop description
     * @return number of rows successfully updated
     */
    public static int updateStopDescriptionsByAtco(String atco, String desc1, String desc2) {
        ContentValues cv = new ContentValues();
        cv.put("Desc1", desc1);
        cv.put("Desc2", desc2);
        return db.update("Stops", cv, "Atco=?", new String[] { atco });
    }

    /**
     * Updates the two description columns for an existing stop in the master stops list
     * 
     * @param nid
     *            rowid of the stop in the Stops table
     * @param desc1
     *            the new value for stop description
     * @param desc2
     *            the new value for stop description
     * @return number of rows successfully updated
     */
    public static int updateStopDescriptions(long nid, String desc1, String desc2) {
        ContentValues cv = new ContentValues();
        cv.put("Desc1", desc1);
        cv.put("Desc2", desc2);
        return db.update("Stops", cv, "rowid=?", new String[] { String.valueOf(nid) });
    }

    /**
     * Retrieve stop from Stops using database Id
     * 
     * @param nid
     *            rowid of the stop in the stops table
     * @param columns
     *            list of column names to retrieve
     * @return Cursor to queried record
     */
    public static Cursor getStopById(int nid, String[] columns) {
        return db.query("Stops", columns, "rowid=?", new String[] { String.valueOf(nid) }, null, null, null);
    }

    /**
     * Retrieve stop from Stops using AtcoCode
     * 
     * @param atcoCode
     *            national AtcoCode for the stop
     * @param columns
     *            list of column names to retrieve
     * @return Cursor to queried record
     */
    public static Cursor getStopByAtco(String atcoCode, String[] columns) {
        return db.query("Stops", columns, "Atco=?", new String[] { atcoCode }, null, null, null);
    }

    /**
     * Creates a cursor for the stops whose Parent is the Atco of the given stop
     * 
     * @param bid
     *            rowid of the parent stop
     * @return Cursor to child Stop field list
     */
    public static Cursor getStopsByParent(int bid) {
        // Ind+0 sorts Ind numerically, so "9" comes before "10", and text without a leading number
        // counts as 0. getStopAtco throws if bid is unknown.
        return db.query("Stops", new String[] { "rowid AS _id", "Desc1", "Desc2", "Bearing", "Lines", "Type", "Ind" }, "Parent=?", new String[] { getStopAtco(bid) }, null, null, "Ind+0,Desc1");
    }

    /**
     * Get a stops rowid from Atco
     * 
     * @param atco
     *            Atco string to find rowid of corresponding stop from
     * @return stops rowid (or -1 if Atco is not found)
     */
    protected static int findStopId(String atco) {
        Cursor c = db.query("Stops", idColumns, "Atco=?", new String[] { atco }, null, null, null);
        int id;
        if (c.moveToFirst()) {
            id = c.getInt(0);
            c.close();
        } else {
            c.close();
            id = -1;
        }
        return id;
    }

    /**
     * Get a stops Atco from it's rowid
     * 
     * @param stopid
     *            rowid to find corresponding stop Atco
     * @return corresponding stops Atco; an Exception is thrown if the stop is not found
     */
    protected static String getStopAtco(int stopid) {
        Cursor c = db.query("Stops", atcoColumns, "rowid=?", new String[] { String.valueOf(stopid) }, null, null, null);
        String atco;
        if (c.moveToFirst()) {
            atco = c.getString(0);
            c.close();
        } else {
            c.close();
            // A checked Exception leaves here undeclared, so callers see no throws clause.
            throw StopDatabase.<RuntimeException>sneakyThrow(new Exception());
        }
        return atco;
    }

    /**
     * Adds a bus stop to the search history, and removes history entries older than seven days
     * 
     * @param nid
     *            rowid of the stop in the Stops table
     */
    public static void addHistoryStop(int nid) {
        try {
            // datetime() stores UTC text as "YYYY-MM-DD HH:MM:SS". OR REPLACE refreshes the
            // timestamp when the row conflicts with an existing one.
            db.execSQL("INSERT OR REPLACE INTO HstStops VALUES(" + nid + ",datetime())");
            Time d = new Time();
            d.setToNow();
            d.monthDay -= 7;
            d.normalize(true);
            // The cutoff is date only and compared as text, so entries from the cutoff day itself
            // remain.
            db.delete("HstStops", "Timestamp< ?", new String[] { d.format3339(true) });
        } catch (SQLiteConstraintException e) {
            // Constraint failures are logged and ignored; other exceptions propagate.
            Log.d("TransportLocatorDB", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Deletes all StopLines rows for a stop
     * 
     * @param rowid
     *            rowid of the stop
     */
    public static void deleteStopLines(int rowid) {
        db.delete("StopLines", "StopsROWID=?", new String[] { Integer.toString(rowid) });
    }

    /**
     * Create StopLines rows for a stop
     * 
     * @param rowid
     *            rowid of the stop
     * @param lines
     *            list of lines serving the stop
     */
    @SuppressWarnings({ "unchecked" })
    public static void addStopLines(int rowid, ArrayList lines) {
        // rowid is an int, so it is concatenated into the statement. Each line is inserted with
        // IncludeFlag 1, and rows a constraint rejects are skipped.
        SQLiteStatement stacnStm = db.compileStatement("INSERT OR IGNORE INTO StopLines VALUES(" + rowid + ",?,1)");
        db.beginTransaction();
        for (String l : (ArrayList<String>) lines) {
            stacnStm.bindString(1, l);
            stacnStm.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Update StopLines include flags for a stop
     * 
     * @param rowid
     *            rowid of the stop
     * @param lineList
     *            HashMap<String,Boolean> of line names (as key field) and current flag value (as entry field)
     */
    @SuppressWarnings({ "unchecked" })
    public static void updateStopLines(int rowid, HashMap lineList) {
        SQLiteStatement stacnStm = db.compileStatement("UPDATE StopLines SET IncludeFlag=? WHERE StopsROWID=" + rowid
                + " AND LineName=?");
        db.beginTransaction();
        Set<Map.Entry<String, Boolean>> keys = lineList.entrySet();
        for (Map.Entry<String, Boolean> lineFlag : keys) {
            // Names not already in StopLines for this stop match no row and change nothing.
            stacnStm.bindString(1, lineFlag.getValue() ? "1" : "0");
            stacnStm.bindString(2, lineFlag.getKey().toString());
            stacnStm.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Return the current line include flags for a stop
     * 
     * @param rowid
     *            rowid of the stop
     * @return Cursor to StopLines
     */
    public static Cursor getStopLines(int rowid) {
        // Included lines come first, and each group is sorted by name.
        return db.query("StopLines", lineFlagColumns, "StopsROWID=?", new String[] { String.valueOf(rowid) }, null, null, "IncludeFlag DESC ,LineName");
    }

    /**
     * Runs stop field search in master stops list
     * 
     * @param query
     *            text the stop description must start with
     * @param limit
     *            length to limit returned results to
     * @param suffix
     *            true to search table StopsLB, false to search table StopsL
     * @return Cursor list of query result stops
     */
    protected static Cursor searchStops(String query, String limit, boolean suffix) {
        // query is a LIKE prefix, so any % or _ inside it acts as a wildcard. SQLite's LIKE
        // ignores ASCII case.
        return db.query(suffix ? "StopsLB AS SL JOIN Stops AS S ON S.rowid=SL.StopsROWID" : "StopsL AS SL JOIN Stops AS S ON S.rowid=SL.StopsROWID", stopLineColumns, "SL.Desc1 LIKE ?",
                new String[] { query + "%" }, null, null, "SL.Desc1 ASC ", limit);
    }

    /**
     * Delete all stops in the supplied box not currently a favourite, not on past itinerary list and not a route stop
     * 
     * @param minLat
     *            minimum latitude value for area query, multiplied by 1e6
     * @param minLng
     *            minimum longitude value for area query, multiplied by 1e6
     * @param maxLat
     *            maximum latitude value for area query, multiplied by 1e6
     * @param maxLng
     *            maximum longitude value for area query, multiplied by 1e6
     */
    public synchronized final void deleteStopsInArea(int minLat, int minLng, int maxLat, int maxLng) {
        // An empty or inverted box deletes nothing.
        if (maxLat <= minLat || maxLng <= minLng) {
            return;
        }
        // The box is widened outward to the 30000-unit tile grid that fetchStopsInArea uses.
        // Example: minLat 51500000 gives 51480000, and maxLat 51560000 gives 51570000.
        int minT_Lat = (int) (Math.floor(1f * minLat / 30000) * 30000);
        int minT_Lng = (int) (Math.floor(1f * minLng / 30000) * 30000);
        int maxT_Lat = (int) (Math.ceil(1f * maxLat / 30000) * 30000);
        int maxT_Lng = (int) (Math.ceil(1f * maxLng / 30000) * 30000);

        String[] whereArgs = new String[] { minT_Lat + "", maxT_Lat + "", minT_Lng + "", maxT_Lng + "" };

        try {
            db.beginTransaction();
            // Tiles are keyed by their minimum corner. A corner between the lower bound and one
            // tile below the upper bound selects exactly the tiles inside the widened box.
            db.delete("Tiles", "MinLat BETWEEN ? AND ? - 30000 AND MinLng BETWEEN ? AND ? - 30000", whereArgs);
            // Stops are cleared over the same widened box, so any tile still recorded keeps its
            // stops. A recorded tile is never downloaded again.
            db.delete("Stops",
                    "LatE6 BETWEEN ? AND ?  AND LngE6 BETWEEN ? AND ?  AND " + notInFavStops + " AND " + notInRouteLinks + " AND " + notInStopLines + " AND " + notInJourneys,
                    whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
            // Both deletes are rolled back before the exception propagates.
            throw e;
        }
    }

    /**
     * Downloads the stops of every tile in the area not yet recorded in the Tiles table, then queries the stops in the
     * area
     * 
     * @param handler
     *            a Handler that is told when downloading starts and ends
     * @param minLat
     *            minimum latitude value for area query, multiplied by 1e6
     * @param minLng
     *            minimum longitude value for area query, multiplied by 1e6
     * @param maxLat
     *            maximum latitude value for area query, multiplied by 1e6
     * @param maxLng
     *            maximum longitude value for area query, multiplied by 1e6
     * @param columns
     *            list of column names to retrieve
     * @param selectionArgs
     *            list of stop Type values to include in result list
     * @param includeInterchangeStops
     *            if true include stops that have a Parent
     * @param useTileTable
     *            if true check Tiles table for whether the query area has been checked and download missing tiles
     * @return Cursor to stops available in the supplied area, or null if selectionArgs is empty
     */
    public synchronized final Cursor fetchStopsInArea(Handler handler, int minLat, int minLng, int maxLat, int maxLng, String[] columns, List selectionArgs,
            boolean includeInterchangeStops, boolean useTileTable) {
        Cursor retCursor = null;

        db.query("Stops", null, null, null, null, null, null).close();
        if (!selectionArgs.isEmpty()) {
            Cursor c = null;
            boolean sentMessage = false;

            if (useTileTable && maxLat > minLat && maxLng > minLng) {
                final String[] tileColumns = new String[] { "MinLat", "MinLng" };

                int minT_Lat = (int) (Math.floor(1f * minLat / 30000) * 30000);
                int minT_Lng = (int) (Math.floor(1f * minLng / 30000) * 30000);
                int maxT_Lat = (int) (Math.ceil(1f * maxLat / 30000) * 30000);
                int maxT_Lng = (int) (Math.ceil(1f * maxLng / 30000) * 30000);

                String[] whereArgs = new String[] { minT_Lat + "", maxT_Lat + "", minT_Lng + "", maxT_Lng + "" };

                try {
                    // Ordered by MinLat then MinLng to match the nested loops below. One forward
                    // pass over the cursor therefore lines up with the tiles in grid order.
                    c = db.query("Tiles", tileColumns, "MinLat BETWEEN ? AND ? - 30000 AND MinLng BETWEEN ? AND ? - 30000", whereArgs, null, null, "MinLat,MinLng");
                    boolean t = c.moveToFirst();
                    // Example: latitudes 51500000 to 51560000 walk tiles at 51480000, 51510000 and
                    // 51540000.
                    for (int i = minT_Lat; i < maxT_Lat; i += 30000) {
                        for (int j = minT_Lng; j < maxT_Lng; j += 30000) {
                            // A tile absent from the cursor is downloaded, and so is every
                            // remaining tile once the cursor is exhausted. The cursor advances
                            // only when a recorded tile matches.
                            if (!t || i != c.getInt(0) || j != c.getInt(1)) {
                                if (!sentMessage) {
                                    handler.sendMessage(Message.obtain(handler, R.id.HANDLER_MSG_START_DOWNLOADING));
                                    sentMessage = true;
                                }
                                int k = i + 30000, l = j + 30000;
                                List<NameValuePair> postfields = new ArrayList<NameValuePair>();
                                // Bounds are sent in degrees, e.g. 51480000 becomes 51.48, so each
                                // tile spans 0.03 degrees.
                                postfields.add(new BasicNameValuePair("minLat", "" + 1.0 * i / 1E06));
                                postfields.add(new BasicNameValuePair("minLng", "" + 1.0 * j / 1E06));
                                postfields.add(new BasicNameValuePair("maxLat", "" + 1.0 * k / 1E06));
                                postfields.add(new BasicNameValuePair("maxLng", "" + 1.0 * l / 1E06));
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpPost post = new HttpPost(baseUrl + "getStopsInSpan.php");
                                post.setEntity(new UrlEncodedFormEntity(postfields));
                                InputStream bfis = httpclient.execute(post).getEntity().getContent();
                                InputSource xmlIS = new InputSource(bfis);
                                try {
                                    SAXParserFactory spf = SAXParserFactory.newInstance();
                                    spf.setNamespaceAware(true);
                                    XMLReader xr = spf.newSAXParser().getXMLReader();
                                    xr.setEntityResolver(emptyEntityResolver);
                                    xr.setContentHandler(new RouteXmlHandler(this));
                                    xr.parse(xmlIS);
                                } catch (Exception e) {
                                    db.endTransaction();
                                    throw e;
                                }
                                // A tile is recorded only after its feed parsed without error, so
                                // a tile that failed is fetched again next time.
                                ContentValues cv = new ContentValues();
                                cv.put("MinLat", i + "");
                                cv.put("MinLng", j + "");
                                db.insert("Tiles", null, cv);
                            } else {
                                t = c.moveToNext();
                            }
                        }
                    }
                    c.close();

                    if (sentMessage) {
                        handler.sendMessage(Message.obtain(handler, R.id.HANDLER_MSG_END_DOWNLOADING));
                    }

                } catch (Exception e) {
                    // A failure before any download is dropped here, and the stop query below
                    // still runs on whatever is stored.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    // Failures are only passed on once downloading has started
                    if (sentMessage) {
                        handler.sendMessage(Message.obtain(handler, R.id.HANDLER_MSG_END_DOWNLOADING));
                        throw StopDatabase.<RuntimeException>sneakyThrow(e);
                    }
                }
            }

            int i, l = selectionArgs.size();
            String[] a = new String[l + 4];
            // This query uses the caller's exact box, not the tile box. Array a holds the four
            // bounds first, then one entry per Type. For example, two types give "Type IN (?,?)"
            // and six arguments.
            StringBuilder whereQ = new StringBuilder("LatE6 BETWEEN ? AND ? ");
            a[0] = String.valueOf(minLat);
            a[1] = String.valueOf(maxLat);
            whereQ.append(" AND LngE6 BETWEEN ? AND ? ");
            a[2] = String.valueOf(minLng);
            a[3] = String.valueOf(maxLng);
            whereQ.append(" AND Type IN (");
            whereQ.append("?");
            a[4] = (String) selectionArgs.get(0);
            for (i = 1; i < l; i++) {
                whereQ.append(",");
                whereQ.append("?");
                a[i + 4] = (String) selectionArgs.get(i);
            }
            whereQ.append(")");
            if (!includeInterchangeStops) {
                // Rows whose Parent is NULL are excluded too, since NULL never equals ''.
                whereQ.append(" AND Parent=''");
            }
            retCursor = db.query("Stops", columns, whereQ.toString(), a, null, null, null);
        }
        return retCursor;
    }

    /**
     * Parse an XML feed of route stops into the database
     * 
     * @param xmlIS
     *            the inputsource linked to XML feed of required stops
     * @param opr
     *            operator code of the route returned
     * @param stopList
     *            the list handed to the XML handler
     */
    private void parseStopsXml(InputSource xmlIS, String opr, List stopList) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(emptyEntityResolver);
            RouteXmlHandler handler = new RouteXmlHandler(this);
            handler.routeId = opr;
            handler.messages = stopList;
            xr.setContentHandler(handler);
            xr.parse(xmlIS);
        } catch (Exception e) {
            db.endTransaction();
            throw StopDatabase.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns a cursor to the requested route, downloading it from the verification service if it is not stored or a
     * refresh is requested
     * 
     * @param signature
     *            the prefix of the signed request parameters
     * @param bid
     *            the start stopid for the route enquiry
     * @param rId
     *            the linename for the requested route
     * @param opr
     *            operator code of bus queried
     * @param dest
     *            the destination for the route required
     * @param date
     *            the start date of the route section required
     * @param vehicle
     *            the vehicle code, or null
     * @param columns
     *            the values required from database. Use null for full list
     * @param checkIds
     *            if true the cursor holds all points of the section, otherwise only those from the start stop on
     * @param refresh
     *            if true the stored route is deleted and read again from the xml feed
     * @param stopList
     *            the list handed to the XML handler
     * @return Cursor to stop details of matching route
     */
    @SuppressWarnings({ "unchecked" })
    public final Cursor getVerifiedRouteCursor(String signature, int bid, String rId, String opr, String dest, String date, String vehicle, String[] columns,
            boolean checkIds, boolean refresh, List stopList) {
        // Routes are stored under the line name followed directly by the start stop's Atco.
        // getStopAtco throws if bid is not in Stops.
        String[] whereArgs = new String[] { rId + getStopAtco(bid), opr, date, String.valueOf(bid) };
        Cursor c = null;
        if (refresh) {
            // Delete this route from RouteSections ready for refresh
            db.delete("RouteLinks", "RouteSection_ID IN (SELECT rowid FROM RouteSections WHERE LineName=?)", new String[] { whereArgs[0] });
            db.delete("RouteSections", "LineName=?", new String[] { whereArgs[0] });
        } else {
            // Only dated sections match here, where StartDate equals both the requested date and
            // EndDate. With checkIds false, only stops from the start stop's Sequence on are
            // returned.
            c = db.query("RouteSections AS RS"
                    + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID",
                    columns,
                    (checkIds ? "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate=? AND RS.EndDate=RS.StartDate AND L1.StopsROWID=? AND S.rowid=L2.StopsROWID"
                            : "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate=? AND RS.EndDate=RS.StartDate AND L1.StopsROWID=? AND S.rowid=L2.StopsROWID AND L2.Sequence>=L1.Sequence"),
                    whereArgs, "L2.RouteSection_ID,L1.StopsROWID,L2.Sequence", null, "L2.RouteSection_ID,L2.Sequence");
        }
        // Either a refresh or an empty result triggers a download. c is null only when refreshing.
        if (refresh || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            String stopAtco = getStopAtco(bid);
            ArrayList<NameValuePair> postfields = new ArrayList<NameValuePair>();
            if (vehicle != null) {
                addSignedParams(signature, new String[] { stopAtco, rId, opr, dest, date, vehicle }, postfields);
            } else {
                // With no vehicle the last field is "-", so six fields are always signed in the
                // same order.
                addSignedParams(signature, new String[] { stopAtco, rId, opr, dest, date, "-" }, postfields);
            }
            InputStream bfis; // http input stream
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost(baseUrl + "verifyStopsForDeparture.php");
                post.setEntity(new UrlEncodedFormEntity(postfields));
                bfis = httpclient.execute(post).getEntity().getContent();
            } catch (Exception e) {
                Log.e("getStopsForQuery A", "Unhandled exception in http connection: " + e.toString());
                throw StopDatabase.<RuntimeException>sneakyThrow(e);
            }
            try {
                parseStopsXml(new InputSource(bfis), opr, stopList);
            } catch (Exception e) {
                Log.e("getStopsForQuery C", "Unhandled exception in xml parse: " + e.toString());
                throw e;
            }
            // The same query is rerun over the freshly parsed rows.
            c = db.query("RouteSections AS RS"
                    + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID",
                    columns,
                    (checkIds ? "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate=? AND RS.EndDate=RS.StartDate AND L1.StopsROWID=? AND S.rowid=L2.StopsROWID"
                            : "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate=? AND RS.EndDate=RS.StartDate AND L1.StopsROWID=? AND S.rowid=L2.StopsROWID AND L2.Sequence>=L1.Sequence"),
                    whereArgs, "L2.RouteSection_ID,L1.StopsROWID,L2.Sequence", null, "L2.RouteSection_ID,L2.Sequence");
        }

        return c;
    }

    /**
     * Extract main place name from destination string
     * 
     * @param places
     *            the string to extract main from (eg. Cockfosters, Uxbridge Station)
     * @return only the first upto any comma or space (eg. Cockfosters)
     */
    private static String firstPlaceName(String places) {
        // A comma takes priority over a space. "Kings Cross, Y" gives "Kings Cross", and "Uxbridge
        // Station" gives "Uxbridge". A name with neither separator is returned whole, and a blank
        // string gives "".
        String p = places.trim();
        int i = p.indexOf(",");
        if (i < 0) {
            i = p.indexOf(" ");
            if (i < 0) {
                i = p.length();
            }
        }
        return p.substring(0, i);
    }

    /**
     * Returns a cursor to the requested route
     * 
     * @param signature
     *            the prefix of the signed request parameters
     * @param bid
     *            the start stopid for the route enquiry
     * @param rId
     *            the linename for the requested route
     * @param opr
     *            operator code of bus queried
     * @param dest
     *            the destination for the route required
     * @param date
     *            the start date of the route section required
     * @param vehicle
     *            the vehicle code, or null
     * @param columns
     *            the values required from database. Use null for full list
     * @param checkIds
     *            if true the cursor holds all points of the section, otherwise only those from the start stop on
     * @param skipDestinationCheck
     *            if false a final check matches the route against dest before the cursor is returned
     * @param cleanOldRoutes
     *            if true will do a full delete of matching line_data before re-reading from xml feed (only use if data
     *            known to be corrupt)
     * @param stopList
     *            the list handed to the XML handler
     * @return Cursor to stop details of matching route
     */
    @SuppressWarnings({ "unchecked" })
    public final Cursor getRouteCursor(String signature, int bid, String rId, String opr, String dest, String date, String vehicle, String[] columns,
            boolean checkIds, boolean skipDestinationCheck, boolean cleanOldRoutes, List stopList) {
        Cursor c;
        String stopAtco = getStopAtco(bid);
        String tWhereQ = "", tTable = "";

        // For an Atco whose characters from index 4 are "ZZLU", the stop, line and destination are
        // rewritten before any lookup.
        if (stopAtco.startsWith("ZZLU", 4)) {
            if (stopAtco.charAt(3) == 'G') {
                // This runs only when index 3 is 'G'. replaceFirst changes the first 'G' in the
                // string to '0'.
                stopAtco = stopAtco.replaceFirst("G", "0");
            }

            // These destinations return null without any lookup.
            if (dest.startsWith("Unknown") || dest.startsWith("Piccadilly") || dest.startsWith("District")) {
                return null;
            }

            // An 11-character Atco gets "_" plus the line's first letter, or "H" for lines
            // starting "Cir". bid is then looked up again and is -1 if that stop is not stored.
            if (stopAtco.length() == 11) {
                stopAtco = stopAtco + "_" + (rId.startsWith("Cir") ? "H" : rId.charAt(0));
                bid = findStopId(stopAtco);
            }

            // Only the first place name of rId is kept.
            rId = firstPlaceName(rId);

            if (rId.startsWith("Nor")) {
                if (dest.contains("via CX")) {
                    // The extra join requires the section to pass through one of the two listed
                    // stops, using aliases LV and SV.
                    tWhereQ = " AND SV.Atco IN ('9400ZZLUCHX_N', '940GZZLUCHX')";
                    tTable = " JOIN RouteLinks AS LV ON LV.RouteSection_ID=L1.RouteSection_ID JOIN Stops AS SV ON SV.rowid=LV.StopsROWID";
                } else if (dest.contains("via Bank")) {
                    tWhereQ = " AND SV.Atco IN ('9400ZZLUBNK_N', '940GZZLUBNK')";
                    tTable = " JOIN RouteLinks AS LV ON LV.RouteSection_ID=L1.RouteSection_ID JOIN Stops AS SV ON SV.rowid=LV.StopsROWID";
                }
            } else if (rId.startsWith("Pic")) {
                if (dest.contains("4 Loop")) {
                    tWhereQ = " AND SV.Atco IN ('9400ZZLUHR4_P', '940GZZLUHR4')";
                    tTable = " JOIN RouteLinks AS LV ON LV.RouteSection_ID=L1.RouteSection_ID JOIN Stops AS SV ON SV.rowid=LV.StopsROWID";
                }
            } else if (rId.startsWith("Cir")) {
                if (dest.contains("uter")) {
                    // The destination is replaced by a fixed name so the destination check below
                    // can match a terminus.
                    dest = "Edgware";
                } else if (dest.contains("nner")) {
                    dest = "Paddington";
                }
            } else if (rId.startsWith("Ham")) {
                if (dest.contains("smith")) {
                    dest = "Hammersmith";
                }
            }
        }

        // The first attempt looks for a dated section stored under line name plus Atco, as in
        // getVerifiedRouteCursor.
        String[] whereArgs = new String[] { rId + stopAtco, opr, date, String.valueOf(bid) };
        c = db.query("RouteSections AS RS"
                + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID",
                columns,
                (checkIds ? "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate=? AND RS.EndDate=RS.StartDate AND L1.StopsROWID=? AND S.rowid=L2.StopsROWID"
                        : "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate=? AND RS.EndDate=RS.StartDate AND L1.StopsROWID=? AND S.rowid=L2.StopsROWID AND L2.Sequence>=L1.Sequence"),
                whereArgs, "L2.RouteSection_ID,L1.StopsROWID,L2.Sequence", null, "L2.RouteSection_ID,L2.Sequence");
        if (c.getCount() <= 0) {
            c.close();
            // From here the key is the plain line name, and sections must be valid at the current
            // time. Index 2 is the stop id.
            whereArgs = new String[] { rId, opr, String.valueOf(bid) };
            c = null;
            // cleanOldRoutes drops every section of this line and operator and leaves c null,
            // which forces a download.
            if (cleanOldRoutes) {
                // Delete this route from RouteSections ready for refresh
                try {
                    db.beginTransaction();
                    db.delete("RouteLinks", "RouteSection_ID IN (SELECT rowid FROM RouteSections WHERE LineName=? AND OperatorCode=?)", new String[] { rId, opr });
                    db.delete("RouteSections", "LineName=? AND OperatorCode=?", new String[] { rId, opr });
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (Exception e) {
                    db.endTransaction();
                }
            } else {
                // Finds current sections through the start stop and returns each section's last
                // stop (highest Sequence). Sections ending at the start stop are skipped. Columns
                // follow routeSectionColumns: 0 is the section id, 1 Desc1, 2 Desc2.
                c = db.query(
                        "RouteSections AS RS"
                                + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID"
                                + tTable, routeSectionColumns,
                        "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate <= datetime() AND RS.EndDate >= datetime() AND L1.StopsROWID=? AND L2.Sequence=( SELECT max(SEQUENCE)   FROM RouteLinks where RouteSection_ID=L1.RouteSection_ID) AND L2.StopsROWID<>L1.StopsROWID AND S.rowid=L2.StopsROWID"
                                + tWhereQ, whereArgs, "L2.RouteSection_ID,L1.StopsROWID,L2.Sequence", null, null);
            }
            if (c == null || c.getCount() == 0) {
                if (c != null) {
                    c.close();
                }
                ArrayList<NameValuePair> postfields = new ArrayList<NameValuePair>();
                if (vehicle != null) {
                    addSignedParams(signature, new String[] { stopAtco, rId, opr, dest, date, vehicle }, postfields);
                } else {
                    addSignedParams(signature, new String[] { stopAtco, rId, opr, dest, date, "-" }, postfields);
                }
                InputStream bfis; // http input stream
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(baseUrl + "getStopsForDeparture.php");
                    post.setEntity(new UrlEncodedFormEntity(postfields));
                    bfis = httpclient.execute(post).getEntity().getContent();
                } catch (Exception e) {
                    Log.e("getStopsForQuery A", "Unhandled exception in http connection: " + e.toString());
                    throw StopDatabase.<RuntimeException>sneakyThrow(e);
                }
                try {
                    parseStopsXml(new InputSource(bfis), opr, stopList);
                } catch (Exception e) {
                    Log.e("getStopsForQuery C", "Unhandled exception in xml parse: " + e.toString());
                    throw e;
                }
                // If the lookup above gave -1, the parsed feed may have added the stop, so its
                // rowid is fetched into whereArgs.
                if (bid < 0) {
                    bid = findStopId(stopAtco);
                    whereArgs[2] = String.valueOf(bid);
                }
                c = db
                        .query("RouteSections AS RS"
                                + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID"
                                + tTable, routeSectionColumns,
                                "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate <= datetime() AND RS.EndDate >= datetime() AND L1.StopsROWID=? AND L2.Sequence=( SELECT max(SEQUENCE)   FROM RouteLinks where RouteSection_ID=L1.RouteSection_ID) AND L2.StopsROWID<>L1.StopsROWID AND S.rowid=L2.StopsROWID"
                                        + tWhereQ, whereArgs, null, null, null);
            }

            // With skipDestinationCheck true, the terminus cursor is returned as is, carrying
            // routeSectionColumns rather than columns.
            if (!skipDestinationCheck) {
                String testD = dest;
                String firstPlace = firstPlaceName(testD);
                // Three passes pick a section. First, dest must start with the terminus Desc2.
                // Next, Desc2 must start with dest's first place. Last, Desc1 must start with it.
                // An empty cursor counts as after-last and falls through to the full query.
                while (c.moveToNext()) {
                    if (testD.startsWith(c.getString(2))) {
                        break;
                    }
                }
                if (c.isAfterLast()) {
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        if (c.getString(2).startsWith(firstPlace)) {
                            break;
                        }
                    }
                }
                if (c.isAfterLast()) {
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        if (c.getString(1).startsWith(firstPlace)) {
                            break;
                        }
                    }
                }
                // When no terminus matched, all current sections for the line are returned.
                if (c.isAfterLast()) {
                    c = db
                            .query("RouteSections AS RS"
                                    + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID"
                                    + tTable, columns, checkIds ? "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate <= datetime() AND RS.EndDate >= datetime() AND L1.StopsROWID=?" + tWhereQ
                                    : "RS.LineName=? AND RS.OperatorCode=? AND RS.StartDate <= datetime() AND RS.EndDate >= datetime() AND L1.StopsROWID=?" + tWhereQ + " AND L2.Sequence>=L1.Sequence",
                                    whereArgs, "L2.RouteSection_ID,L1.StopsROWID,L2.Sequence", null, "L2.RouteSection_ID,L2.Sequence");
                } else {
                    // When a terminus matched, only that section is returned; its id is read from
                    // the row the old cursor still sits on.
                    c = db.query(
                            "RouteSections AS RS"
                                    + " JOIN RouteLinks AS L1 ON L1.RouteSection_ID=RS.rowid JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID"
                                    + tTable, columns, checkIds ? "RS.rowid=? AND L1.StopsROWID=?" + tWhereQ : "RS.rowid=? AND L1.StopsROWID=?" + tWhereQ
                            + " AND L2.Sequence>=L1.Sequence", new String[] { String.valueOf(c.getInt(0)), String.valueOf(bid) },
                            "L2.RouteSection_ID,L1.StopsROWID,L2.Sequence", null, "L2.RouteSection_ID,L2.Sequence");
                }
            }
        }

        return c;
    }

    /**
     * Deletes route sections whose StartDate equals EndDate and which are either past or have Route 'R', together with
     * their RouteLinks
     * 
     * @return number of RouteSections rows deleted
     */
    public static int deleteOldRoutes() {
        int rc = 0;
        try {
            db.beginTransaction();
            // Links go first, while their sections still exist for the subquery. StartDate=EndDate
            // marks the dated sections; those dated before today's UTC date, or with Route 'R',
            // are removed.
            db.delete("RouteLinks",
                    "RouteSection_ID IN (SELECT rowid FROM RouteSections WHERE StartDate=EndDate AND (StartDate< date('now') OR Route= 'R'))", null);
            rc = db.delete("RouteSections", "StartDate=EndDate AND (StartDate< date('now') OR Route= 'R')", null);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
        return rc;
    }

    public static Cursor getTflRoutes(String[] columns) {
        // These are fixed line names under operator LUG, whose sections clearRouteSections and
        // clearAll keep.
        return db.query("RouteSections AS RS"
                + " JOIN RouteLinks AS L2 ON L2.RouteSection_ID=RS.rowid JOIN Stops AS S ON S.rowid=L2.StopsROWID",
                columns,
                "RS.LineName IN ('SU1','SU2','SU3','SU4','SU5','SU6','SU7','ACE','BDF','SUG','SUJ','SUL','NQR','SUS','SIR') AND RS.OperatorCode='LUG'",
                null, null, null, "L2.RouteSection_ID,L2.Sequence");
    }

    public static Cursor getMessageCursor(String[] columns, String msgId) {
        return db.query("Messages", columns, "MESSAGE_ID=?", new String[] { msgId }, null, null, null);
    }

    public static void insertMessage(String msgId, boolean repeat) {
        ContentValues cv = new ContentValues();
        cv.put("MESSAGE_ID", msgId);
        cv.put("REPEAT", repeat);
        try {
            // SQLiteDatabase.insert returns -1 for a rejected row instead of reaching this catch.
            db.insert("Messages", null, cv);
        } catch (Exception e) {
            Log.d("TransportLocatorDB", String.valueOf(e.getMessage()));
        }
    }

    public static void clearMessageRepeat(String msgId) {
        ContentValues cv = new ContentValues();
        cv.put("REPEAT", false);
        try {
            db.update("Messages", cv, "MESSAGE_ID=?", new String[] { msgId });
        } catch (Exception e) {
            Log.d("TransportLocatorDB", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Converts http input stream to a String
     * 
     * @param is
     *            the http input stream
     * @return a String representation of is, or an empty String if the stream is empty
     */
    public static String readStream(InputStream is) {
        String s1 = "";
        try {
            // "\\A" matches only at the start of input, so the whole stream is read as one token.
            // ISO-8859-1 maps every byte to a character. An empty stream throws
            // NoSuchElementException, which leaves "".
            Scanner s = new Scanner(is, "iso-8859-1").useDelimiter("\\A");
            s1 = s.next();
        } catch (NoSuchElementException e) {
        }
        return s1;
    }

    /**
     * Appends a signature string to http post data
     * 
     * @param signature
     *            the prefix of the signed string
     * @param params
     *            the current request parameters
     * @param postFields
     *            http post list to append to
     */
    @SuppressWarnings({ "unchecked" })
    public static void addSignedParams(String signature, String[] params, ArrayList postFields) {
        // Builds signature#p1#p2 and so on. For example, signature "S" with params {"a","b"} gives
        // "S#a#b", which is encrypted and sent hex encoded as sId.
        StringBuilder b = new StringBuilder(signature);
        for (String p : params) {
            b.append("#").append(p);
        }
        // If encryption throws, no sId is added and the request goes out without one.
        try {
            String ret = AesCipher.toHex(signer.encrypt(b.toString()));
            postFields.add(new BasicNameValuePair("sId", ret));
        } catch (Exception e) {
        }
    }

    /**
     * Throws the given exception unchanged, whether checked or not, without it having to be declared
     */
    @SuppressWarnings({ "unchecked" })
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler treats the throw as
        // unchecked. The method never returns; its return type lets callers write throw for flow
        // analysis.
        throw (T) thrown;
    }
}

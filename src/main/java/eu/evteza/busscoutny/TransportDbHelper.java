/*
 * Creates, upgrades and seeds the app's SQLite database. onCreate builds every table and then
 * loads the bundled station data through insertStops followed by insertRouteData; onUpgrade either
 * applies version steps in order and reloads that data, or drops everything and calls onCreate.
 * Both loaders run in their own transaction and look stops up by Atco through findStopRowId, so
 * Stops must be filled before route links can refer to it. Errors in these paths are logged or
 * rolled back rather than thrown.
 */
package eu.evteza.busscoutny;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

final class TransportDbHelper extends SQLiteOpenHelper {
    
    /**
     * Upsert for StopsL keyed on Desc1: a second stop with the same Desc1 replaces the first one's
     * rowid.
     */
    final String insertStopSql="INSERT OR REPLACE INTO StopsL VALUES(?,?)";
    
    final String insertStopLineBSql="INSERT OR REPLACE INTO StopsLB VALUES(?,?)";
    
    TransportDbHelper(Context context) {
        // Version 18: a stored version below this makes SQLiteOpenHelper call onUpgrade, whose
        // steps are keyed to thresholds up to 18.
        super(context, context.getString(R.string.db_name), null, 18);
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // One try covers every statement, so the first failure skips the rest, including the data
        // load, and is only logged.
        try {
            db.execSQL("CREATE TABLE " + " IF NOT EXISTS Notes" + "(Nid TEXT" + " PRIMARY KEY,Ndt" + " DATETIME" + " DEFAULT CURRENT_TIMESTAMP,Ntx" + " TEXT" + ");");
            
            db.execSQL("CREATE TABLE " + " IF NOT EXISTS Paths" + "(Lid" + " INTEGER" + " ,Sequence" + " INTEGER" + " ,LatE6" + " INTEGER" + " ,LngE6" + " INTEGER" + " , PRIMARY KEY(Lid,Sequence)" + ");");
            db.execSQL("CREATE TABLE " + " IF NOT EXISTS LgN"
                    + "(Lid" + " INTEGER" + " ,Nid" + " TEXT" + ", PRIMARY KEY(Lid,Nid)" + ");");
            // The trailing Ppc, Mtt and Mtn columns default to 0, matching the columns the
            // version-17 step adds to older Legs tables.
            db.execSQL("CREATE TABLE " + " IF NOT EXISTS Legs"
                    + "(ItinId INTEGER"+ " ,StartTime" + " DATE" + ",EndTime" + " DATE"
                    + ",Type TEXT" + ",Means" + " INTEGER" + " ,MOT INTEGER" + " ,LineAbbr" + " TEXT"
                    + ",LineName TEXT" + ",FromStop INTEGER "
                    + ",ToStop INTEGER " + ",Dir TEXT"
                    + ",Mins INTEGER" + " ,Note TEXT" + ",Fpi TEXT" + ",Ppc INTEGER " + " DEFAULT 0"
                    + ",Mtt INTEGER " + " DEFAULT 0" + ",Mtn INTEGER " + " DEFAULT 0"
                    + ", PRIMARY KEY(ItinId,StartTime)" + ");");
            db.execSQL("CREATE TABLE " + " IF NOT EXISTS Itins"
                    + "(Planid INTEGER" + " ,Sequence" + " INTEGER" + " ,Duration" + " INTEGER"
                    + " ,NmbrChng INTEGER" + " ,Saved" + " BOOLEAN" + " DEFAULT 0" + ",Alarms" + " INTEGER " + " DEFAULT 0"
                    + ", PRIMARY KEY(Planid,Sequence)" + ");");
            // J17 has the same shape as the table the version-17 step fills from Journeys.
            db.execSQL("CREATE TABLE " + " IF NOT EXISTS J17"
                    + "(jA INTEGER" + " ,jB" + " INTEGER" + " ,jDT" + " INTEGER"
                    + " ,jOp INTEGER" + " ,jTS" + " DATETIME" + " DEFAULT CURRENT_TIMESTAMP" + ",Sequence" + " INTEGER " + " DEFAULT 0"
                    + ", PRIMARY KEY(jA,jB)" + ");");
            
            // From here on tables lack IF NOT EXISTS, so running onCreate over an existing schema
            // throws at this statement and, through the catch, leaves the data load undone.
            db.execSQL("CREATE TABLE Tiles(MinLat INTEGER ,MinLng INTEGER , PRIMARY KEY(MinLat,MinLng));");
            db.execSQL("CREATE TABLE Stops(Atco TEXT PRIMARY KEY,Desc1 TEXT,Desc2 TEXT,LatE6 INTEGER ,LngE6 INTEGER " + ",Bearing TEXT,Type TEXT,Parent TEXT,Lines TEXT,Ind TEXT);");
            db.execSQL("CREATE INDEX  A ON Stops(LatE6,LngE6);");
            
            // StopsL and StopsLB each map a unique Desc1 to a Stops rowid; insertStops fills
            // StopsL from stationRows and StopsLB from emptyTables.
            db.execSQL("CREATE TABLE StopsL(StopsROWID INTEGER ,Desc1 TEXT PRIMARY KEY);");
            db.execSQL("CREATE TABLE StopsLB(StopsROWID INTEGER ,Desc1 TEXT PRIMARY KEY);");
            
            db.execSQL("CREATE TABLE StopLines" + "(StopsROWID" + " INTEGER" + " ,LineName" + " TEXT COLLATE NOCASE" + ",IncludeFlag" + " BOOLEAN DEFAULT 1" + ", PRIMARY KEY(StopsROWID,LineName)" + ");");
            // UNIQUE ON CONFLICT IGNORE turns adding a stop already present into a no-op, while
            // the AUTOINCREMENT Sequence records the order stops were added.
            db.execSQL("CREATE TABLE FavStops2" + "(StopsROWID INTEGER  UNIQUE ON CONFLICT IGNORE" + ",Sequence" + " INTEGER  PRIMARY KEY AUTOINCREMENT" + ");");
            db.execSQL("CREATE TABLE HstStops" + "(StopsROWID INTEGER " + " PRIMARY KEY" + ",Timestamp DATE" + ");");
            
            // LineName compares case-insensitively, and the six-column key lets the INSERT OR
            // IGNORE in insertRouteData skip a section already present.
            db.execSQL("CREATE TABLE RouteSections"
                    + "(LineName TEXT COLLATE NOCASE"+",OperatorCode TEXT"
                    + ",OperatorSyncCode TEXT"
                    + ",StartDate TEXT"  + ",EndDate TEXT" + ",Route TEXT"
                    + ",RouteSection TEXT" + ",VehicelDesc TEXT" + ",LagToCurr INTEGER "
                    + " DEFAULT -1" + ", PRIMARY KEY(LineName,OperatorCode,StartDate,EndDate,Route,RouteSection)"+");");
            
            // Column order matters: insertRouteData binds all nine positions by index, from
            // RouteSection_ID at 1 to yOff at 9.
            db.execSQL("CREATE TABLE RouteLinks"
                    + "(RouteSection_ID INTEGER " + ",Sequence" + " INTEGER "
                    + ",StopsROWID INTEGER " + ",Duration INTEGER " + ",Delay INTEGER " + ",Live BOOLEAN"
                    + ",rl6 INTEGER " + " DEFAULT 6" + ",xOff INTEGER " + ",yOff INTEGER "
                    + ", PRIMARY KEY(RouteSection_ID,Sequence)" + ");");
            db.execSQL("CREATE TABLE Messages(MESSAGE_ID INTEGER "+" PRIMARY KEY,REPEAT BOOLEAN);");

            // Stops go in first because insertRouteData resolves each station's Atco to a Stops
            // rowid and skips ones not found.
            insertStops(db);
            insertRouteData(db);
            // Skipped if any statement above throws, since the exception jumps straight to the
            // catch.
            StopDatabase.appContext = null;
        } catch (Exception e) {
            Log.d("TransportLocatorDB", String.valueOf(e.getMessage()));
        }
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        // One try covers all steps, so a failing step skips the later ones and the data reload,
        // and is only logged.
        try {
            // A positive oldVersion runs each step whose threshold lies in (oldVersion,
            // newVersion] in ascending order; for example 13 to 18 runs steps 14, 16, 17 and 18,
            // then the reload. Otherwise the else branch drops every table and calls onCreate.
            if (oldVersion > 0) {
                String str;
                
                if (newVersion >= 7 && oldVersion < 7){
                    db.execSQL("ALTER TABLE Stops ADD COLUMN Lines TEXT");
                    db.execSQL("ALTER TABLE Stops ADD COLUMN Ind TEXT");
                    db.execSQL("ALTER TABLE RouteLinks ADD COLUMN Duration");
                    db.execSQL("ALTER TABLE RouteSections ADD COLUMN VehicelDesc TEXT");
                    // StopsL is created here so the reload at the end can fill it.
                    db.execSQL("CREATE TABLE StopsL(StopsROWID INTEGER ,Desc1 TEXT PRIMARY KEY);");
                }
                
                if (newVersion >= 8 && oldVersion < 8){
                    db.execSQL("ALTER TABLE Itins ADD COLUMN Alarms TEXT");
                }
                
                if (newVersion >= 13 && oldVersion < 13) {
                    db.execSQL("ALTER TABLE RouteLinks ADD COLUMN Delay INTEGER ");
                    db.execSQL("ALTER TABLE RouteLinks ADD COLUMN Live BOOLEAN");
                }
                
                if (newVersion >= 14 && oldVersion < 14) {
                    // Finds every stop whose Atco begins with 910 and has at least one StopLines
                    // row; the join yields one row per line, so the same stop may be deleted
                    // again, which then removes nothing.
                    Cursor cursor = db.query("Stops AS S JOIN StopLines AS SL ON SL.StopsROWID=S.rowid", new String[]{"S.rowid"}, "Atco"+" LIKE '910%'", null, null, null, null);
                    while (cursor.moveToNext()) {
                        str = Integer.toString(cursor.getInt(0));
                        db.delete("StopLines", "StopsROWID=?", new String[]{str});
                    }
                    cursor.close();
                    // StopsLB is created for the emptyTables rows the reload writes.
                    db.execSQL("CREATE TABLE StopsLB(StopsROWID INTEGER ,Desc1 TEXT PRIMARY KEY);");
                    db.execSQL("ALTER TABLE RouteSections ADD COLUMN LagToCurr INTEGER ");
                }
                
                if (newVersion >= 16 && oldVersion < 16) {
                    
                    // Keeps only LUG sections, then removes links whose RouteSection_ID matches no
                    // remaining section rowid, so no link points at a deleted section.
                    db.delete("RouteSections", "OperatorCode<>?", new String[] { "LUG" });
                    db.delete("RouteLinks", " NOT EXISTS (SELECT rowid FROM RouteSections WHERE rowid=RouteLinks.RouteSection_ID)", null);
                    
                    db.execSQL("ALTER TABLE RouteLinks ADD COLUMN rl6 INTEGER " + " DEFAULT 6");
                }

                if (newVersion >= 17 && oldVersion < 17){

                    db.execSQL("CREATE TABLE " + " IF NOT EXISTS Paths" + "(Lid" + " INTEGER" + " ,Sequence" + " INTEGER" + " ,LatE6" + " INTEGER" + " ,LngE6" + " INTEGER" + " , PRIMARY KEY(Lid,Sequence)" + ");");

                    db.execSQL("ALTER TABLE Legs ADD COLUMN Ppc INTEGER " + " DEFAULT 0");

                    db.execSQL("ALTER TABLE Legs ADD COLUMN Mtt INTEGER " + " DEFAULT 0");

                    db.execSQL("ALTER TABLE Legs ADD COLUMN Mtn INTEGER " + " DEFAULT 0");

                    db.execSQL("CREATE TABLE " + " IF NOT EXISTS J17"
                            + "(jA INTEGER" + " ,jB" + " INTEGER" + " ,jDT" + " INTEGER"
                            + " ,jOp INTEGER" + " ,jTS" + " DATETIME" + " DEFAULT CURRENT_TIMESTAMP" + ",Sequence" + " INTEGER " + " DEFAULT 0"
                            + ", PRIMARY KEY(jA,jB)" + ");");

                    // Rowids are copied so rows keep their identity, and Sequence takes its
                    // default 0. Journeys must exist at this point or the statement throws and
                    // later steps are skipped.
                    db.execSQL("INSERT INTO J17(rowid,jA,jB,jDT,jOp,jTS)SELECT rowid,jA,jB,jDT,jOp,jTS FROM Journeys");

                    db.execSQL("DROP TABLE IF EXISTS Journeys");
                }

                if (newVersion >= 18 && oldVersion < 18){

                    // Both route tables are dropped and recreated with the current columns; the
                    // reload below refills them.
                    db.execSQL("DROP TABLE IF EXISTS RouteSections");
                    db.execSQL("CREATE TABLE RouteSections"
                            + "(LineName TEXT COLLATE NOCASE"+",OperatorCode TEXT"
                            + ",OperatorSyncCode TEXT"
                            + ",StartDate TEXT"  + ",EndDate TEXT" + ",Route TEXT"
                            + ",RouteSection TEXT" + ",VehicelDesc TEXT" + ",LagToCurr INTEGER "
                            + " DEFAULT -1" + ", PRIMARY KEY(LineName,OperatorCode,StartDate,EndDate,Route,RouteSection)"+");");

                    db.execSQL("DROP TABLE IF EXISTS RouteLinks");
                    db.execSQL("CREATE TABLE RouteLinks"
                            + "(RouteSection_ID INTEGER " + ",Sequence" + " INTEGER "
                            + ",StopsROWID INTEGER " + ",Duration INTEGER " + ",Delay INTEGER " + ",Live BOOLEAN"
                            + ",rl6 INTEGER " + " DEFAULT 6" + ",xOff INTEGER " + ",yOff INTEGER "
                            + ", PRIMARY KEY(RouteSection_ID,Sequence)" + ");");
                }

                // Runs on every upgrade from a positive version to 7 or later, even when no step
                // applied; OR IGNORE on Stops and OR REPLACE on the name tables keep a rerun from
                // duplicating stops.
                if (newVersion >= 7) {

                    insertStops(db);
                    insertRouteData(db);
                }
            } else {

                Log.w("TransportLocatorDB", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                // Drops every table onCreate builds before rebuilding, since most of its CREATE
                // statements lack IF NOT EXISTS.
                db.execSQL("DROP TABLE IF EXISTS Messages");
                db.execSQL("DROP TABLE IF EXISTS RouteLinks");
                db.execSQL("DROP TABLE IF EXISTS RouteSections");
                db.execSQL("DROP TABLE IF EXISTS HstStops");
                db.execSQL("DROP TABLE IF EXISTS FavStops2");
                db.execSQL("DROP TABLE IF EXISTS StopLines");
                db.execSQL("DROP TABLE IF EXISTS Stops");
                db.execSQL("DROP TABLE IF EXISTS StopsL");
                db.execSQL("DROP TABLE IF EXISTS StopsLB");
                db.execSQL("DROP TABLE IF EXISTS Tiles");
                db.execSQL("DROP TABLE IF EXISTS J17");
                db.execSQL("DROP TABLE IF EXISTS Itins");
                db.execSQL("DROP TABLE IF EXISTS Legs");
                db.execSQL("DROP TABLE IF EXISTS LgN");
                db.execSQL("DROP TABLE IF EXISTS Paths");
                db.execSQL("DROP TABLE IF EXISTS Notes");
                // onCreate catches its own errors, so this call does not throw.
                onCreate(db);
            }
        } catch (Exception e) {
            Log.d("TransportLocatorDB", String.valueOf(e.getMessage()));
        }
    }
    
    /**
     * Loads the bundled stations into Stops within one transaction: stationRows rows also get a
     * StopsL entry and each row of every emptyTables group a StopsLB entry, both through
     * insertStop.
     */
    private static void insertStops(SQLiteDatabase db) {
        
        Object[] constants;
        int i;
        
        try{
            // Any existing stop with this Atco is removed with its favourite, history and StopsL
            // rows; this runs before beginTransaction, so the deletes stay even if the load rolls
            // back.
            i=findStopRowId(db,"910GCLPHMJM");
            if(i>0){
                db.delete("FavStops2", "StopsROWID="+Integer.toString(i), null);
                db.delete("HstStops", "StopsROWID="+Integer.toString(i), null);
                db.delete("StopsL", "StopsROWID="+Integer.toString(i), null);
                db.delete("Stops", "rowid="+Integer.toString(i), null);
            }
            db.beginTransaction();
            SQLiteStatement stopInsert = db.compileStatement(
                    "INSERT OR IGNORE INTO Stops VALUES(?,?,?,?,?,?,?,?,?,?)");
            SQLiteStatement stopLInsert=db.compileStatement("INSERT OR REPLACE INTO StopsL VALUES(?,?)");

            Object[][] stops = SubwayStations.stationRows;
            for(int j = 0; j < stops.length; j++) {
                constants=stops[j];
                insertStop(db,constants,stopInsert,stopLInsert);
            }

            // Swapping the second statement for a StopsLB one lets the same insertStop write the
            // grouped rows to the other table.
            stopLInsert=db.compileStatement("INSERT OR REPLACE INTO StopsLB VALUES(?,?)");

            Object[][][] stopGroups = SubwayStations.emptyTables;
            for(int j = 0; j < stopGroups.length; j++) {
                for(int k=0;k<stopGroups[j].length;k++){
                    constants=stopGroups[j][k];
                    insertStop(db,constants,stopInsert,stopLInsert);
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e){
            // Ending without setTransactionSuccessful rolls back every insert made since
            // beginTransaction.
            db.endTransaction();
        }
    }

    /**
     * Elements 3 and 4 must be Integers and the others Strings; bindString rejects null, so a null
     * in a bound position throws and aborts the caller's transaction.
     */
    private static void insertStop(SQLiteDatabase db,Object[]constants,SQLiteStatement stopInsert,SQLiteStatement stopLInsert){

        long stopRowID;
        ContentValues contentValues;

        stopInsert.bindString(1,(String)constants[0]);
        stopInsert.bindString(2, (String)constants[2]);
        // For a GUGD stop, Desc2 takes the Lines value (element 8) instead of element 1.
        stopInsert.bindString(3, "GUGD".equals((String)constants[6])?(String)constants[8]:(String)constants[1]);
        stopInsert.bindLong(4,  Long.valueOf((Integer)constants[3]));
        stopInsert.bindLong(5, Long.valueOf((Integer)constants[4]));
        stopInsert.bindString(6, (String)constants[5]);
        stopInsert.bindString(7, (String)constants[6]);
        stopInsert.bindString(8, (String)constants[7]);
        stopInsert.bindString(9, (String)constants[8]);
        stopInsert.bindString(10, (String)constants[9]);

        stopRowID= stopInsert.executeInsert();
        // -1 means an existing row with this Atco blocked the insert; its rowid is fetched so the
        // name entry can still be written.
        if(stopRowID<0) {
            stopRowID=findStopRowId(db,(String)constants[0]);
            // For these two Atco values the existing row is patched from the bundled row,
            // coordinates for one and Desc2 plus Lines for the other, because OR IGNORE keeps the
            // old values.
            if(stopRowID>=0 && ((String)constants[0]).equals("940GZZLUHSC")){
                contentValues=new ContentValues();
                contentValues.put("LatE6", (Integer)constants[3]);
                contentValues.put("LngE6", (Integer)constants[4]);
                db.update("Stops", contentValues,"rowid=?",new String[]{String.valueOf(stopRowID)});
            }
            if(stopRowID>=0 && ((String)constants[0]).equals("940GZZLUECT")){
                contentValues=new ContentValues();
                contentValues.put("Desc2", (String)constants[8]);
                contentValues.put("Lines", (String)constants[8]);
                db.update("Stops", contentValues,"rowid=?",new String[]{String.valueOf(stopRowID)});
            }
        }

        // When the lookup also returns -1, no name entry is written.
        if(stopRowID>=0){
            stopLInsert.bindLong(1,stopRowID);
            stopLInsert.bindString(2, (String)constants[2]);
            stopLInsert.executeInsert();
        }
    }
    
    /**
     * Adds one LUG section per table in SubwayStations.stationTables and one link per station
     * found in Stops, all in one transaction.
     */
    private static void insertRouteData(SQLiteDatabase db) {
        
        try{
            SQLiteStatement sectionInsert=db.compileStatement(
                    "INSERT OR IGNORE INTO RouteSections VALUES(?,?,?,?,?,?,?,?,?)");
            SQLiteStatement linkInsert=db.compileStatement(
                    "INSERT OR IGNORE INTO RouteLinks VALUES(?,?,?,?,?,?,?,?,?)");

            long stopRowID;
            long sectionRowID;

            db.beginTransaction();
            // Values shared by every section and link are bound once here; a SQLiteStatement keeps
            // its bindings across executeInsert calls until rebound, so the loop sets only what
            // changes.
            sectionInsert.bindString(2, "LUG");
            sectionInsert.bindString(3, "LUG");
            sectionInsert.bindString(4,  "01-01-2013");
            sectionInsert.bindString(5, "01-01-2020");
            sectionInsert.bindString(8, "");
            linkInsert.bindLong(4,0);//duration
            linkInsert.bindLong(5,0);//delay
            linkInsert.bindLong(6,0);//live
            linkInsert.bindLong(7,6);//rl6
            String lineName;
            for(Object[][] sL: SubwayStations.stationTables){
                // The first row's element 0 names the section, and its first three characters
                // become LineName and Route; a name like abcdef gives abc.
                lineName=((String)sL[0][0]).substring(0,3);
                sectionInsert.bindString(1, lineName);
                sectionInsert.bindString(6, lineName);
                sectionInsert.bindString(7, (String)sL[0][0]);
                sectionRowID=sectionInsert.executeInsert();
                for(Object[] stopD:sL){
                    // Stations are matched to Stops by the Atco in element 2; a station not found
                    // gets no link.
                    stopRowID=findStopRowId(db,(String)stopD[2]);
                    if(stopRowID>=0){
                        linkInsert.bindLong(2,(Integer)stopD[1]);//seq
                        linkInsert.bindLong(1,sectionRowID);//sec
                        linkInsert.bindLong(3,stopRowID);//stop
                        linkInsert.bindLong(8,(Integer)stopD[3]);//xOff
                        linkInsert.bindLong(9,(Integer)stopD[4]);//yOff
                        linkInsert.executeInsert();
                    }
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e){
            // Rolls back every section and link inserted since beginTransaction.
            db.endTransaction();
        }
    }

    /**
     * Returns the first column of StopDatabase.idColumns from the first Stops row with this Atco,
     * read as an int, or -1 when none matches; callers use it as the rowid.
     */
    private static int findStopRowId(SQLiteDatabase db, String atco) {

        int i;

        Cursor sCursor=db.query("Stops", StopDatabase.idColumns, "Atco=?", new String[]{atco}, null, null, null);
        if(sCursor.moveToFirst()){
            i=sCursor.getInt(0);
            sCursor.close();
            return i;
        }
        sCursor.close();
        return -1;
    }
}

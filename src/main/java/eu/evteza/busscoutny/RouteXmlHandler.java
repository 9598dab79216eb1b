/*
 * A SAX handler that writes a route document into the stop database in one transaction.
 * startDocument compiles INSERT OR IGNORE statements for Stops, RouteLinks and RouteSections and
 * begins the transaction; endDocument marks it successful and ends it. Start tags of leaf elements
 * switch on text collection, and their end tags bind the collected text to one column of a
 * statement; the end tags of Stop, R6 and Seq execute the stop, section and link inserts. The last
 * stop and section row ids are kept in fields so each link row joins the current section to the
 * current stop. Info messages go into the list when one is set.
 */
package eu.evteza.busscoutny;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RouteXmlHandler extends DefaultHandler {
   
   SQLiteStatement sectionStatement, linkStatement, stopStatement;
   final StopDatabase database;   
   /**
    * Set by the caller before parsing; bound as column 2 of every section row when R6 closes.
    */
   public String routeId = null;
   /**
    * Messages are appended only when the caller supplies a list; otherwise they are parsed and
    * dropped.
    */
   protected List messages = null;

   int stopCount = 0;
   /**
    * Row ids of the latest stop and section, read by each later Seq; both are 0 for a link that
    * comes before any stop or section.
    */
   long lastStopId = 0L;
   long lastSectionId = 0L;
   
   private InfoMessage currentMessage;
   
   /**
    * True from the start tag of a collected element until an end tag clears it; text arriving
    * while it is false is discarded.
    */
   private boolean collecting;
   StringBuilder text = new StringBuilder(32);
   String stopCode = null;
      
   /**
    * A SAX parser may split one element's text across several calls, so chunks are appended to the
    * buffer rather than assigned.
    */
   @Override public final void characters(char[] ch, int start, int length) {
	   final String chars = new String(ch, start, length);
	   if (collecting) {
	      text.append(chars);
	   }
   }
   
   RouteXmlHandler(StopDatabase db) {
      this.database = db;
   }
   
   @Override
   public final void startDocument() {
      try {
         sectionStatement = StopDatabase.db.compileStatement(
            "INSERT OR IGNORE INTO RouteSections VALUES(?,?,?,?,?,?,?,?,?)");
         linkStatement = StopDatabase.db.compileStatement(
                "INSERT OR IGNORE INTO RouteLinks VALUES(?,?,?,?,?,?,?,?,?)");
         stopStatement = StopDatabase.db.compileStatement(
                    "INSERT OR IGNORE INTO Stops VALUES(?,?,?,?,?,?,?,?,?,?)");
         StopDatabase.db.beginTransaction();
      }
      catch (Exception e) {
         StopDatabase.db.endTransaction();
      }
   }
   
   @Override
   public final void endDocument() {
      try {
         // Marking success before endTransaction commits every row inserted since startDocument;
         // without it, endTransaction rolls them all back.
         StopDatabase.db.setTransactionSuccessful();
         StopDatabase.db.endTransaction();
      }
      catch (Exception e) {
         StopDatabase.db.endTransaction();
      }
   }
   
   @Override
   public final void startElement(String namespaceURI, String lName, String qName, Attributes atts) {
      // Only these leaf elements and M collect text, and the buffer is cleared at each start, so
      // one element's text never carries into the next.
      if (lName.equals("S1") || lName.equals("S2") || lName.equals("S3") ||
            lName.equals("S4") || lName.equals("S5") || lName.equals("S6") || 
            lName.equals("S7") || lName.equals("S8") || lName.equals("S9") || 
            lName.equals("SA") || lName.equals("Seq") || lName.equals("RT") ||
            lName.equals("DL") || lName.equals("LV") || lName.equals("ACT") || 
            lName.equals("R1") || lName.equals("R2") || lName.equals("R3") || 
            lName.equals("R4") || lName.equals("R5") || lName.equals("R6") || 
            lName.equals("R7") || lName.equals("R8") ) {
         collecting = true;
         text.setLength(0);
      }
      else if (lName.equals("M")) {
         // The message is added to the list before its text is known; endElement fills content
         // when M closes.
         currentMessage = new InfoMessage(
            atts.getValue("id"), atts.getValue("type"), atts.getValue("repeat"));
         if (messages != null) {
            messages.add(currentMessage);
         }
         collecting = true;
         text.setLength(0);
      }
   }
   
   @Override
   public final void endElement(String namespaceURI, String lName, String qName) {
      if (lName.equals("S1")) {
         // The code is kept so the stop's id can still be found if its insert is ignored as a
         // duplicate.
         stopCode = text.toString(); 
         stopStatement.bindString(1, stopCode);
      }
      else if (lName.equals("S2")) {
         collecting = false;
         stopStatement.bindString(2, text.toString());
      }
      else if (lName.equals("S3")) {
         collecting = false;
         stopStatement.bindString(3, text.toString());
      }
      else if (lName.equals("S4")) {
         // S4 and S5 must hold integers; otherwise Long.parseLong throws NumberFormatException,
         // which ends the parse.
         stopStatement.bindLong(4, Long.parseLong(text.toString()));
         collecting = false;
      }
      else if (lName.equals("S5")) {
         stopStatement.bindLong(5, Long.parseLong(text.toString()));
         collecting = false;
      }
      else if (lName.equals("S6")) {
         stopStatement.bindString(6, text.toString());
         collecting = false;
      }
      else if (lName.equals("S7")) {
         stopStatement.bindString(7, text.toString());
         collecting = false;
      }
      else if (lName.equals("S8")) {
         collecting = false;
         stopStatement.bindString(8, text.toString());
      }
      else if (lName.equals("S9")) {
         collecting = false;
         stopStatement.bindString(9, text.toString());
      }
      else if (lName.equals("SA")) {
         collecting = false;
         stopStatement.bindString(10, text.toString());
      }
      else if (lName.equals("Stop")) {
         try {
            lastStopId = stopStatement.executeInsert();
         }
         catch (Exception e) {
            // A failed insert ends the parse. The caller's catch then ends the transaction, so no
            // row of the document is kept.
            throw e;
         }
         
         try {
            // the stop already exists, so look up its id
            if (lastStopId < 0) {
               lastStopId = StopDatabase.findStopId(stopCode);
            }
         }
         catch (Exception e) {
            throw e;
         }        
      }
      else if (lName.equals("RT")) {
         // RT starts a link row: it sets column 4 and resets columns 5 to 7 to 0, 0 and 6, so a
         // link without DL, LV or ACT does not inherit the previous link's values. Those tags must
         // close after RT to take effect.
         linkStatement.bindLong(4, Long.parseLong(text.toString()));  
         linkStatement.bindLong(5, 0);
         linkStatement.bindLong(6, 0);
         linkStatement.bindLong(7, 6);
         collecting = false;
      }
      else if (lName.equals("DL")) {
         linkStatement.bindLong(5, Long.parseLong(text.toString()));
         collecting = false;
      }
      else if (lName.equals("LV")) {
         // LV's text is ignored; its presence alone sets column 6 to 1.
         linkStatement.bindLong(6, 1);
         collecting = false;
      }
      else if (lName.equals("ACT")) {
         linkStatement.bindLong(7, Long.parseLong(text.toString()));
         collecting = false;
      }
      else if (lName.equals("Seq")) {
         // Seq completes a link. Example: after a Stop stored with id 12 and a section with id 3,
         // Seq 5 inserts a link whose columns 1 to 3 are 3, 5 and 12.
         linkStatement.bindLong(2, Long.parseLong(text.toString()));
         collecting = false;
         try {
            linkStatement.bindLong(1, lastSectionId);
            linkStatement.bindLong(3, lastStopId);
            linkStatement.executeInsert();
         }
         catch (Exception e) {
            throw e;
         } 
      }
      else if (lName.equals("R1")) {
         collecting = false;
         sectionStatement.bindString(1, text.toString());
         // Column 9 is reset to -1 on every R1, so a section without R8 does not keep the previous
         // section's value; R8 must close after R1.
         sectionStatement.bindLong(9, -1);
      }
      else if (lName.equals("R2")) {
         collecting = false;
         sectionStatement.bindString(3, text.toString());
      }
      else if (lName.equals("R3")) {
         collecting = false;
         sectionStatement.bindString(4, text.toString());
      }
      else if (lName.equals("R4")) {
         collecting = false;
         sectionStatement.bindString(5, text.toString());
      }
      else if (lName.equals("R5")) {
         sectionStatement.bindString(6, text.toString());
         collecting = false;
      }
      else if (lName.equals("R7")) {
         sectionStatement.bindString(8, text.toString());
         collecting = false;
      }
      else if (lName.equals("R8")) {
         sectionStatement.bindLong(9, Long.parseLong(text.toString()));
         collecting = false;
      }
      else if (lName.equals("R6")) {
         // R6 writes the section, so R1 to R5, R7 and R8 must close before it to be part of the
         // row. Its new id becomes lastSectionId for the Seq links that follow.
         sectionStatement.bindString(7, text.toString());
         collecting = false;
         try {
            sectionStatement.bindString(2, routeId);
            lastSectionId = sectionStatement.executeInsert();
         }
         catch (Exception e) {
            throw e;
         } 
      }
      else if (lName.equals("M")) {
         currentMessage.content = text.toString();
         collecting = false;
      }
   }
}

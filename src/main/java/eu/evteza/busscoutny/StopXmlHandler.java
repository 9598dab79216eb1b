package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class StopXmlHandler extends DefaultHandler {
	/**
	 * Set only when a Q element closes; false after each startDocument until then.
	 */
	private boolean finished;
	private InfoMessage currentItem;
	private Departure currentRecord;
	private List records;
	private List infos;
	private List items;
	private boolean collecting;
	/**
	 * Shared by all text elements and emptied whenever one starts, so element text never carries
	 * over.
	 */
	private StringBuilder buffer = new StringBuilder(32);
	private String timestamp;
	private Time time = new HandlerTime(this);
	/**
	 * Read once here, so T timestamps are shown in the zone the Time had when the handler was
	 * built.
	 */
	private String defaultTimezone = time.timezone;

	protected final Time getTime() {
		return time;
	}

	protected final boolean isFinished() {
		return finished;
	}

	@Override
	public final void startDocument() {
		// The lists must be non-null and mutable; earlier results are lost.
		records.clear();
		infos.clear();
		items.clear();
		finished = false;
	}

	@Override
	public final void endDocument() {
	}

	@Override
	public final void startElement(String uri, String localName, String name, Attributes attributes) {
		// V children V1 to V8 and JS write into currentRecord, so they need an enclosing V.
		if (localName.equals("V")) {
			currentRecord = new Departure();
		}
		else if (localName.equals("T") || localName.equals("V1") || localName.equals("V2") || localName.equals("V3") || localName.equals("V4") || localName.equals("V5") || localName.equals("V6") || localName.equals("V7") || localName.equals("V8") || localName.equals("JS")) {
			collecting = true;
			buffer.setLength(0);
		}
		else if (localName.equals("I")) {
			infos.add(new LineStatus(attributes.getValue("L"), attributes.getValue("A"), attributes.getValue("B")));
		}
		else if (localName.equals("M")) {
			// The message is listed at once; its content is filled when M closes.
			currentItem = new InfoMessage(attributes.getValue("id"), attributes.getValue("type"), attributes.getValue("repeat"));
			items.add(currentItem);
			collecting = true;
			buffer.setLength(0);
		}
		else if (localName.equals("A")) {
			collecting = true;
			buffer.setLength(0);
		}
		else if (localName.equals("B")) {
			collecting = true;
			buffer.setLength(0);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if (localName.equals("V")) {
			records.add(currentRecord);
		}
		else if (localName.equals("T")) {
			// parse3339 reads the RFC 3339 text, then switchTimezone moves it into
			// defaultTimezone.
			timestamp = buffer.toString();
			time.parse3339(timestamp);
			time.switchTimezone(defaultTimezone);
			collecting = false;
		}
		else if (localName.equals("Q")) {
			finished = true;
		}
		else if (localName.equals("V1")) {
			currentRecord.service = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("V2")) {
			currentRecord.operator = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("V3")) {
			currentRecord.destination = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("V4")) {
			final Departure record = currentRecord;
			final String value = buffer.toString();
			// A fresh Time starts in the default zone, so its zone is read before parse3339 can
			// replace it.
			record.scheduledTime = new Time();
			// parse the RFC 3339 value, then convert it back to the local time zone
			final String timezone = record.scheduledTime.timezone;
			// If parsing throws, the exception is dropped and the record keeps this Time.
			try {
				record.scheduledTime.parse3339(value);
				record.scheduledTime.switchTimezone(timezone);
			}
			catch (Exception e) {
			}
			collecting = false;
		}
		else if (localName.equals("V5")) {
			final Departure record = currentRecord;
			final String value = buffer.toString();
			record.expectedTime = new Time();
			final String timezone = record.expectedTime.timezone;
			try {
				record.expectedTime.parse3339(value);
				record.expectedTime.switchTimezone(timezone);
			}
			catch (Exception e) {
			}
			collecting = false;
		}
		else if (localName.equals("V6")) {
			currentRecord.operatorCode = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("V7")) {
			currentRecord.platform = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("V8")) {
			currentRecord.statusText = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("JS")) {
			// Non-numeric text makes Integer.parseInt throw NumberFormatException out of
			// endElement.
			currentRecord.status = Integer.parseInt(buffer.toString());
			collecting = false;
		}
		else if (localName.equals("M")) {
			currentItem.content = buffer.toString();
			collecting = false;
		}
		else if (localName.equals("A")) {
			// A and B text goes to the AdManager singleton, not into any list.
			AdManager.getInstance().setAdType(buffer.toString());
			collecting = false;
		}
		else if (localName.equals("B")) {
			AdManager.getInstance().adUrl = buffer.toString();
			collecting = false;
		}
	}

	@Override
	public final void characters(char[] chars, int start, int length) {
		// SAX may deliver one element's text in several chunks, and appending joins them; text
		// outside collected elements is dropped.
		String bu = new String(chars, start, length);
		if (collecting) {
			buffer.append(bu);
		}
	}

	/**
	 * The lists are kept by reference, so results appear in the caller's lists.
	 */
	protected StopXmlHandler(List records, List infos, List items) {
		this.records = records;
		this.infos = infos;
		this.items = items;
	}
}

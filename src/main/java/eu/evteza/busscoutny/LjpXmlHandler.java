package eu.evteza.busscoutny;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LjpXmlHandler extends DefaultHandler {
    final TubeStatusViewerLJP viewer;
    private boolean inElement;
    private InfoMessage currentMessage;
    private StringBuilder textBuffer;

    public LjpXmlHandler(TubeStatusViewerLJP ljp) {
        textBuffer = null;
        viewer = ljp;
    }

    public final void startDocument() {
        // Every list is emptied first, so each parse replaces the previous statuses rather than
        // adding to them.
        ArrayList tubeLineStatusIndex[] = TubeStatusViewerLJP.lineStatuses;
        int count = tubeLineStatusIndex.length;
        for (int i = 0; i < count; i++) {
            ArrayList list = tubeLineStatusIndex[i];
            list.clear();
        }
    }

    public final void endDocument() {
    }

    public final void startElement(String uri, String localName, String name, Attributes attributes) {
        if (localName.equals("H")) {
            viewer.updateTimeString = attributes.getValue("T");
            // The T attribute is parsed as RFC 3339 and then converted to viewer.timezone.
            viewer.updateTime.parse3339(viewer.updateTimeString);
            viewer.updateTime.switchTimezone(viewer.timezone);
        } else if (localName.equals("I")) {
            // Entries whose L code has no list in lineStatusByLine are dropped without error.
            ArrayList lineStatusList = (ArrayList) TubeStatusViewerLJP.lineStatusByLine.get(attributes.getValue("L"));
            if (lineStatusList != null) {
                lineStatusList.add(new LineStatus(attributes.getValue("L"), attributes.getValue("A"), attributes.getValue("B")));
            }
        } else if (localName.equals("M")) {
            currentMessage = new InfoMessage(attributes.getValue("id"), attributes.getValue("type"),
                    attributes.getValue("repeat"));
            viewer.listeners.add(currentMessage);
            inElement = true;
            textBuffer = new StringBuilder();
        } else if (localName.equals("A")) {
            inElement = true;
            textBuffer = new StringBuilder();
        } else if (localName.equals("B")) {
            inElement = true;
            textBuffer = new StringBuilder();
        }
    }

    public final void endElement(String uri, String localName, String qName) {
        if (localName.equals("M")) {
            // The body is assigned only here because characters may deliver it in several chunks.
            currentMessage.content = textBuffer.toString();
            inElement = false;
        } else if (localName.equals("A")) {
            AdManager.getInstance().setAdType(textBuffer.toString());
            inElement = false;
        } else if (localName.equals("B")) {
            AdManager.getInstance().adUrl = textBuffer.toString();
            inElement = false;
        }
    }

    public final void characters(char chars[], int start, int length) {
        String data = new String(chars, start, length);
        if (inElement) {
            textBuffer.append(data);
        }
    }
}

/*
 * Reads a menu resource twice. First a pull-parser pass adds the ids of items flagged as actions
 * to the helper's shared hiddenItemIds. Then the wrapped inflater builds the real items into the
 * menu. The scan always finishes and closes its parser before the wrapped inflate runs.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.Menu;
import android.view.MenuInflater;

import org.xmlpull.v1.XmlPullParser;

/**
 * Menu inflater of the compat title bar: it notes the ids of the items that ask to be shown as
 * actions (ifRoom or always), so ActionBarCompat makes buttons of them, then inflates as usual.
 */
public final class ActionBarMenuInflater extends MenuInflater {
    /**
     * Attributes are looked up in this namespace only, so just android:id and android:showAsAction
     * are read.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final ActionBarCompat helper;
    private final Activity activity;
    private final MenuInflater wrapped;

    public ActionBarMenuInflater(ActionBarCompat helper, Activity activity, MenuInflater wrapped) {
        super(activity);
        this.helper = helper;
        this.activity = activity;
        this.wrapped = wrapped;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        XmlResourceParser parser = activity.getResources().getXml(menuRes);
        try {
            // Walks every event up to END_DOCUMENT and looks only at start tags named item, so
            // items nested inside groups are scanned too.
            for(int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if(type != XmlPullParser.START_TAG || !"item".equals(parser.getName()))
                    continue;
                // An item without android:id gives 0 and is skipped below, even when it asks to be
                // an action.
                int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
                // showAsAction flags: 1 = ifRoom, 2 = always.
                int showAsAction = parser.getAttributeIntValue(ANDROID_NS, "showAsAction", 0);
                // Mask 3 tests both flags, so ifRoom (1), always (2) or both (3) add the id, and 0
                // adds nothing.
                if(id != 0 && (showAsAction & 3) != 0)
                    helper.hiddenItemIds.add(id);
            }
        } catch(Exception e) {
            // Any parse or read failure is rethrown as InflateException, so the wrapped inflate is
            // never reached.
            throw new android.view.InflateException("Error inflating menu XML", e);
        } finally {
            parser.close();
        }
        wrapped.inflate(menuRes, menu);
    }
}

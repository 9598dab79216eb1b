package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Represents an informational message shown to the user.
 *
 */
public final class InfoMessage {

	/** Message identifier */
	String resourceValue;
	/** Content type specifies how to parse the message content; may be one of 'text', 'res', or 'uri' */
	String contentType;
	/** Message content; may be an URI, a text message, or something else depending on the content type */
	String content;
	/** Display mode; may be one of 'true', 'false' or 'user' */
	String displayMode;
	/** Columns used for inserting and retrieving messages from the database */
	private static final String[] columns = new String[] { "MESSAGE_ID", "REPEAT" };

	/**
	 * Content starts as null; "text" and "uri" messages need it set before show() is called.
	 */
	public InfoMessage(String resourceValue, String contentType, String displayMode) {
		this.resourceValue = resourceValue;
		this.contentType = contentType;
		content = null;
		this.displayMode = displayMode;
	}

	/**
	 * Checks whether the message should be shown to the user.
	 *
	 * @param context Context associated with the message.
	 */
	final boolean shouldShow(Context context) {
		boolean result = true;
		// Initialises the database with the application context before the static calls below use
		// it.
		StopDatabase.getInstance(context.getApplicationContext());
		// Display mode 'true' always shows the message
		if (!displayMode.equals("true")) {
			try {
				// Retrieve stored state for the message
				Cursor cursor = StopDatabase.getMessageCursor(columns, resourceValue);
				if (cursor.moveToFirst()) {
					// Column 1 is REPEAT; zero means the user chose never to show it again. Mode
					// 'false' hides the message on every check after the first.
					if (cursor.getInt(1) == 0 || displayMode.equals("false")) {
						result = false;
					}
				}
				else {
					// First time encountered; record it and show the message
					StopDatabase.insertMessage(resourceValue, displayMode.equals("false") ? false : true);
				}
				cursor.close();
			}
			catch (Exception e) {
				// Any database failure leaves result true, so the message is still shown.
				Log.d("TMUMessage", String.valueOf(e.getMessage()));
			}
		}
		return result;
	}

	/**
	 * Shows the message to the user.
	 *
	 * @param context Context associated with the message.
	 */	
	final void show(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle("Message").setCancelable(true);
		if (contentType.equals("text")) {
			alert.setMessage(content);
		}
		else if (contentType.equals("res")) {
			// Resource messages display resourceValue itself as the text.
			alert.setMessage(resourceValue);
		}
		else if (contentType.equals("uri")) {
			// Show URI contents within a web view
			WebView view = new WebView(context);
			view.loadUrl(content);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			alert.setView(view);
		}
		// Add listener buttons
		alert.setPositiveButton("OK", new DismissClickListener(this));
		// Only 'user' mode gets the opt-out button.
		if (displayMode.equals("user")) {
			alert.setNegativeButton("Never show again", new NeverShowClickListener(this, context));
		}
		// Show the alert dialog
		alert.show();
	}
}

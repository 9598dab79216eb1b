/*
 * Handles the feedback dialog's buttons. Submit sends the report through the dialog, shows a toast
 * with the outcome, and can also open an email app with the same details before dismissing. Any
 * other button cancels.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class ReportSubmitListener implements View.OnClickListener
{
	final FeedbackDialog		dialog;
	final Context				context;
    
    ReportSubmitListener( final FeedbackDialog dialog, final Context context )
    {
    	this.dialog  = dialog;
    	this.context = context;
    }
    
    public final void onClick( final View v )
    {
        if ( v.getId() == R.id.submitButton )
        {
        	final boolean	success;
            success = dialog.sendFeedback( dialog.reportTypeSpinner.getLastVisiblePosition(), dialog.stopName, dialog.serviceEdit.getText().toString(), dialog.detailEdit.getText().toString() );
            // A false return from sendFeedback is shown as the no-internet message.
            Toast.makeText(context, (success ? R.string.message_report_logged : R.string.message_no_internet), Toast.LENGTH_SHORT).show();
            if (  dialog.emailCheckBox.isChecked() )
            {
            	// If no activity can handle the email intent, the error is swallowed and the
            	// dialog is still dismissed.
            	try
            	{
            		final Intent		emailIntent;
            		final StringBuilder bodyText;
                        	
            		emailIntent	= new Intent(Intent.ACTION_SEND);
            		emailIntent.setType("plain/text");
            		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@feedback.example"});
            		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.text_feedback_subject));
            		        		
					bodyText = new StringBuilder();
					// The name is added in parentheses only when non-empty, and the code only when
					// non-null. For example, name "Main St" with code "123" gives "Stop: (Main St)
					// 123".
					if ( dialog.stopName != null && dialog.stopName.length() > 0 )
						bodyText.append("Stop: (").append(dialog.stopName).append(") ");
					if ( dialog.stopCode != null )
						bodyText.append(dialog.stopCode);
					bodyText.append("\n");
					bodyText.append("Service: ").append(dialog.serviceEdit.getText()).append("\n");
					bodyText.append("Details: ").append(dialog.detailEdit.getText()).append("\n");
					emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText.toString());
            		context.startActivity(emailIntent);
            	}
            	catch ( final Exception e )
            	{
            	}
            }
            dialog.dismiss();
        }
        else
        	dialog.cancel();
    }
}

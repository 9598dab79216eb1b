/*
 * Feedback form dialog for a stop or code. One ReportSubmitListener serves both buttons.
 * sendFeedback posts signed parameters to logFeedback.php and reports success only for an HTTP 200
 * reply.
 */
package eu.evteza.busscoutny;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Time;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class FeedbackDialog extends Dialog {

    String stopName;
    String stopCode;
    EditText serviceEdit;
    EditText detailEdit;
    CheckBox emailCheckBox;
    Spinner reportTypeSpinner;
    public final String tag = "FeedbackActivity";

    public FeedbackDialog(Context context, String stopName, String stopCode) {
    	super(context);
        this.stopName = stopName;
        this.stopCode = stopCode;
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.feedback_layout);
        // A non-empty stop name adds "(stop)" to the title. A null or empty name uses the plain
        // form.
        if(stopName != null && stopName.length()>0)
        	this.setTitle("Report : "+stopCode+" (stop)");
        else
        	this.setTitle("Report :"+stopCode);
        
        serviceEdit = (EditText)findViewById(R.id.service);
        detailEdit = (EditText)findViewById(R.id.detail);
        emailCheckBox = (CheckBox)findViewById(R.id.repeatAsEmail);
        reportTypeSpinner = (Spinner)findViewById(R.id.reportType);

        // The same listener gets both clicks, so it has to tell submit and cancel apart by the
        // view it receives.
        ReportSubmitListener rcl = new ReportSubmitListener(this,context);
        Button submitBtn = (Button) findViewById(R.id.submitButton);
        submitBtn.setOnClickListener(rcl);
        Button cancelBtn = (Button) findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(rcl);
        
    }
    
    /**
     * Does blocking network I/O, so callers need to run it off the UI thread. Any exception or a
     * status other than 200 returns false.
     */
    protected final boolean sendFeedback(int reportType, String serviceText, String detailText, String sendBack) {
    	boolean fbksuc=false;
    	String reportTypeStr = Integer.toString(reportType);
		try {
			Time aTime = new Time();
			aTime.setToNow();
            ArrayList sigParams = new ArrayList();
    		// Values are signed in this fixed order: current time in RFC 3339, the literal
    		// "android_id", report type, service text, then detail and send-back. Detail and
    		// send-back become "-" when null; service text is passed as given.
    		StopDatabase.addSignedParams(getContext().getString(R.string.authtag_a),new String[]{
                aTime.format3339(false), 
                "android_id",
                reportTypeStr == null ? "-" : reportTypeStr,
                serviceText, 
                detailText == null ? "-" : detailText, 
                sendBack == null ? "-" : sendBack
                }, sigParams);
	    	HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(getContext().getString(R.string.http_base)+"logFeedback.php");
	        httppost.setEntity(new UrlEncodedFormEntity(sigParams));
	    	HttpResponse response = httpclient.execute(httppost);
	    	if(response.getStatusLine().getStatusCode() == 200)
	    		fbksuc=true;
		} catch (Exception ex) { ; }
		return fbksuc;
    }
}

package eu.evteza.busscoutny;

/**
 * Receives a resolved address and writes it into the origin or the destination that is being
 * searched.
 */
final class AddressSearchCallback implements AddressCallback
{
	final JourneyPlanViewer activity;
	final String key;
	final String label;

	AddressSearchCallback(JourneyPlanViewer parent, String key, String label)
	{
		this.activity = parent;
		this.key = key;
		this.label = label;
	}

	public final void onAddressResolved(boolean problem, String currentAddressStr, String addressKey)
	{
		try
		{
			this.activity.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
		}
		catch (Exception localException) {}
		if (!this.activity.isFinishing())
		{
			// When problem is false, the stop descriptions for key are updated with the address and
			// label. Database errors are ignored.
			if (!problem)
			{
				try
				{
					StopDatabase.getInstance(this.activity.getApplicationContext());
					StopDatabase.updateStopDescriptionsByAtco(this.key, currentAddressStr, this.label);
				}
				catch (Exception e) {}
			}
			else if ((!this.activity.fromSelected) || (!this.activity.toSelected))
			{
				// With problem set and not both ends being searched, the unknown-address text is used
				// and the connection dialog is shown.
				currentAddressStr = this.activity.getResources().getString(R.string.text_unknown_address);
				this.activity.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
			}
			if (currentAddressStr != null)
			{
				// The origin is updated when searchingOrigin is set, otherwise the destination. A
				// null address changes nothing.
				if ((this.activity.fromSelected) && (this.activity.fromPoint != null))
				{
					this.activity.fromPoint.title = currentAddressStr;
					this.activity.updateFromButton(false);
				}
				else if (this.activity.toPoint != null)
				{
					this.activity.toPoint.title = currentAddressStr;
					this.activity.updateToButton(false);
				}
			}
		}
	}
}

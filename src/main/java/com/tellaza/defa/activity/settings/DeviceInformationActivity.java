/*
 * Shows a read-only list of information about the current unit and, for finder-capable PB1 units,
 * lets the user refresh it. The list rows are built by an inner adapter from the unit's UnitInfo:
 * a subscription header and number, a serial number or CCID depending on the application type, and
 * PB1 finder rows for GSM signal and GPS accuracy. A refresh menu item, shown only when PB1
 * tracking is enabled, runs a task that re-reads the unit's attributes and then rebuilds the list.
 * Home and back both return to settings.
 */
package com.tellaza.defa.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.services.IPB1Service;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.Unit;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.adapter.BasicNameValueAdapter;
import com.tellaza.defa.pb1.task.ReadCommonAttributesTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class DeviceInformationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        getSupportActionBar().setTitle(R.string.information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If building the list fails, the list stays empty and a short notice is shown.
        try {
            setNewAdapter();
        } catch (Exception e) {
            Dialog.displayToast(DeviceInformationActivity.this, getString(R.string.unavailable));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common_device_information, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	// The refresh item starts hidden. It becomes visible only for a PB1 unit whose finder
    	// functionality and tracking are both enabled.
    	MenuItem refresh = menu.findItem(R.id.refresh);
    	
    	if (refresh != null) {
	    	refresh.setVisible(false);
	    	
	        try {
	            Unit unit = getUnit();
	            
	        	ApplicationType applicationType = unit.getUnitService().getUnitInfo().getApplicationType();
	        	if (applicationType.equals(ApplicationType.DEFA_PB1)) { 
	        		IPB1Service pb1Service = ((PB1Unit)unit).getPB1Service();
	        		
	        		if (pb1Service.isFinderFunctionalityEnabled()) {
	        			// Any exception in these lookups, including unboxing a null tracking flag,
	        			// is swallowed and leaves refresh hidden.
	        			if (pb1Service.getTrackingEnabled()) {
	        				refresh.setVisible(true);
	        			}
	        		}
	        	}
	        } catch (Exception ignored) {
	        }
	    	
	        return super.onPrepareOptionsMenu(menu);
    	} else {
    		return super.onPrepareOptionsMenu(menu);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {		
		// Home and refresh are consumed here, and other items go to the base class.
		switch (item.getItemId()) {
			case android.R.id.home:
				backToSettings();
				return true;
			case R.id.refresh:
				onRefreshButtonClick();
	            return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		backToSettings();	
	}
	
	/**
	 * Rebuilds the list from the unit's current UnitInfo. It is called on create and after a
	 * successful refresh, so refreshed values appear.
	 */
	public final void setNewAdapter() {
		ListView list = (ListView) findViewById(R.id.list);
        DeviceInformationAdapter adapter = new DeviceInformationAdapter(this, getUnit().getUnitService().getUnitInfo());
        list.setAdapter(adapter);
	}
	

	public void onRefreshButtonClick() {
        // Refresh is only visible for PB1 units, which is why the unit is cast to PB1Unit. On
        // success the unit is marked online and the list rebuilt, on failure it is marked offline
        // and the message shown, and the progress dialog is hidden on completion either way.
        new ReadCommonAttributesTask(getApp(), (PB1Unit) getUnit(), new TaskCallback() {
            @Override
            public void onTaskStart() {
                Dialog.showProgressDialog(DeviceInformationActivity.this, getString(R.string.loading), null);
            }

            @Override
            public void onTaskSuccess(Object result) {
                unitOnline();
                setNewAdapter();
            }

            @Override
            public void onTaskFail(String errorMessage) {
                unitOffline();
                Dialog.displayToast(DeviceInformationActivity.this, errorMessage);
            }

            @Override
            public void onTaskComplete() {
                Dialog.hideProgressDialog();
            }

            @Override
            public void onAuthenticationFailed() {
                authenticationFailure();
            }
        }).execute();

    }
	
	/**
	 * Rows whose name is "listview_header_item" act as section headers, and all other rows are
	 * label/value pairs.
	 */
	public class DeviceInformationAdapter extends BasicNameValueAdapter {
		public DeviceInformationAdapter(Context context, UnitInfo unitInfo) {
			super(context);
			
			this.clear();

            add(new BasicNameValuePair("listview_header_item", getString(R.string.subscription)));

            // The subscription row is always added, whatever the application type.
            add(new BasicNameValuePair(this.getContext().getString(R.string.subscription_number), formatSubscriptionNumber(unitInfo.getSubscriptionNumber())));
            
            if (unitInfo.getApplicationType().equals(ApplicationType.DefaLinkSwitchy)) {
                add(new BasicNameValuePair(this.getContext().getString(R.string.serial_number), formatSerialNumber(unitInfo.getSerialNumber())));
            }

            if (unitInfo.getApplicationType().equals(ApplicationType.DefaLinkSmartBase)) {
                add(new BasicNameValuePair(this.getContext().getString(R.string.ccid), unitInfo.getCcid()));
            }

            if (unitInfo.getApplicationType().equals(ApplicationType.DEFA_PB1)) {
                PB1Unit pb1Unit = (PB1Unit) getUnit();

                // The finder section is added only for a PB1 unit with finder functionality
                // enabled.
                if (pb1Unit != null && pb1Unit.getPB1Service().isFinderFunctionalityEnabled()) {
                    this.add(new BasicNameValuePair("listview_header_item", getString(R.string.finder_feature_name)));

                    Boolean trackingEnabled = pb1Unit.getPB1Service().getTrackingEnabled();

                    String gpsAccuracy;
                    // With tracking off the value reads as deactivated. With tracking on it stays
                    // unavailable unless the fix is valid, and any exception keeps that value. For
                    // example, an accuracy of 15 gives "15 m".
                    if (trackingEnabled != null && trackingEnabled) {
                        gpsAccuracy = this.getContext().getString(R.string.unavailable);

                        try {
                            if (pb1Unit.getPB1Service().getGpsFix().isFixValid()) {
                                gpsAccuracy = Integer.toString(pb1Unit.getPB1Service().getGpsFix().getAccuracy()) + " m";
                            }
                        } catch (Exception ex) {}
                    } else {
                        gpsAccuracy = this.getContext().getString(R.string.deactivated);
                    }

                    // Shows unavailable unless a non-null strength is read without an exception.
                    // For example, 72 gives "72 %".
                    String gsmSignalStrength = this.getContext().getString(R.string.unavailable);
                    try {
                        Integer rssi = pb1Unit.getPB1Service().getGsmSignalStrength();
                        if (rssi != null) {
                            gsmSignalStrength = Integer.toString(rssi) + " %";
                        }
                    } catch (Exception e) {
                    }

                    this.add(new BasicNameValuePair(this.getContext().getString(R.string.gsm_signal_strength), gsmSignalStrength));
                    this.add(new BasicNameValuePair(this.getContext().getString(R.string.gps_accuracy), gpsAccuracy));
                }
            }
		}
	}

    /**
     * Pads to six digits, so 1234 gives "001234". A null number gives "-".
     */
    public final String formatSubscriptionNumber(Integer subscriptionNumber){
        return subscriptionNumber != null ? String.format("%06d", subscriptionNumber) : "-";
    }
    
    /**
     * The serial is trimmed, cut to 22 characters and left-padded with zeros to 22, then split
     * 4-4-8-2-2-2. For example, "123" becomes "0000 0000 00000000 01 23" with a "00" group before
     * the "01". If any character is not a digit, find() matches nothing and group() throws
     * IllegalStateException, which during onCreate ends in the unavailable notice. A null serial
     * gives "-".
     */
    public final String formatSerialNumber(String serialNumber) 
	{
        String serial = "-";
        Matcher result;

        if (serialNumber != null) {
            serial = serialNumber.trim();
            if (serial.length() > 22) {
                serial = serial.substring(0, 22);
            }

            while (serial.length() < 22) {
                serial = "0" + serial;
            }

            result = Pattern.compile("(\\d{4})(\\d{4})(\\d{8})(\\d{2})(\\d{2})(\\d{2})").matcher(serial);
            result.find();
            serial = result.group(1) + " " + result.group(2) + " " + result.group(3) + " " + result.group(4) + " " + result.group(5) + " " + result.group(6);
        }

        return serial.trim();    	
	}
}

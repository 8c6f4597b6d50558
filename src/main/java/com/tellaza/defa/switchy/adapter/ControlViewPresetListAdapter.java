/*
 * Shows a zone's saving and comfort presets as two rows with day and, where night mode is on,
 * night values, and lets the user edit them. Thermostat zones show setpoints in degrees and
 * regulator zones show levels in percent. A tap on the saving row opens the slider straight away.
 * A tap on the comfort row first offers a day or night choice. The chosen slider value is written
 * to the Switchy service in a GenericTask, and the task's completion calls notifyDataSetChanged.
 * That call reloads the zone and night-mode flag from the fragment before redrawing.
 */
package com.tellaza.defa.switchy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.services.ISwitchyService;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyActivity;
import com.tellaza.defa.switchy.activity.ZoneControlActivity;
import com.tellaza.defa.switchy.task.GenericTask;
import com.tellaza.defa.switchy.ui.zonecontrol.SliderDialogFragment;
import com.tellaza.defa.switchy.ui.zonecontrol.ZoneControlPresetsFragment;
import com.tellaza.defa.task.TaskResponse;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The backing list stays empty; the row count comes only from getCount, and getView never calls
 * getItem.
 */
public class ControlViewPresetListAdapter extends ArrayAdapter {

    public class ViewHolder {
        public TextView title;

        public ImageView dayIcon;
        public TextView dayValue;

        public ImageView nightIcon;
        public TextView nightValue;
    }
    
    /**
     * The fragment supplies the zone, the activity whose unit gives service access, and the
     * activity whose FragmentManager shows the slider.
     */
    public ZoneControlPresetsFragment fragment;
    public Zone zone;
    /**
     * Held in boxed form as returned by the service and unboxed when row visibility is set.
     */
    public Boolean nightModeEnabled;

    public ControlViewPresetListAdapter(Context context, ZoneControlPresetsFragment fragment) {
        super(context, 0);

        this.fragment = fragment;
        this.zone = fragment.getZone();
        // A snapshot taken once here; notifyDataSetChanged refreshes it together with zone.
        this.nightModeEnabled = fragment.activity.getUnit().getSwitchyService().getNightModeEnabled();
    }

    @Override
    public int getCount() {
        // Fixed at two rows whatever the adapter's list holds.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if(view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.control_view_preset_list_row, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            
            holder.dayIcon = (ImageView) view.findViewById(R.id.day_icon);
            holder.dayValue = (TextView) view.findViewById(R.id.day_value);

            holder.nightIcon = (ImageView) view.findViewById(R.id.night_icon);
            holder.nightValue = (TextView) view.findViewById(R.id.night_value);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row 0 is the saving preset, row 1 the comfort preset
        final boolean isHighState = position != 0;

        try {

            if(isHighState) {
            	// Only the comfort row has separate day and night values, so its icons and night
            	// value appear only with night mode on; the saving row always hides them, and the
            	// day value stays visible in both rows.
            	holder.dayIcon.setVisibility(nightModeEnabled ? View.VISIBLE : View.GONE);
                holder.nightIcon.setVisibility(nightModeEnabled ? View.VISIBLE : View.GONE);
                holder.nightValue.setVisibility(nightModeEnabled ? View.VISIBLE : View.GONE);
            }

            else {
            	holder.dayIcon.setVisibility(View.GONE);
                holder.nightIcon.setVisibility(View.GONE);
                holder.nightValue.setVisibility(View.GONE);
            }

            // Only thermostat and regulator modes fill in the title and values; any other mode
            // leaves them as the view had them.
            if(zone.getMode().equals(SwitchyZoneMode.THERMOSTAT_MODE)) {
                holder.title.setText(isHighState ? getContext().getString(R.string.comfort) : getContext().getString(R.string.saving));

                String dayValue = "?";
                String nightValue = "?";

                if(isHighState) {
                    // For example an occupied setpoint of 21 shows as 21 followed by the degree
                    // symbol.
                    dayValue = zone.getThermostatOccupiedSetpoint().toString();
                    nightValue = zone.getThermostatNightSetpoint().toString();
                }

                else {
                    dayValue = zone.getThermostatUnoccupiedSetpoint().toString();
                    // The saving row has no night value; this text goes into a view that is hidden
                    // for that row.
                    nightValue = "?";
                }

                holder.dayValue.setText(dayValue + getContext().getString(R.string.symbol_degree));
                holder.nightValue.setText(nightValue + getContext().getString(R.string.symbol_degree));
            }

            else if(zone.getMode().equals(SwitchyZoneMode.REGULATOR_MODE)) {
                holder.title.setText(isHighState ? getContext().getString(R.string.high) : getContext().getString(R.string.low));

                String dayValue = "?";
                String nightValue = "?";

                if(isHighState) {
                    dayValue = zone.getRegulatorOccupiedLevel().toString();
                    nightValue = zone.getRegulatorNightLevel().toString();
                }

                else {
                    dayValue = zone.getRegulatorUnoccupiedLevel().toString();
                    nightValue = "?";
                }

                holder.dayValue.setText(dayValue + getContext().getString(R.string.symbol_percent));
                holder.nightValue.setText(nightValue + getContext().getString(R.string.symbol_percent));
            }
        } catch(Exception ex) {
            // Any exception while reading the zone, such as a null mode or setpoint, ends here;
            // the title and visibility already set stay, and both values fall back to a question
            // mark.
            Dialog.displayToast(getContext(), "Failed to load data values, try again");

            holder.dayValue.setText("?");
            holder.nightValue.setText("?");
        }

        // A new listener is set on every bind so it captures this row's isHighState.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(isHighState) {
			        final List<CharSequence> elems = new ArrayList<CharSequence>();

			        // Every mode other than thermostat gets the level labels here.
			        if(zone.getMode() == SwitchyZoneMode.THERMOSTAT_MODE) {
			            elems.add(getContext().getString(R.string.comfort_temperature_day));
			            elems.add(getContext().getString(R.string.comfort_temperature_night));
			        }

			        else {
                        elems.add(getContext().getString(R.string.comfort_level_day));
                        elems.add(getContext().getString(R.string.comfort_level_night));
			        }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // Item index 0 is the day option and index 1 the night option, matching the
                    // order in elems.
                    builder.setItems(elems.toArray(new CharSequence[elems.size()]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which 0 maps to COMFORT_DAY, any other index to COMFORT_NIGHT.
                            SetpointType type = SetpointType.COMFORT_DAY;

                            if(which != 0)
                                type = SetpointType.COMFORT_NIGHT;

                            displaySetpointDialog(type);
                        }

                    });

                    AlertDialog alert = builder.create();
                    alert.show();
			    }

			    else
                    displaySetpointDialog(SetpointType.SAVING);
			}
			
		});

        return view;
    }

    /**
     * Works out the dialog title, unit, current value and allowed range from the setpoint type and
     * zone mode, then opens a slider. The picked value is written in a background GenericTask, and
     * the adapter refreshes when that task completes.
     */
    private void displaySetpointDialog(final SetpointType type) {
        // Assumes the fragment's hosting activity is a SwitchyActivity.
        final ISwitchyService switchyService = ((SwitchyActivity)fragment.getActivity()).getUnit().getSwitchyService();
        String title = "Hello.";

        // Starting values; each known type below replaces currSetpoint, and both branches set the
        // range again.
        int currSetpoint = 20;
        int minSetpoint = -20;
        int maxSetpoint = 40;

        String unitText = getContext().getString(R.string.symbol_degree);
        
        if(this.zone.getMode() == SwitchyZoneMode.THERMOSTAT_MODE) {
            if(type == SetpointType.SAVING) {
                title = getContext().getString(R.string.saving_temperature);
                currSetpoint = this.zone.getThermostatUnoccupiedSetpoint();
            }

            else if(type == SetpointType.COMFORT_DAY) {
                // With night mode off there is a single comfort value, so the plain comfort label
                // is used instead of the day one.
                title = getContext().getString(switchyService.getNightModeEnabled() ? R.string.comfort_temperature_day : R.string.comfort_temperature);
                currSetpoint = this.zone.getThermostatOccupiedSetpoint();
            }

            else if(type == SetpointType.COMFORT_NIGHT) {
                title = getContext().getString(R.string.comfort_temperature_night);
                currSetpoint = this.zone.getThermostatNightSetpoint();
            }

            // Thermostat setpoints range from -20 to 40 degrees.
            minSetpoint = -20;
            maxSetpoint = 40;
        }

        else {
            // Every non-thermostat mode is handled as a regulator here: percent unit, level values
            // and a range of 5 to 95.
            unitText = getContext().getString(R.string.symbol_percent);
            
            if(type == SetpointType.SAVING) {
                title = getContext().getString(R.string.saving_level);
                currSetpoint = this.zone.getRegulatorUnoccupiedLevel();
            }

            else if(type == SetpointType.COMFORT_DAY) {
                title = getContext().getString(switchyService.getNightModeEnabled() ? R.string.comfort_level_day : R.string.comfort_level);
                currSetpoint = this.zone.getRegulatorOccupiedLevel();
            }

            else if(type == SetpointType.COMFORT_NIGHT) {
                title = getContext().getString(R.string.comfort_level_night);
                currSetpoint = this.zone.getRegulatorNightLevel();
            }

            minSetpoint = 5;
            maxSetpoint = 95;
        }

        final GenericTask.ResponseCallback callback = new GenericTask.ResponseCallback() {
            
            @Override
            public void onTaskStart() {
                Dialog.showProgressDialog(fragment.getActivity(), getContext().getString(R.string.loading), null);
            }
            
            // Nothing is needed on success; the refresh happens in onTaskComplete.
            @Override
            public void onTaskSuccess() {
                
            }
            
            @Override
            public void onTaskFail(String errorMessage) {
                Dialog.displayToast(fragment.getActivity(), errorMessage);
            }
            
            @Override
            public void onTaskComplete() {
                // The refresh goes through the overridden notifyDataSetChanged, so the rows show
                // the zone as reloaded from the fragment.
                Dialog.hideProgressDialog();
                notifyDataSetChanged();
            }
            
            @Override
            public void onAuthenticationFailed() {
                ((ZoneControlActivity)fragment.getActivity()).authenticationFailure();
            }
            
        };

        SliderDialogFragment.SliderDialogCallback sliderDialogCallback = new SliderDialogFragment.SliderDialogCallback() {

            @Override
            public void onSelectedValue(final int value) {
                // The write runs inside the task's operation; mode and type are checked when it
                // runs to pick the service method.
                GenericTask task = new GenericTask(new GenericTask.OperationCallback() {

                    @Override
                    public TaskResponse run(TaskResponse response) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {
                        // A zone in neither mode gets no write, and the response still returns
                        // unchanged.
                        if(zone.getMode() == SwitchyZoneMode.THERMOSTAT_MODE) {
                            if(type == SetpointType.SAVING)
                                switchyService.writeThermostatUnoccupiedSetpoint(zone.getZoneId(), value);

                            else if(type == SetpointType.COMFORT_DAY)
                                switchyService.writeThermostatOccupiedSetpoint(zone.getZoneId(), value);

                            else if(type == SetpointType.COMFORT_NIGHT)
                                switchyService.writeThermostatNightSetpoint(zone.getZoneId(), value);
                        }

                        else if(zone.getMode() == SwitchyZoneMode.REGULATOR_MODE) {
                            if(type == SetpointType.SAVING)
                                switchyService.writeRegulatorUnoccupiedLevel(zone.getZoneId(), value);

                            else if(type == SetpointType.COMFORT_DAY)
                                switchyService.writeRegulatorOccupiedLevel(zone.getZoneId(), value);

                            else if(type == SetpointType.COMFORT_NIGHT)
                                switchyService.writeRegulatorNightLevel(zone.getZoneId(), value);
                        }

                        return response;
                    }

                }, callback);

                task.execute(new Void[0]);
            }
        };

        // For example a regulator zone with a saving level of 30 opens the slider at 30 within 5
        // to 95 percent.
        SliderDialogFragment sliderDialogFragment = new SliderDialogFragment(title, unitText, currSetpoint, minSetpoint, maxSetpoint, sliderDialogCallback);
        sliderDialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "SETPOINT_DIALOG_FRAGMENT");
    }

    @Override
    public void notifyDataSetChanged() {
        // Zone and night mode are read again before the redraw so both getView and the next dialog
        // use current values; the fragment is then asked to invalidate its preset list after the
        // base redraw.
        this.zone = fragment.getZone();
        this.nightModeEnabled = fragment.activity.getUnit().getSwitchyService().getNightModeEnabled();

        super.notifyDataSetChanged();

        fragment.invalidatePresetList();
    }

    /**
     * The three editable values: saving has one value, and comfort is split into day and night.
     */
    public enum SetpointType {
        SAVING,
        COMFORT_DAY,
        COMFORT_NIGHT
    }

}

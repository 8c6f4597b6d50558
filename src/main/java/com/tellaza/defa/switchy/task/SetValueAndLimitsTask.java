/*
 * Writes a zone's current value and its temperature alarm limits to the current SwitchyUnit. The
 * zone's mode decides how the current value is written. The low and high limits are clamped to the
 * range -20 to 40 before writing, and a limit's alarm is turned off when the requested value fell
 * outside that range. Library failures become messages: client errors also set a communication
 * flag, and invalid arguments map to a prompt for a valid alert value.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.services.ISwitchyService;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetValueAndLimitsTask extends Task {

    public static final String TAG = SetValueAndLimitsTask.class.getSimpleName();

    public Zone zone;
    public Integer current;
    public Integer low;
    public Integer high;

    public SetValueAndLimitsTask(DEFALinkApplication app, Zone zone, Integer current, Integer low, Integer high, TaskCallback<Void> callback) {
        super(app, callback);
        String logMessage = "Writing to API: current: " + current + " low: " + low + " high: " + high;
        this.zone = zone;
        this.current = current;
        this.low = low;
        this.high = high;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse response = new TaskResponse();

        try {
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            SwitchyZone zoneId = zone.getZoneId();
            ISwitchyService switchyService = unit.getSwitchyService();
            // Thermostat mode writes current as a setpoint and regulator mode writes it as a
            // level; a null current skips the write.
            switch (zone.getMode()) {
                case THERMOSTAT_MODE:
                    if (current != null) {
                        switchyService.writeThermostatCurrentSetpoint(zoneId, current);
                    }
                    break;
                case REGULATOR_MODE:
                    if (current != null) {
                        switchyService.writeRegulatorCurrentLevel(zoneId, current);
                    }
                    break;
                default:
                    // Other modes have no value to set; only the alarm limits below may be written.
                    if (current != null) {
                        // The method returns here, before any limit is written.
                        response.errorMessage = app.getString(R.string.unknown_error);
                        return response;
                    }
                    break;

            }

            // Limits are written only as a pair; if either is null, neither is sent. The clamped
            // levels go out first, then the enable flags, which are computed from the unclamped
            // input.
            if (low != null && high != null) {
                // Example: low -25 and high 30 write levels -20 and 30, then enable only the high
                // alarm. Low 5 and high 45 write 5 and 40, with only the low alarm enabled.
                switchyService.writeTemperatureAlarmLevels(zoneId, Math.max(low, -20), Math.min(high, 40));
                switchyService.writeTemperatureAlarmEnabled(zoneId, low >= -20, high <= 40);
            }

            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (SwitchyServiceException e) {
            response.errorMessage = e.getMessage();
        } catch (HttpStatusException e) {
            response.errorMessage = e.getMessage();
        } catch (ClientException e) {
            response.errorMessage = e.getMessage();
            // Only client errors set this flag; the HttpStatusException catch above does not.
            response.communicationError = true;
        } catch (IllegalArgumentException e) {
            response.errorMessage = app.getString(R.string.choose_valid_temperature_alert_value);
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}

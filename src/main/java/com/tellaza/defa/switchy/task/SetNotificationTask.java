/*
 * Turns one notification type and an on/off flag into the matching write on the application's
 * current unit, choosing the service by the unit's runtime type. Each write returns a ZbStatus,
 * and anything but SUCCESS is reported as a failure carrying the status name. A type that a unit
 * has no write for throws a service exception, which ends up as the error message. An expired
 * session clears the authentication flag instead.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.services.IPB1Service;
import com.zalsavo.link.services.ISwitchyService;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.SwitchyUnit;
import com.zalsavo.link.unit.Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetNotificationTask extends Task {

    /**
     * UNKNOWN has no case in either switch, so on both unit types it lands in the default branch
     * and throws.
     */
    public enum NotificationType { UNKNOWN, MAINS_ALARM, TEMPERATURE_ALARM, BATTERY_ALARM, GPAI_ALARM }

    public NotificationType notificationType;
    public boolean notificationSetting;

    public SetNotificationTask(DEFALinkApplication app, NotificationType notificationType, boolean notificationSetting, TaskCallback<Void> callback) {
        super(app, callback);
        this.notificationType = notificationType;
        this.notificationSetting = notificationSetting;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse response = new TaskResponse();

        try {
            // Starts as FAILURE, so a unit that is neither a SwitchyUnit nor a PB1Unit skips both
            // branches and is reported as "Status is not SUCCESS but FAILURE".
            ZbStatus status = ZbStatus.FAILURE;

            Unit unit = app.getUnit();
            if (unit instanceof SwitchyUnit) {
                ISwitchyService switchyService = ((SwitchyUnit) unit).getSwitchyService();
                switch (notificationType) {
                    case MAINS_ALARM:
                        status = switchyService.writeMainsAlarmEnabled(notificationSetting);
                        break;
                    case BATTERY_ALARM:
                        status = switchyService.writeBatteryAlarmEnabled(notificationSetting);
                        break;
                    case TEMPERATURE_ALARM:
                        status = switchyService.writeTemperatureAlarmEnabled(notificationSetting);
                        break;
                    case GPAI_ALARM:
                        status = switchyService.writeGPAIEnabled(notificationSetting);
                        break;
                    default:
                        throw new SwitchyServiceException("Unknown notification type sent");
                }
            }  else if (unit instanceof PB1Unit) {
                IPB1Service pb1Service = ((PB1Unit) unit).getPB1Service();
                // The PB1 switch has no TEMPERATURE_ALARM case, so that type falls to the default
                // and throws; MAINS_ALARM is mapped to the timer-activation-error alert here.
                switch (notificationType) {
                    case BATTERY_ALARM:
                        status = pb1Service.writeBatteryAlertEnabled(notificationSetting);
                        break;
                    case MAINS_ALARM:
                        status = pb1Service.writeTimerActivationErrorAlertEnabled(notificationSetting);
                        break;
                    case GPAI_ALARM:
                        status = pb1Service.writeGPAIEnabled(notificationSetting);
                        break;
                    default:
                        throw new PB1ServiceException("Unknown notification type sent");
                }
            }

            // A null status from a service call also fails this test, giving "Status is not
            // SUCCESS but null".
            if (status != ZbStatus.SUCCESS) {
                response.success = false;
                response.errorMessage = "Status is not SUCCESS but " + status;
            } else {
                response.success = true;
            }
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (SwitchyServiceException e) {
            response.errorMessage = e.getMessage();
        } catch (HttpStatusException e) {
            response.errorMessage = e.getMessage();
        } catch (ClientException e) {
            response.errorMessage = e.getMessage();
        } catch (PB1ServiceException e) {
            response.errorMessage = e.getMessage();
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}

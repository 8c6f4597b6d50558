/*
 * Activates a chosen unit. It builds the unit for its application type with the client captured at
 * construction, reads its data, and checks the firmware version against the app's support rule;
 * only when the check passes does it install the unit on the app and save the session. Every
 * exception is logged to Crashlytics before being mapped to a message or an authentication
 * failure, and the result reaches the caller through the Task callbacks.
 */
package com.tellaza.defa.task;

import com.crashlytics.android.Crashlytics;
import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class SelectDeviceTask extends Task<Void> {
    public UnitInfo unitInfo;
    public BasicClient client;

    public SelectDeviceTask(DEFALinkApplication app, UnitInfo unitInfo, TaskCallback<Void> callback) {
        super(app, callback);
        // The client is taken when the task is created, so a client replaced on the app before
        // execution is not used.
        this.client = app.getClient();
        this.unitInfo = unitInfo;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            switch (unitInfo.getApplicationType()) {
                case DefaLinkSwitchy:
                case DefaLinkSmartBase:
                    SwitchyUnit switchyUnit = (SwitchyUnit) app.getUnitFactory().createUnit(client, unitInfo, app.getCacheDir());
                    // If this read throws, no version check happens and the unit is not installed.
                    switchyUnit.getSwitchyService().readOverview();
                    Version switchyUnitFirmwareVersion = switchyUnit.getSwitchyService().getFirmwareVersion();
                    // A null version and an unsupported version fail with different messages; in
                    // both cases the app keeps its previous unit and session.
                    if (switchyUnitFirmwareVersion != null) {
                        if (app.isFirmwareSupported(switchyUnitFirmwareVersion, unitInfo.getApplicationType())) {
                            app.setUnit(switchyUnit);
                            app.getSession().saveToStorage(app);
                            taskResponse.success = true;
                        } else {
                            taskResponse.errorMessage = app.getString(R.string.firmware_too_old);
                        }
                    } else {
                        taskResponse.errorMessage = app.getString(R.string.unable_to_determine_firmware_version);
                    }
                    break;

                case DEFA_PB1:
                    PB1Unit pb1Unit = (PB1Unit) app.getUnitFactory().createUnit(client, unitInfo, app.getCacheDir());
                    pb1Unit.getPB1Service().readCommonAttributes();
                    Version pb1UnitFirmwareVersion = pb1Unit.getPB1Service().getFirmwareVersion();
                    if (pb1UnitFirmwareVersion != null) {
                        if (app.isFirmwareSupported(pb1UnitFirmwareVersion, ApplicationType.DEFA_PB1)) {
                            app.setUnit(pb1Unit);
                            // Only the PB1 path marks the unit online, as in FetchUnitTask.
                            app.setUnitOnline(true);
                            app.getSession().saveToStorage(app);
                            taskResponse.success = true;
                        } else {
                            taskResponse.errorMessage = app.getString(R.string.firmware_too_old);
                        }
                    } else {
                        taskResponse.errorMessage = app.getString(R.string.unable_to_determine_firmware_version);
                    }
                    break;

                default:
                    // Any other application type fails here without creating a unit.
                    taskResponse.errorMessage = app.getString(R.string.unsupported_device);
                    break;
            }
        } catch (SessionExpiredException e) {
            Crashlytics.logException(e);
            taskResponse.authenticationSuccess = false;
        } catch (HttpStatusException e) {
            Crashlytics.logException(e);
            // A 408 maps to the unit-offline text; a null status code leaves errorMessage null, so
            // onTaskFail receives null.
            if (e.getHttpStatusCode() != null) {
                if (e.getHttpStatusCode() == 408) {
                    taskResponse.errorMessage = app.getString(R.string.unit_offline);
                } else {
                    taskResponse.errorMessage = e.getLocalizedMessage();
                }
            }
        } catch (ClientException e) {
            Crashlytics.logException(e);
            taskResponse.errorMessage = app.getString(R.string.timeout);
        } catch (SwitchyServiceException | PB1ServiceException e) {
            Crashlytics.logException(e);
            taskResponse.errorMessage = e.getLocalizedMessage();
        } catch (Exception e) {
            Crashlytics.logException(e);
            taskResponse.errorMessage = app.getString(R.string.unknown_error);
            // Example: an exception with the message "x" gives the generic text followed by "
            // (x)"; an exception without a message shows only the generic text.
            if (e.getMessage() != null) {
                taskResponse.errorMessage += " (" + e.getMessage() + ")";
            }
        }

        return taskResponse;
    }

    @Override
    public void onPreExecute() {
        callback.onTaskStart();
    }
}

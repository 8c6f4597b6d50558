/*
 * Refreshes the selected unit. The constructor installs a unit built from the given info and saves
 * the session; the background step then fetches the current info by id, rebuilds the unit for its
 * application type, reads its data, and installs and saves it again. The fetched UnitInfo becomes
 * the success result.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.exception.UnitServiceException;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class FetchUnitTask extends Task<UnitInfo> {
    public UnitInfo unitInfo;

    public FetchUnitTask(DEFALinkApplication app, UnitInfo unitInfo, TaskCallback<UnitInfo> callback) {
        super(app, callback);
        this.unitInfo = unitInfo;
        // Runs on the constructing thread before execute, so app.getUnit() in doInBackground
        // returns this unit. The session is saved with it even if the fetch fails later.
        app.setUnit(app.getUnitFactory().createUnit(app.getClient(), unitInfo, app.getCacheDir()));
        app.getSession().saveToStorage(app);
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {

            // Replaces the field with the server's copy, and both the switch and the success
            // result use it.
            unitInfo = app.getUnit().getUnitService().fetchUnitInfoById();

            // Read the unit details according to its application type
            switch (unitInfo.getApplicationType()) {
                case DEFA_PB1:
                    PB1Unit pb1Unit = (PB1Unit) app.getUnitFactory().createUnit(app.getClient(), unitInfo, app.getCacheDir());
                    pb1Unit.getPB1Service().readCommonAttributes();
                    app.setUnit(pb1Unit);
                    // Only the PB1 path marks the unit online.
                    app.setUnitOnline(true);
                    app.getSession().saveToStorage(app);
                    break;

                // Both of these application types are built and read as a SwitchyUnit.
                case DefaLinkSwitchy:
                case DefaLinkSmartBase:
                    SwitchyUnit switchyUnit = (SwitchyUnit) app.getUnitFactory().createUnit(app.getClient(), unitInfo, app.getCacheDir());
                    switchyUnit.getSwitchyService().readOverview();
                    app.setUnit(switchyUnit);
                    app.getSession().saveToStorage(app);
                    break;
            }
            // Types other than these three cases skip the switch, keep the constructor's unit and
            // still report success; a null type throws inside the try and ends in the generic
            // catch.
            successResult = unitInfo;
            taskResponse.success = true;
        } catch (UnitServiceException | SwitchyServiceException | PB1ServiceException e) {
            e.printStackTrace();
            taskResponse.success = false;
            taskResponse.errorMessage = app.getString(R.string.unknown_error);
        } catch (ClientException e) {
            // Maps to the timeout text; success stays at its default of false.
            taskResponse.errorMessage = app.getString(R.string.timeout);
        } catch (ErrorResponseException e) {
            taskResponse.success = false;
            taskResponse.errorMessage = e.getErrorResponse().getMessage();
        } catch (Exception e) {
            taskResponse.success = false;
            taskResponse.errorMessage = app.getString(R.string.unknown_error);
        }

        return taskResponse;
    }
}

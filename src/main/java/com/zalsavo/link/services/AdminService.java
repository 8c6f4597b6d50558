/*
 * Sends administrative JSON-RPC commands for one unit through a blocking client: completing
 * installation, upgrading to the latest firmware and asking whether the firmware is current. Each
 * method builds a request with a method name and null params, then sends it with the stored unit
 * id. Any error in the response becomes an AdminServiceException that carries the error's message.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.IBlockingClient;
import com.zalsavo.link.dto.JsonRpcDto;
import com.zalsavo.link.dto.JsonRpcResponseDto;
import com.zalsavo.link.exception.AdminServiceException;

public class AdminService extends DEFAService implements IAdminService {

    public final int unitId;
    public final IBlockingClient client;

    public AdminService(IBlockingClient client, int unitId) {
        super();

        this.unitId = unitId;
        this.client = client;
    }

    @Override
    public void completeInstallation() throws AdminServiceException, ClientException {
        JsonRpcDto request;
        JsonRpcResponseDto response;

        request = new JsonRpcDto("Admin.Installation.complete", null);

        response = client.sendJsonRpcCommand(unitId, request);

        // A response without an error counts as success, and any result it carries is ignored.
        if (response.getError() != null) {
            throw new AdminServiceException(response.getError().getMessage());
        }
    }

    @Override
    public void installLatestFirmware() throws AdminServiceException, ClientException {
        JsonRpcDto request;
        JsonRpcResponseDto response;

        request = new JsonRpcDto("Admin.Firmware.upgradeToLatest", null);

        response = client.sendJsonRpcCommand(unitId, request);

        if (response.getError() != null) {
            throw new AdminServiceException(response.getError().getMessage());
        }
    }

    @Override
    public boolean isLatestFirmware() throws AdminServiceException, ClientException {
        JsonRpcDto request;
        JsonRpcResponseDto response;

        request = new JsonRpcDto("Admin.Firmware.isLatest", null);

        response = client.sendJsonRpcCommand(unitId, request);

        // The result is checked before the error, so a response carrying both returns the result;
        // the cast throws ClassCastException if the result is not a Boolean.
        if (response.getResult() != null) {
            return (Boolean) response.getResult();
        } else if (response.getError() != null) {
            throw new AdminServiceException(response.getError().getMessage());
        }

        // Neither result nor error present
        return false;
    }

    @Override
    public boolean isLoading() {
        // All calls are blocking, so nothing is ever loading in the background
        return false;
    }

}

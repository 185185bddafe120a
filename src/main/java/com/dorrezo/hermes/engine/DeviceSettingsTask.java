package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SettingsCommand;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.protocol.elements.settings.DevicePassword;
import com.dorrezo.hermes.engine.protocol.elements.settings.PasswordSetting;
import com.dorrezo.hermes.engine.protocol.elements.settings.SetRequest;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SettingsResponse;

/**
 * Sends the device's recovery password to the server (Settings DevicePassword Set), so the
 * administrator can give it to a user who forgot the lock password.
 */
final class DeviceSettingsTask extends RetryingRequestTask {

    private final String recoveryPassword;

    DeviceSettingsTask(Context context, String recoveryPassword) {
        super(context);
        this.recoveryPassword = recoveryPassword;
    }

    @Override
    protected AbstractRequest createRequest(boolean isFull) throws Exception {
        return new SettingsCommand(context,
                AccountProvider.getInstance(context).buildProperties(isFull),
                new Settings(new DevicePassword(
                        new SetRequest(new PasswordSetting(recoveryPassword)))));
    }

    /**
     * @return the DevicePassword status (1 when the server stored the password), or -6 when the
     *         reply carries none
     */
    @Override
    protected int handleResponse(ActiveSyncRequest request, HermesResponse response)
            throws Exception {
        DevicePassword result = ((SettingsResponse) response).getUserInformation();
        String status = (result != null) ? FolderSync.textOf(result.status) : null;
        return (status != null) ? Integer.parseInt(status.trim()) : -6;
    }
}

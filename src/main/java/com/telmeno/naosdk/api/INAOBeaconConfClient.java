/*
 * Abstract beacon-configuration client that supplies a crash logger, a cloud URL and a UI helper,
 * and receives errors. Its two setters hand it a GATT listener and a beacon configuration service.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.gatt.INAOGattListener;

public abstract class INAOBeaconConfClient {
    public abstract ICrashLogHelper getCrashLogHelper();

    public abstract String getCloudURL();

    public abstract IUIHelper getUIHelper();

    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void setBeaconConfGattListener(INAOGattListener gattListener);

    public abstract void setBeaconConfService(IBeaconConfService configService);
}

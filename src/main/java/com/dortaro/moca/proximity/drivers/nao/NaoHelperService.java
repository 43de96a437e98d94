package com.dortaro.moca.proximity.drivers.nao;

import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * The service that runs NAO's engine for MOCA's NAO handles (indoor location, geofencing and
 * beacon proximity); NaoUtils checks for it by name.
 */
public class NaoHelperService extends NaoServiceManager {
}

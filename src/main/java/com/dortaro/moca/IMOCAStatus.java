package com.dortaro.moca;

/**
 * Status codes the SDK reports about its services.
 */
public interface IMOCAStatus {

    enum Warning {
        LOCATION_PERMISSION_NOT_GRANTED,
        LOCATION_SERVICES_LIMIT_WAKE_UP_POLICY_REACHED,
        LOCATION_SERVICES_ONLY_GPS,
        LOCATION_SERVICES_ONLY_NETWORK,
        LOCATION_SERVICES_UNAVAILABLE
    }
}

/*
 * Beacon-reporting listener that adds nothing to the inherited onError.
 */
package com.telmeno.naosdk.api.external;

public interface NAOBeaconReportingListener extends NAOErrorListener {
}

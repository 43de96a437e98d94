/*
 * Receives Android BLE scan callbacks and forwards each advertisement to the sensor. Every result
 * is handed to the sensor's scan-result thread, where it is buffered with its device address,
 * RSSI, receive time and raw record bytes. Once the flush interval has elapsed, a message 1 is
 * sent to the shared ScanHandler to flush the buffer. Scan failures are mapped to a relaunch, a
 * restart or a reset of the sensor, depending on the error code.
 */
package app.sensor.wificell;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;

import com.telmeno.helpers.Log;

import java.util.List;

public class BleScanCallback extends ScanCallback{
    public final BleSensor2 sensor;
    public BleScanCallback(BleSensor2 sensor) {
        super();
        this.sensor = sensor;
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult result) {

        // The flag is read here but set only inside the posted runnable, so several results
        // arriving before the first runnable runs can each log this line.
        if ( !sensor.receivedLeScan ){
            Log.alwaysWarn(BleScanCallback.class.getName(),"BLE Scan : success, first measurement received from the sensor");
        }

        // Buffering and the flush decision run on the sensor's scan thread rather than on the
        // thread delivering the callback.
        sensor.scanHandler.post(new Runnable() {
            @Override
            public void run() {
                sensor.receivedLeScan = true;
                sensor.sessionFlag = System.currentTimeMillis();
                String mac = result.getDevice().getAddress();
                long currentTime = System.currentTimeMillis();
                ScanRecord scanRecord = result.getScanRecord();
                // A result without a scan record is still buffered, with null raw bytes.
                sensor.addMeasurement(mac, result.getRssi(), currentTime, scanRecord != null ? scanRecord.getBytes() : null);
                if (sensor.isMeasurementDue(currentTime)){
                    Handler handler = BleSensor.handler;
                    if (handler != null)
                    {
                        // Any flush request still queued is dropped before a new one is sent, so
                        // at most one message 1 is pending.
                        handler.removeMessages(1);
                        BleSensor.handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    @Override
    public void onScanFailed(int errorCode) {
        int sdk = Build.VERSION.SDK_INT;

        Log.alwaysWarn(BleScanCallback.class.getName(), "BLE Scan : onScanFailed with code : " + errorCode);
        // On releases below N a registration failure is only logged, and the scan is not
        // relaunched.
        if ( errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED  ){
            // The scan could not be registered, so launch it again
            if ( sdk >= Build.VERSION_CODES.N) {
                sensor.launchScan();
            }
        }

        if ( errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED ){
            if ( sdk >= Build.VERSION_CODES.N) {
                sensor.restartScan();
            }
        } else if ( errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR ) {
            sensor.reset();
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batched results are only logged; none of them reach the measurement buffer.
        Log.alwaysWarn(BleScanCallback.class.getName(),"BLE Scan : onBatchScanResults ..........................");
    }



}

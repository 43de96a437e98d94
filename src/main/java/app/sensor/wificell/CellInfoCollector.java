package app.sensor.wificell;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.CellInfo;

import androidx.core.content.ContextCompat;

import app.beacon.CellSnapshot;
import app.beacon.CellSnapshotList;

import java.util.List;

/**
 * Collects cell information from the TelephonyManager and reschedules itself while the sensor runs.
 */
public class CellInfoCollector implements Runnable {

    public final CellInfoSensor owner;

    public CellInfoCollector(CellInfoSensor owner) {
        this.owner = owner;
    }

    /**
     * This check runs before every poll.
     */
    private boolean guardPermissions() {

        String locationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
        return (ContextCompat.checkSelfPermission(this.owner.context, locationPermission)
                == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void run() {

        // Without the permission nothing is collected; the next poll is still scheduled while
        // sensorType is 2, so polling continues once the permission is granted.
        if (!guardPermissions()) {
            if (owner.sensorType == 2) {
                owner.updateHandler.postDelayed(new CellInfoCollector(owner), owner.pollIntervalMs);
            }
            return;
        }

        CellSnapshotList cellBuffer = owner.cellBuffer;
        List<CellInfo> cellInfoList = owner.telephony.getAllCellInfo();
        if (cellInfoList != null) {
            for (CellInfo cellInfo : cellInfoList) {
                cellBuffer.cells.add(new CellSnapshot(cellInfo));
            }
        }

        // The observer is only notified when the poll found at least one cell.
        if (cellBuffer.cells.size() > 0) {
            CellInfoSensor.notifyObserver(owner);
        }

        // A new collector is posted only while sensorType is 2. stopPolling removes the posted
        // collector, so the chain ends there.
        if (owner.sensorType == 2) {
            owner.updateHandler.postDelayed(
                    new CellInfoCollector(owner),
                    owner.pollIntervalMs);
        }
    }
}

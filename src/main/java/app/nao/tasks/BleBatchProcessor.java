package app.nao.tasks;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.AdvertisementPacket;
import app.beacon.PacketMarker;

/**
 * Takes each batch of BLE advertisements that the BLE sensor flushes: the logger listener is told
 * how many beacons it holds, and the engine receives the batch packed.
 */
public class BleBatchProcessor implements PacketMarker {

    public LoggerNaoLocationListener loggerListener;

    /**
     * The engine's observer, set when the engine is created.
     */
    public ISensorObserver observer;

    public void notifyOfNewData(AdvertisementPacket packet) {
        if (loggerListener != null) {
            loggerListener.NotifyBleBeaconsNumberUpdate(packet.getAdvertisementCount());
        }
        if (observer != null) {
            observer.notifyOfNewData(TSENSORTYPE.BLE, packet.toBytes());
        }
    }
}

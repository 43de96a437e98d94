package app.beacon;

import android.content.ContextWrapper;
import android.os.Looper;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

/**
 * Sensor proxy that also runs as a Runnable; subclasses start and stop the sensor in start2 and
 * stop2.
 */
public abstract class SensorWorker extends ISensorProxy implements Runnable{
	public int mode = 1;
	public int lastMode = -1;
	public Looper looper;
	public Thread thread;
	public boolean started = false;
	public ContextWrapper context = null;
	public ISensorObserver observer;
	public int sensorType;
	
	/**
	 * Power mode 0 starts the sensor and mode 1 stops it, each only when mode differs; lastMode
	 * keeps the previous mode, and mode itself is not changed here.
	 */
	public void onStateChanged(int powerMode,int previousPowerMode) {
		// started becomes true after any transition out of mode 1 and is never reset here.
		if(previousPowerMode == 1)
			started = true;
		
		//power mode 0: start the sensor
		if ((mode != 0) && (powerMode == 0))
		{
			this.lastMode = previousPowerMode;
			start2();
		}
				
		//power mode 1: stop the sensor
		if ((mode != 1) && (powerMode == 1))
		{
			this.lastMode = previousPowerMode;
			stop2();
		}
	}
	
	public void quitLooper() {
		 if(looper != null)
		 {
			 looper.quit();
		 }
	}
	
	@Override
	public void setConfigParam(SensorConfigParam cfgParam) {
		
	}

	@Override
	public void setPowerMode(TSENSORPOWERMODE sensorPowerMod) {
		
	}
	
	public abstract boolean start2();
	
	public abstract void stop2();
	
}

package app.sensor.wificell;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.SensorBuffer;
import app.beacon.SensorSample;
import app.beacon.SensorWorker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Collects accelerometer, gravity, linear acceleration, rotation vector and, in power mode 1,
 * gyroscope events into samples, and sends them to the observer as one binary packet about once
 * per second. sensorType is -1 without a context, 1 when ready and 2 while running; mode is 0
 * while running and 1 otherwise.
 */
public class MemsSensor extends SensorWorker implements SensorEventListener {
	public List<Sensor> sensors;
	public boolean gyroEnabled = false;
	public SensorManager sensorManager;

	public SensorSample mCurrent;
	public SensorBuffer mBuffer;

	public long mLastTS;
	public long mBaseTS;
	public long mBaseClock;
	public boolean mFirst;
	public float[] adjustValues;
	public float[] rawValues;
	public long lastSendTime;
	public float[] outR;
	public float[] I;
	public float[] orientation;
	public int rotation;
	public float[] gravityValues;

	/**
	 * Create the new sensor and start its local loop thread.
	 * 
	 * @param context - Android context for services
	 * @param observer - where to dispatch sensor data
	 */
	public MemsSensor(ContextWrapper context, ISensorObserver observer)  {
		super();

		// Attach the actual data receiver
		this.observer = observer;

		// The loop thread only prepares its looper and sets mode, so it can start before the
		// context is attached.
		this.thread = new Thread(this);
		this.thread.setName("MS_Thread");
		this.thread.start();

		if (context == null) {
			// cannot get the context
			super.sensorType = -1;
		} else {
			// Attach the context
			this.context = context;
			// mark the worker thread as ready to take orders
			super.sensorType = 1;
		}

	}

	@Override
	public boolean start2() {

		// If we are not ready to start or we're already running, refuse
		if (super.sensorType != 1) {
			Log.alwaysWarn(MemsSensor.class.getName(), "Cannot start MEMS sensor: previous state = " + super.sensorType);
			return false;
		}

		// At this point, we're ready to start the scans
		// setup the processing variables
		mCurrent = new SensorSample();
		mBuffer = new SensorBuffer();
		adjustValues = new float[3];
		rawValues = new float[3];
		orientation = new float[3];
		outR = new float[9];
		I = new float[9];
		// With mLastTS at 0, the first event opens a sample without buffering an empty one. mFirst
		// makes the next event the new time base after every start.
		mLastTS = 0;
		lastSendTime = 0;
		mFirst = true;

		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			switch (sensor.getType()) {

			case Sensor.TYPE_ACCELEROMETER:
				registerSensor(sensor);
				break;

			case Sensor.TYPE_GYROSCOPE :
				// the gyroscope is only turned on in power mode 1
				if(super.lastMode == 1)
					gyroEnabled = true;

				// gyroEnabled is never cleared here, so once power mode 1 was seen the gyroscope
				// is registered on every later start.
				if(gyroEnabled)
					registerSensor(sensor);
				break;

			case Sensor.TYPE_LINEAR_ACCELERATION:
				registerSensor(sensor);
				break;

			case Sensor.TYPE_GRAVITY:
				registerSensor(sensor);
				break;

			case Sensor.TYPE_ROTATION_VECTOR:
				registerSensor(sensor);
				break;
			}

		}

		// reset() acts only while this pair holds: sensorType 2 and mode 0.
		super.sensorType = 2;
		super.mode = 0;
		return true;
	}

	@Override
	public void stop2() {
		// If we are not running, refuse
		if (super.sensorType != 2) {
			Log.restricted(MemsSensor.class.getName(), "Cannot stop MEMS sensor: previous state = " + super.sensorType);
			return;
		}

		// dispose scanner
		synchronized (this) {
			// Same lock as onSensorChanged, so unregistering never interleaves with a sample
			// update.
			if (this.sensorManager != null) {
				this.sensorManager.unregisterListener(this);
			}
		}
		// back to the loaded, inactive state
		super.sensorType = 1;
		super.mode = 1;
	}

	@Override
	public boolean isActive() {

		return (context.getSystemService(Context.SENSOR_SERVICE) != null);
	}

	/**
	 * Message the sensor receives when the sensor changes. Collects the values into the current sample
	 * and publishes the buffered samples about once per second.
	 * 
	 * @param event - sensor event: type, timestamp, values
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null) return;

		// take the first event as time base
		if (mFirst) {
			// Both bases come from the same event, so later event times map to wall-clock time by
			// a fixed offset.
			mBaseTS = lastSendTime = event.timestamp;
			mBaseClock = System.currentTimeMillis();
			mFirst = false;
		}

		// get useful data
		synchronized (this) {
			if (mCurrent != null && mBuffer != null) {

				// create a new sample if older than 1 ns
				if (event.timestamp - mLastTS > 1) {
					// Events whose timestamps differ by at most 1 ns merge into one sample. Only
					// linearAcceleration is zeroed after buffering; every other field carries its
					// last value into the next sample.
					if (mLastTS > 0) {
						// add to buffer
						SensorSample temp = new SensorSample(mCurrent);
						mBuffer.samples.add(temp);
						// clear the temp
						mCurrent.linearAcceleration[0] = mCurrent.linearAcceleration[1] = mCurrent.linearAcceleration[2] = 0;
					}
					// An event 2,500,000,000 ns after the base event gets timestamp mBaseClock +
					// 2500.
					mLastTS = event.timestamp;
				}
				// convert the event time (ns) to wall-clock milliseconds
				mCurrent.timestamp = mBaseClock + (event.timestamp - mBaseTS) / 1000000;
				// have a look at the values
				if (super.sensorType == 2) {
					// Rotation counts quarter turns, 0 to 3. x and y are remapped to follow the
					// screen and z is left as is; with rotation 1, (3, 4) becomes (-4, 3).
					Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					rotation = display.getRotation();
					// remap the axes to the current screen rotation
					adjustValues = event.values.clone();
					// rawValues keeps this event's values before remapping and scaling.
					rawValues = adjustValues.clone();
					if (rotation == Surface.ROTATION_270) {
						adjustValues[0] = event.values[1];
						adjustValues[1] = -event.values[0];
					} else if (rotation == Surface.ROTATION_90) {
						adjustValues[0] = -event.values[1];
						adjustValues[1] = event.values[0];
					} else if (rotation == Surface.ROTATION_180) {
						adjustValues[0] = -event.values[0];
						adjustValues[1] = -event.values[1];
					}

					// convert to G's
					if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION
							|| event.sensor.getType() == Sensor.TYPE_GRAVITY
							|| event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						for (int i = 0; i < 3; i++) {
							// Negated and scaled, so 9.81 m/s² becomes -1.0. Gyroscope and
							// rotation vector values are not scaled.
							adjustValues[i] = -adjustValues[i] / SensorManager.GRAVITY_EARTH;
						}
					}
					// The packet's gravity slot holds whichever accelerometer, gravity or linear
					// acceleration event came last, and the linearAcceleration slot holds
					// gyroscope values.
					switch (event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						gravityValues = rawValues;
						mCurrent.acceleration = adjustValues.clone();
						mBuffer.accelSet = true;
						mCurrent.rotation = adjustValues.clone();
						mBuffer.gravitySet = true;
						mCurrent.gravity = adjustValues.clone();
						break;

					case Sensor.TYPE_GYROSCOPE:
						mCurrent.linearAcceleration = adjustValues.clone();
						mBuffer.gyroSet = true;
						break;

					case Sensor.TYPE_ROTATION_VECTOR:
						mCurrent.magneticField = adjustValues.clone();
						mBuffer.rotationSet = true;
						// Built from the raw event values, so the axis remap does not apply. pitch
						// then adds 90 degrees per quarter turn: an orientation[0] of π/2 with
						// rotation 1 gives 180.
						SensorManager.getRotationMatrixFromVector (outR, event.values);
						SensorManager.getOrientation(outR, orientation);
						mCurrent.pitch = (float) Math.toDegrees(orientation[0]) + rotation * 90;
						break;

					case Sensor.TYPE_GRAVITY:
						gravityValues = rawValues;
						mCurrent.rotation = adjustValues.clone();
						mBuffer.gravitySet = true;
						mCurrent.gravity = adjustValues.clone();
						break;

					case Sensor.TYPE_LINEAR_ACCELERATION:
						mCurrent.gravity = adjustValues.clone();
						break;

					case Sensor.TYPE_MAGNETIC_FIELD:
						mCurrent.orientation = adjustValues.clone();
						mBuffer.magneticSet = true;
						mCurrent.azimuth = event.accuracy;
						if (gravityValues != null) {
							SensorManager.getRotationMatrix(outR, I, gravityValues, event.values);
							SensorManager.getOrientation(outR, orientation);
							mCurrent.roll =(float) Math.toDegrees(orientation[0]) + rotation * 90; 
						}
						break;
					}
				}
			}
		}
		// if unsynchronized, may read data from a different timestamp

		// if we have samples for 1 full scan, publish them
		if (event.timestamp - lastSendTime > 1.0 * Math.pow(10, 9)) {
			// publish and set up a new buffer
			lastSendTime = event.timestamp;
			if (super.sensorType == 2) {
				if (observer != null) {
					SensorBuffer buffer = mBuffer;
					Vector<SensorSample> samples = buffer.samples;
					// 3 header bytes plus 80 bytes per sample
					int expectedSize = (samples == null ? 0 : samples.size() * 80) + 3;
					// The header is 1 mask byte plus a 2-byte count. Each sample takes 8 (long) +
					// 15×4 (ints) + 6×2 (shorts) = 80 bytes, so 50 samples give 4003.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(expectedSize);
					DataOutputStream out = new DataOutputStream(bytes);
					// one bit for each sensor that gave no data in this buffer
					byte missing = (byte) ((!buffer.magneticSet ? 1 : 0) + ((!buffer.gravitySet ? 1 : 0) << 1)
							+ ((!buffer.accelSet ? 1 : 0) << 2) + ((!buffer.rotationSet ? 1 : 0) << 3)
							+ ((!buffer.gyroSet ? 1 : 0) << 4));
					byte[] data = null;
					try {
						// Mask bits: 0 magnetic, 1 gravity, 2 accelerometer, 3 rotation, 4
						// gyroscope. With only accelerometer events, the mask is 1 + 8 + 16 = 25.
						out.writeByte(missing);
						Vector<SensorSample> written = buffer.samples;
						// The sample count is written in 16 bits.
						out.writeShort(written == null ? 0 : written.size());
						for (SensorSample sample : buffer.samples) {
							out.writeLong(sample.timestamp);
							// Fixed point at 1e-7, so 1.0 is written as 10,000,000. The double to
							// int cast saturates, so magnitudes above about 214.7 are written as
							// Integer.MAX_VALUE or MIN_VALUE.
							out.writeInt((int) (sample.acceleration[0] * 1E07));
							out.writeInt((int) (sample.acceleration[1] * 1E07));
							out.writeInt((int) (sample.acceleration[2] * 1E07));
							out.writeInt((int) (sample.magneticField[0] * 1E07));
							out.writeInt((int) (sample.magneticField[1] * 1E07));
							out.writeInt((int) (sample.magneticField[2] * 1E07));
							out.writeInt((int) (sample.rotation[0] * 1E07));
							out.writeInt((int) (sample.rotation[1] * 1E07));
							out.writeInt((int) (sample.rotation[2] * 1E07));
							out.writeInt((int) (sample.gravity[0] * 1E07));
							out.writeInt((int) (sample.gravity[1] * 1E07));
							out.writeInt((int) (sample.gravity[2] * 1E07));
							out.writeInt((int) (sample.linearAcceleration[0] * 1E07));
							out.writeInt((int) (sample.linearAcceleration[1] * 1E07));
							out.writeInt((int) (sample.linearAcceleration[2] * 1E07));
							// Written in hundredths, so 123.45 becomes 12345. The cast to short
							// keeps the low 16 bits, so values outside ±327.67 wrap.
							out.writeShort((short) (sample.orientation[0] * 100.0));
							out.writeShort((short) (sample.orientation[1] * 100.0));
							out.writeShort((short) (sample.orientation[2] * 100.0));
							out.writeShort((short) (sample.pitch * 100.0));
							out.writeShort((short) (sample.roll * 100.0));
							out.writeShort((short) (sample.azimuth * 100.0));
						}
						// A size mismatch is only logged and the packet is still sent.
						if (out.size() != expectedSize) {
							Log.alwaysWarn(buffer.getClass().getName(),
									" We only send " + out.size() + "/" + expectedSize + " bytes, something's wrong!");
						}
						out.flush();
						out.close();
						data = bytes.toByteArray();
					} catch (IOException e) {
						// data stays null
					}
					// data is null here when writing threw.
					observer.notifyOfNewData(TSENSORTYPE.MEMS, data);
				}
				// Each publish starts a new buffer, so the samples and set flags cover only the
				// last interval.
				mBuffer = new SensorBuffer();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void finalize() {
	}

	public void registerSensor(Sensor sensor) {
		Log.restricted(MemsSensor.class.getName(),  "registerSensor : " + sensor.getName());
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public boolean isRunning() {
		return super.sensorType == 2;
	}

	@Override
	public void pause() {

	}

	@Override
	public void reset() {
		// reset only while started and active
		if (super.sensorType != 2 || super.mode != 0) {
			return;
		}
		// stop, then start again
		onStateChanged(1, 0);
		onStateChanged(0, 0);
	}

	@Override
	public void resume() {

	}

	@Override
	public void run() {
		// Looper.loop blocks until this looper quits. mode 1 marks the thread as ready.
		Looper.prepare();
		this.looper = Looper.myLooper();
		super.mode = 1;
		Looper.loop();

	}

	@Override
	public void setConfigParam(SensorConfigParam param) {
	}

	@Override
	public void setPowerMode(TSENSORPOWERMODE powerMode) {
	}

	@Override
	public void start() {
		Log.alwaysWarn(MemsSensor.class.getName(), "Starting Mems sensors from native .....");
		// 0 requests a start and 1 a stop, the same codes reset() uses.
		onStateChanged(0, 0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(MemsSensor.class.getName(), "Stoping Mems sensors from native .....");
		onStateChanged(1, 0);
	}

}

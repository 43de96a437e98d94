package app.beacon;

import java.util.Vector;

/**
 * The MEMS samples of one publishing interval, and which sensors gave data in it.
 */
public class SensorBuffer {
    public Vector<SensorSample> samples = new Vector<>();
    public boolean accelSet = false;
    public boolean gravitySet = false;
    public boolean gyroSet = false;
    public boolean rotationSet = false;
    public boolean magneticSet = false;
}

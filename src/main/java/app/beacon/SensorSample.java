/*
 * Holds one snapshot of three-component sensor vectors plus pitch, roll and azimuth. The copy
 * constructor clones each array, so later changes to the source's arrays do not reach the copy. It
 * needs every array of the source to be non-null.
 */
package app.beacon;

public class SensorSample {
	  public SensorSample() { 
		this.rotation  			= new float[3];
		this.acceleration  		= new float[3];
		this.magneticField  	= new float[3];
		this.gravity  			= new float[3];
		this.linearAcceleration = new float[3];
		this.orientation        = new float[3];
	    this.timestamp      = 0L;
	    this.pitch     		= 0;
	    this.roll        	= 0;
	    this.azimuth     	= 0;
	  }

	  public SensorSample(SensorSample sample) {
		this.acceleration  		= sample.acceleration.clone();
		this.rotation  			= sample.rotation.clone();
		this.magneticField  	= sample.magneticField.clone();
		this.gravity  			= sample.gravity.clone();
		this.linearAcceleration = sample.linearAcceleration.clone();
		this.orientation        = sample.orientation.clone();
	    this.timestamp      	= sample.timestamp;
	    this.pitch     			= sample.pitch;
	    this.roll        		= sample.roll;
	    this.azimuth     		= sample.azimuth;
	  }
	  
	  public long timestamp;

	  public float[] acceleration;
	  public float[] rotation;
	  public float[] magneticField;
	  public float[] gravity;
	  public float[] linearAcceleration;
	  public float[] orientation;
	  
	  public float pitch;
	  public float roll;
	  public float azimuth;
	  
}

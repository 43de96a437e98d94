package com.dortaro.moca.debug;

import android.location.Location;

import com.dortaro.moca.location.MOCALocationListener;

/**
 * Location listener that is also told each computed next request point and the update interval
 * derived for it.
 */
public interface DebugListener extends MOCALocationListener {

  /**
   * Called when the next location request point has been calculated.
   * @param location Location the calculation is based on.
   * @param updateInterval Interval to next location update.
   */
  void onCalculateNextRequestPoint(final Location location, final double updateInterval);
}

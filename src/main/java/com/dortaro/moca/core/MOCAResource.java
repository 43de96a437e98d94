package com.dortaro.moca.core;

/**
 * Immutable resource in the cloud.
 */
public interface MOCAResource {

  /**
   * Gets the unique identifier of the resource.
   */
  String getId();

  String getResourceKey();
}

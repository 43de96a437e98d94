/*
 * Two states the application can be in: Active and Background.
 */
package com.dortaro.moca.core;

public enum ApplicationState { Active, Background }

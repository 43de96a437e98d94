/*
 * Empty class with no fields or methods.
 */
package app.device.net;

public class Marker2 {
}

package app.nao.device;

/**
 * Names the log tag of the device identity that NaoContext builds.
 */
public class AndroidDeviceInfo {
}

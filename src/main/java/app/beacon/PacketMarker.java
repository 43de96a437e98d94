package app.beacon;

/** Marker interface without methods. */
public interface PacketMarker {
}

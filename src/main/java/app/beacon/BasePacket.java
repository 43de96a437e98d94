package app.beacon;

/**
 * Base class of the serializable packets.
 **/
public abstract class BasePacket {
}

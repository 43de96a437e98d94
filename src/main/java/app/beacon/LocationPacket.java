/*
 * Serializes a timestamp and an Android Location into a big-endian byte array. The provider name
 * comes first with a short length prefix, followed by fixed-point coordinates, altitude, accuracy,
 * speed and bearing. Returns null when the location has no provider or when writing fails.
 */
package app.beacon;

import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LocationPacket extends BasePacket {
  /**
   * A new packet holds an empty network-provider Location, so toBytes writes its zero values until
   * a caller replaces it.
   */
  public LocationPacket() { this.location = new Location(LocationManager.NETWORK_PROVIDER); }
  
  public long     timestamp;
  public Location location;
   
  public byte[] toBytes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream( 24 ) ;
    DataOutputStream dos      = new DataOutputStream(out) ;
    try {
      dos.writeLong(this.timestamp) ;
      
        if (this.location != null) {
          if (this.location.getProvider() == null) return null ;

          dos.writeShort((short) this.location.getProvider().length()) ;
          dos.writeBytes(this.location.getProvider());
          // Latitude 48.8566 becomes 48856600, because Math.round keeps the nearest millionth of a
          // degree.
          dos.writeInt((int) Math.round(this.location.getLatitude() * 1E6)) ;      // in E6 (meaning 0.000001)
          dos.writeInt((int) Math.round(this.location.getLongitude() * 1E6)) ;     // in E6 (meaning 0.000001)
          dos.writeInt((int) Math.round(this.location.getAltitude() * 1000)) ;     // in E3 (meaning 0.001)
          dos.writeShort((int) (this.location.getAccuracy() * 4)) ;                // meter in Q16.2 (floating-point shifted left 2 bits)
          dos.writeShort(0 * 4) ;                // meter in Q16.2 (floating-point shifted left 2 bits)
          // 0xFFFF marks a missing value. A speed of 2.5 m/s goes out as 250, with the value cast
          // rather than rounded.
          dos.writeShort((int) (this.location.hasSpeed() ? (this.location.getSpeed() * 100) : 0xFFFF)) ;    // meters/second * 100 to improve resolution)
          dos.writeShort((int) (this.location.hasBearing() ? (this.location.getBearing() * 100) : 0xFFFF)); // degrees * 100 to improve resolution
        } else {
          dos.writeShort((short) 0) ;
          dos.writeInt(0) ;
          dos.writeInt(0) ;
          dos.writeInt(0) ;
          dos.writeShort(0) ;
          dos.writeShort(0) ;
        }
      dos.flush() ;
      dos.close() ;
    } catch (IOException error) {
      return null ; 
    }

    return out.toByteArray() ;
  }
}

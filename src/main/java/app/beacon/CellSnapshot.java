/*
 * Flattens an Android CellInfo into plain fields for WCDMA, LTE or GSM cells. It reads the
 * identity and signal strength of the matching subclass, and asks for channel and operator only on
 * API levels that provide them. CellSnapshotList serializes these fields.
 */
package app.beacon;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

public class CellSnapshot {

  /**
   * Sets empty strings and zeros here. The CellInfo constructor instead leaves radioType and
   * operator null when it does not set them.
   */
  public CellSnapshot() {
    this.timestamp     = 0 ;
    this.operator      = "";
    this.signalDbm     = 0;
    this.radioType     = "";
    this.registered    = false;
    this.channelNumber = 0;
    this.cellId        = 0;
    this.physicalId    = 0;
  }

  /**
   * For any other CellInfo subclass only timestamp and registered are set. channelNumber stays 0
   * below API 24 and for GSM, and operator stays null below API 28.
   */
  public CellSnapshot(CellInfo info) {
    int version = Build.VERSION.SDK_INT;

    this.timestamp = System.currentTimeMillis() ;
    this.registered = info.isRegistered();

    if (info instanceof CellInfoWcdma) {
      this.radioType = "WCDMA";
      CellIdentityWcdma identity = ((CellInfoWcdma) info).getCellIdentity();
      this.cellId      = identity.getCid();
      this.physicalId  = identity.getPsc();
      if (version >= Build.VERSION_CODES.N) this.channelNumber = identity.getUarfcn();
      this.signalDbm   = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
      if (version >= Build.VERSION_CODES.P) this.operator = identity.getMobileNetworkOperator();
    } else if (info instanceof CellInfoLte) {
      this.radioType   = "LTE";
      CellIdentityLte identity = ((CellInfoLte) info).getCellIdentity();
      this.cellId      = identity.getCi();
      this.physicalId  = identity.getPci();
      if (version >= Build.VERSION_CODES.N) this.channelNumber = identity.getEarfcn();
      this.signalDbm   = ((CellInfoLte) info).getCellSignalStrength().getDbm();
      if (version >= Build.VERSION_CODES.P) this.operator = identity.getMobileNetworkOperator();
    } else if (info instanceof CellInfoGsm) {
      this.radioType   = "GSM";
      CellIdentityGsm identity = ((CellInfoGsm) info).getCellIdentity();
      this.cellId      = identity.getCid();
      this.physicalId  = identity.getPsc();
      this.signalDbm   = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
      if (version >= Build.VERSION_CODES.P) this.operator =  identity.getMobileNetworkOperator();
    }
  }
  
  public long    timestamp ;     // when scanned, in milliseconds
  public String  operator;
  /**
   * CellSnapshotList writes the absolute value as a short, so -95 dBm goes out as 95.
   */
  public int     signalDbm;
  public String  radioType;      // WCDMA, LTE, GSM
  public boolean registered;
  public int     channelNumber;  // UARFCN, EARFCN
  public int     cellId;         // CID, CI
  public int     physicalId;     // PSC, PCI
}

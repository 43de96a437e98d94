/*
 * Holds one received BLE advertisement; the four-argument constructor splits the raw scan record
 * into length-type-data records and then fills the name, transmit power, manufacturer data,
 * service UUID and service data fields from them. UUID bytes are reversed before they become
 * ParcelUuids. AdvertisementPacket reads these fields back to serialize them.
 */
package app.beacon;

import android.os.ParcelUuid;
import android.util.SparseArray;

import app.common.util.PermissionUtils;
import app.device.advertising.AdRecord;
import app.device.advertising.AdRecordList;
import app.device.net.BluetoothUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconAdvertisement {
 
  public long    timestamp;
  public String  completeLocalName;
  public byte[]  rawBytes;
  public int     rssi;
  public String  shortLocalName;
  public SparseArray<byte[]> manufacturerData;
  public Map<ParcelUuid, byte[]> serviceData;
  public List<ParcelUuid> serviceUuids;
  public int     txPowerLevel;
  
  /**
   * Names start empty and every collection starts empty but non-null, so code that walks
   * serviceUuids or manufacturerData without a null check still works on an unfilled instance.
   */
  public BeaconAdvertisement() {  
    timestamp = 0;
    completeLocalName = "";
    rawBytes = null ;
    rssi = 0 ;
    shortLocalName = "";
    manufacturerData = new SparseArray<byte[]>();
    serviceData =  new HashMap<ParcelUuid, byte[]>();
    serviceUuids = new ArrayList<ParcelUuid>();
    txPowerLevel = 0 ;
  }
  
  /**
   * rawBytes is kept by reference, not copied. shortLocalName and txPowerLevel are not preset
   * here, so they stay null and 0 unless a matching record turns up. Parsing stops at the first
   * exception, and the fields filled so far are kept.
   */
  public BeaconAdvertisement(long timestamp, String completeLocalName, byte[] rawBytes, int rssi) {    
    this.timestamp         = timestamp;
    this.completeLocalName = completeLocalName ;
    this.rawBytes          = rawBytes;
    this.rssi              = rssi;
    this.manufacturerData  = new SparseArray<byte[]>();
    this.serviceData       = new HashMap<ParcelUuid, byte[]>();
    this.serviceUuids      = new ArrayList<ParcelUuid>();

    byte[] scanRecord = this.rawBytes;
    AdRecordList data;
    try
    {
        data = new AdRecordList();
        // Each pass reads one record. For bytes 02 01 06 the length is 2, the type 0x01 sits at
        // index 1, data starts at 2, index jumps to 3, and the data is {06}.
        for (int index = 0; index < scanRecord.length;)
        {
            // the length byte counts the type byte and the data
            byte fieldLength = scanRecord[index++];
            if (fieldLength == 0)
            {
                break;
            }

            // a zero type ends the data
            int fieldType = (scanRecord[index] & 0xff);
            if (fieldType == 0)
            {
                break;
            }

            int dataStart = index + 1;
            // After this step index points at the next record's length byte, and the range from
            // dataStart to index holds only the data, without the type byte.
            index += fieldLength;

            try
            {
                byte[] array = Arrays.copyOfRange(scanRecord, dataStart, index);
                data.add(new AdRecord(fieldLength, fieldType, array));
            }
            catch (ArrayIndexOutOfBoundsException reason)
            {
                // there me be sometimes situation that AD type is not respected
                throw new UnsupportedOperationException("Advertisement does not respect AD type format, thus cannot be correctly parsed");
            }
        }
    
        //parse name (complete name = 9, shortened name = 8)
        AdRecord cmpname = PermissionUtils.findFirst(data, 9);
        if(cmpname != null)
        {
            shortLocalName =  new String(cmpname.data) ;  
        }
        else
        {
          AdRecord shortname = PermissionUtils.findFirst(data, 8);
          if(shortname != null)
          {
              shortLocalName = new String(shortname.data) ;         
          }    	
        }  
   
        // tx power level = 10
        AdRecord GAP_TX_POWER_LEVEL = PermissionUtils.findFirst(data, 10);
        if (GAP_TX_POWER_LEVEL != null)
        {
        	// The byte is read as signed, so 0xF4 gives -12. A record with no data makes data[0]
        	// throw, which ends parsing through the outer catch.
        	txPowerLevel = GAP_TX_POWER_LEVEL.data[0];
        }
    
        // manufacturer data (vendor specific = 255)
        List<AdRecord> manufacturer = new AdRecordList();
        manufacturer.addAll(PermissionUtils.findAll(data, 255));

        for (AdRecord field : manufacturer)
        {
            // Bytes 4C 00 give the identifier 0x004C, because the code is little-endian. Only
            // records with at least two data bytes are kept, and the stored value is whatever
            // follows the code, which may be empty.
            byte[] dataArray = field.data.clone();

            // there may be no data then value is empty array
            if (dataArray.length > 1)
            {
                // first 2 bytes are manufacturer code according to spec
                int identifier = (dataArray[0] & 0xff) + ((dataArray[1] & 0xff) << 8);
                // 2 is length of manufacturer code
                manufacturerData.append(identifier, Arrays.copyOfRange(dataArray, 2, dataArray.length));
            }
        }

        // service UUIDs (16, 32 and 128 bit lists, complete and incomplete)
        List<AdRecord> uuids = new AdRecordList();
        // Complete lists are gathered before incomplete ones for each width (3 before 2, 5 before
        // 4, 7 before 6), and this order is the order of serviceUuids.
        uuids.addAll(PermissionUtils.findAll(data, 3));
        uuids.addAll(PermissionUtils.findAll(data, 2));
        uuids.addAll(PermissionUtils.findAll(data, 5));
        uuids.addAll(PermissionUtils.findAll(data, 4));
        uuids.addAll(PermissionUtils.findAll(data, 7));
        uuids.addAll(PermissionUtils.findAll(data, 6));

        for (AdRecord field : uuids) 
        {
            // The leading bytes counted by uuidLength for the record type are taken and reversed
            // from over-the-air little-endian order before BluetoothUuid.fromBytes builds the
            // UUID.
            byte[] dataArray = Arrays.copyOfRange(field.data, 0, AdRecord.uuidLength(field.type));
            PermissionUtils.reverse(dataArray);
            serviceUuids.add(BluetoothUuid.fromBytes(dataArray));
        }
    
        // service data (16, 32 and 128 bit UUID)
        List<AdRecord> serviceDatas = new AdRecordList();
        serviceDatas.addAll(PermissionUtils.findAll(data, 22));
        serviceDatas.addAll(PermissionUtils.findAll(data, 32));
        serviceDatas.addAll(PermissionUtils.findAll(data, 33));

        for (AdRecord field : serviceDatas)
        {
            // field.length also counts the type byte, so a record holding exactly one UUID passes
            // this check and maps to an empty value. A repeated UUID overwrites the earlier map
            // entry.
            if (field.length > AdRecord.uuidLength(field.type))
            {
                byte[] dataArray = Arrays.copyOfRange(field.data, 0, AdRecord.uuidLength(field.type));
                PermissionUtils.reverse(dataArray);
                ParcelUuid uuid = BluetoothUuid.fromBytes(dataArray);
                serviceData.put(uuid, Arrays.copyOfRange(field.data, AdRecord.uuidLength(field.type), field.data.length));
            }
        }
    }
    catch (Exception argument)
    {
        // best attempt
        argument.toString();
    }
  }  
}

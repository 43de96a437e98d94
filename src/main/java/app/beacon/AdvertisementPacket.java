package app.beacon;

import android.os.ParcelUuid;

import app.common.util.PermissionUtils;
import app.device.net.BluetoothUuid;
import com.telmeno.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Layout: 2-byte total size, 2-byte advertisement count, then for each advertisement an 8-byte
 * timestamp, a 1-byte field count, and fields made of a 1-byte id, a 2-byte length and the value.
 * DataOutputStream writes multi-byte values big-endian.
 */
public class AdvertisementPacket extends BasePacket {
  
  public int        length;
  public long       timestamp; 	  
  public Vector<BeaconAdvertisement> advertisements;
  
  public AdvertisementPacket() {  
  	this.reset();
  }
 
  /**
   * Clears the list and the length set by the last toBytes call.
   */
  public void reset() {
    this.length    = 0;
    this.timestamp = 0L;   
    this.advertisements = new Vector<BeaconAdvertisement>();
  }
  
  public int getAdvertisementCount() {
    return (advertisements == null) ? 0 : advertisements.size(); 
  }
   
  public byte[] toBytes() {

    // Each size added here must match what the write loop below emits under the same condition.
    int totalBytes = 4 ; // we start at 4 because the first 2 bytes are for short length and the last 2 for adv numbers
    for (BeaconAdvertisement adv: advertisements){
    	
    	//timestamp;
    	totalBytes += 8; // 8 bytes for long timestamp
    	totalBytes += 1; // 1 byte  for field count
    	
    	//rssi;
    	totalBytes += 1; // 1 byte for rssi id
    	totalBytes += 2; // 2 bytes for data length
    	totalBytes += 2; // 2 bytes for from short
    	
     	//completeLocalName;
    	if (adv.completeLocalName != null && !adv.completeLocalName.equalsIgnoreCase("")) 	{    	    
	    	totalBytes += 1; // 1 byte for completeLocarName id
	    	totalBytes += 2; // 2 bytes for data length
	    	// length() counts chars, and writeBytes writes one byte per char by dropping the high
	    	// byte, so the two counts agree.
	    	totalBytes += adv.completeLocalName.length(); // string length
    	}
     	
    	//shortLocalName;
    	if (adv.shortLocalName != null && !adv.shortLocalName.equalsIgnoreCase("")){   	    
    	  totalBytes += 1;
    	  totalBytes += 2;
    	  totalBytes += adv.shortLocalName.length(); // string lenth
    	}
    	
       	//serviceUuids
    	if (adv.serviceUuids != null){
	    	for(ParcelUuid uuid : adv.serviceUuids ) {
		    	int byteLength = new BluetoothUuid(uuid).getByteLength();
		    	if(byteLength>0) {
		    	  totalBytes += 1;
		    	  totalBytes += 2;
		    	  totalBytes += byteLength;
		    	}
	    	}
    	}
    	
     	//txPowerLevel
    	if (adv.txPowerLevel != 0){   	    
      	  totalBytes += 1;
      	  totalBytes += 2;
      	  totalBytes += 1;
      	} 
     	
     	if (adv.manufacturerData != null) {
		    for (int i=0 ; i < adv.manufacturerData.size(); i++){
		    	int byteLength = adv.manufacturerData.valueAt(i).length;
		  	  	totalBytes += 1;
		  	  	totalBytes += 2;
		  	  	// Two extra bytes hold the manufacturer id, which is stored apart from its value.
		  	  	totalBytes += 2; // for vendor id
		  	  	totalBytes += byteLength;
		    }    	
    	}
    	     	
     	//serviceData;
    	if (adv.serviceData != null && adv.serviceData.keySet() != null){
	    	for (ParcelUuid uuid : adv.serviceData.keySet() ){
		    	int byteLength = new BluetoothUuid(uuid).getByteLength();
		    	int valueLength = adv.serviceData.get(uuid).length ;
		    	  	totalBytes += 1; // 1 bytes for field id
		    	  	totalBytes += 2; // 2 bytes for data length
		    	  	totalBytes += byteLength; // byteLength for the uuid service serviceData 
		    	  	totalBytes += valueLength; // valueLength for the serviceData
		    	}
    		
    	}    	
    }
      
    
    ByteArrayOutputStream out = new ByteArrayOutputStream( totalBytes );
    DataOutputStream dos = new DataOutputStream(out);
    try {
      // start
      // put 2 bytes for the Short total bytes size			
      dos.writeShort(totalBytes);
      // put 2 bytes for the number of Advertise 
      dos.writeShort(getAdvertisementCount());
      // 1 message 	      
      for (BeaconAdvertisement adv: advertisements){
    	 
        //timestamp;
        dos.writeLong(adv.timestamp);
        int fieldCount = 1 ; //1 because rssi is always written
        
        if (adv.completeLocalName != null && !adv.completeLocalName.equalsIgnoreCase("")) fieldCount+=1;
        if (adv.shortLocalName != null && !adv.shortLocalName.equalsIgnoreCase("")) fieldCount+=1;
        if (adv.serviceUuids != null)			    fieldCount+=adv.serviceUuids.size();
        if (adv.txPowerLevel != 0)					fieldCount+=1;
        if (adv.serviceData != null) 				fieldCount+=adv.serviceData.size();
        if (adv.manufacturerData != null) 			fieldCount+=adv.manufacturerData.size();
     	     	
	 	// The field count comes before the fields. RSSI (id 1) is always first and is sent as a
	 	// 2-byte absolute value, so -70 becomes 70.
	 	dos.writeByte(fieldCount);
	 	
		//rssi field
	 	//field ID for rssi is 1
	 	dos.writeByte(1);
	 	//2 bytes wil be the value SIZE
	 	dos.writeShort(2);
	 	//2 bytes 
	 	dos.writeShort(Math.abs(adv.rssi));  
	 	
		//completeLocalName field
	 	if (adv.completeLocalName != null && !adv.completeLocalName.equalsIgnoreCase("")){	      
	 	  //field ID for name is 9
	 	  dos.writeByte(9);
	 	  //2 bytes will be the value SIZE of the string lenth
	 	  dos.writeShort(adv.completeLocalName.length());
	 	  //strings
	 	  dos.writeBytes(adv.completeLocalName);
	 	}
			    
	 	//shortLocalName;
	 	//field ID for short name is 2
	 	if (adv.shortLocalName != null && !adv.shortLocalName.equalsIgnoreCase("")){	      
	 	  dos.writeByte(2);
	 	  //2 bytes will be the value SIZE of the string lenth
	 	  dos.writeShort(adv.shortLocalName.length());
	 	  //strings
	 	  dos.writeBytes(adv.shortLocalName);
	 	}
			    
	 	//serviceUuids
	 	for (ParcelUuid uuid : adv.serviceUuids){
	 	  BluetoothUuid btUuid = new BluetoothUuid(uuid);	
	 	  int byteLength16or32 = btUuid.getByteLength();
	 	  //field ID for serviceUuids is 3
	 	  dos.writeByte(3);
	 	  //2 bytes are for the lenght of the value
	 	  dos.writeShort(byteLength16or32);		
	 	  //uuid in byte
	 	  dos.write(btUuid.toBytes());		
	 	}
			    
	 	//txPowerLevel
	  	if (adv.txPowerLevel != 0){	      
	      //field ID for txPowerLevel is 4
	  	  dos.writeByte(4);
	  	  //2 bytes will be the value SIZE (1 byte)
	  	  dos.writeShort(1);
	  	  //power level
	  	  dos.writeByte( (byte) adv.txPowerLevel);
	  	}
	 	
    	//manufacturerData;
    	for (int i=0; i< adv.manufacturerData.size(); i++){
    	    	
	      // The key is cut to 16 bits, written big-endian and then reversed, so the id goes out
	      // low byte first; 0x004C is written as 4C 00.
	      short manufacturer = (short) adv.manufacturerData.keyAt(i);
	      ByteBuffer buffer = ByteBuffer.allocate(2);
		  buffer.putShort(manufacturer); 
    	  byte[] manufactureId = buffer.array(); 
    	  	
    	  //get all bytes in one go
    	  byte[] value = adv.manufacturerData.valueAt(i);
    	  //now invert the id!!!
    	  PermissionUtils.reverse(manufactureId);

    	  //set field ID
    	  dos.writeByte(5);
    	  //2 bytes will be the value SIZE of all value length + the 2bytes for the ID
    	  dos.writeShort(manufactureId.length + value.length);
    	  // ... afterwards the FIELD is composed by the 2BYTES of the MANUFACTURER id + the value
    	  //2bytes of manufacturer ID as first value
		  dos.write(manufactureId);
		  //then the value after 2bytes of ID
		  dos.write(value);		
    	}
    	    			    
    	//ServiceData;
    	if (adv.serviceData != null && adv.serviceData.keySet() != null){
	    	for (ParcelUuid uuid : adv.serviceData.keySet() ){
		      
	    	  BluetoothUuid btUuid = new BluetoothUuid(uuid);
		    	  
	    	  int byteLength16or32 = btUuid.getByteLength();
		    	  int valueLength = adv.serviceData.get(uuid).length ;
		    	  
		    	  // field ID is acording to the uuid length
		    	  // 32bits = 14
		    	  // 128bit = 15
		    	  // other  = 6
	    		  int serviceDataId = 0;
		    	  // Integer.SIZE/8 is 4, so a 4-byte UUID uses id 14, a 16-byte UUID uses id 15,
		    	  // and anything else uses id 6. The length written covers the UUID bytes plus the
		    	  // value.
		    	  switch(byteLength16or32){
			    	  case  Integer.SIZE/8 :  serviceDataId = 14; break;
			    	  case  16 :  serviceDataId = 15; break;
			    	  default : serviceDataId= 6; break;
		    	  }
		    	  dos.writeByte(serviceDataId);
		    	  //2 bytes are for the lenght of the value
		    	  dos.writeShort(byteLength16or32 + valueLength);		
		    	  //uuid in byte
		    	  dos.write(btUuid.toBytes());	
		    	  //data in byte
		    	  dos.write(adv.serviceData.get(uuid));	
		    	    	  
		    	}  
    	}
    	  	  	  	
      }

      // A size mismatch is only logged; the bytes are still returned.
      if (dos.size() != totalBytes)
        Log.alwaysWarn(this.getClass().getName(), " We only send "+ dos.size() + "/" + totalBytes + " bytes, something's wrong!");

      dos.flush() ;
      dos.close() ;
    } catch (IOException error) {
      // On a write failure this returns null and leaves length unchanged.
      return null ;
    }
    
    // length holds the computed size, not the written size.
    this.length = totalBytes ;
    return out.toByteArray() ;
  }
 

}

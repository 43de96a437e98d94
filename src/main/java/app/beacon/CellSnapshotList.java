package app.beacon;

import com.telmeno.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout: 2-byte total size, 2-byte cell count, then for each cell an 8-byte timestamp, a
 * registered byte, a field count, and fields made of an id, a length and the value, all
 * big-endian.
 */
public class CellSnapshotList extends BasePacket {
	
	public CellSnapshotList() { 
		this.cells  = new ArrayList<>() ;
		this.cells.clear();
	}

	public List<CellSnapshot> cells ;
	
	public byte[] toBytes() {

		// Each cell costs 36 fixed bytes plus 3 + length for each non-empty string. An LTE cell
		// with no operator costs 36 + 3 + 3 = 42 bytes, so a list of one such cell totals 46.
		int totalBytes = 4 ; // we start at 4 because the first 2 bytes are for short length of data size and 2 for the number of values
		for (CellSnapshot cell: this.cells){
			totalBytes += 8 ; //8bytes for the long timestamp
			totalBytes += 1 ; //1 byte for the registered value
			totalBytes += 1 ; //1 byte for number of fields ID
			
			totalBytes+= 1 ; //1 byte for the signalDbm ID
			totalBytes+= 2; //2 byte for value size signalDbm
			totalBytes+= 2; //2 byte for the signalDbm value
			totalBytes+= 1 ; //1 byte for the cellId ID
			totalBytes+= 2; //2 byte for value size cellId(integer)
			totalBytes+= 4 ; //4 byte for the cellId interger
			totalBytes+= 1 ; //1 byte for the physicalId ID
			totalBytes+= 2; //2 byte for value size physicalId(integer)
			totalBytes+= 4 ; //4 byte for the physicalId interger
			totalBytes+= 1 ; //1 byte for the channelNumber ID
			totalBytes+= 2; //2 byte for value size channelNumber(integer)
			totalBytes+= 4 ; //4 byte for the channelNumber interger
			if(cell.radioType != null && !cell.radioType.equalsIgnoreCase("")){ //only compute size if it's not empty!!!
			totalBytes += 1 ; //1 byte for the radioType ID
			totalBytes+= 2; //2 byte for value size radioType string
			totalBytes += cell.radioType.length(); 
			}
			if(cell.operator != null && !cell.operator.equalsIgnoreCase("")){
			totalBytes += 1 ; //1 byte for the operator ID
			totalBytes+= 2; //2 byte for value size operator string
			totalBytes += cell.operator.length();
			}
		}


		ByteArrayOutputStream out = new ByteArrayOutputStream( totalBytes ) ;
		DataOutputStream dos      = new DataOutputStream(out) ;

		try {
			// start
			// put 2 bytes for the Short total bytes size			
			dos.writeShort(totalBytes) ;
			// put 2 bytes for the number of cells 
			dos.writeShort((int)( (this.cells == null) ? 0 : this.cells.size())) ;

			// 1 message 
			for (CellSnapshot cell: this.cells){
			  
			  // timestamp
			  dos.writeLong(cell.timestamp) ;

			  //registered   
			  dos.writeByte(cell.registered ? 1 : 0); //binary value [0,1]
			  
			  // The four numeric fields are always counted; the two strings count only when
			  // non-empty, matching the size pass.
			  int trickyFieldNumber = 0 ;
			  if(cell.operator != null && !cell.operator.equalsIgnoreCase("")){
			  	trickyFieldNumber += 1 ; // for operator
			  }
			  if(cell.radioType != null && !cell.radioType.equalsIgnoreCase("")){
					trickyFieldNumber += 1 ; // for radioType
				  }
				trickyFieldNumber+=1; // for signalDbm
				trickyFieldNumber+=1; // for cellId
				trickyFieldNumber+=1; // for physicalId
				trickyFieldNumber+=1; // for channelNumber
			  
			  dos.writeByte(trickyFieldNumber);
			  
				//signalDbm 
				dos.writeByte(1); // binary byte field ID for signalDbm is "1"
				// signalDbm is sent as its absolute value in 2 bytes, so -95 becomes 95.
				dos.writeShort(2); //2 bytes will be the value of the ID
				dos.writeShort(Math.abs(cell.signalDbm));  // this will be max 2 bytes (16bits signed int -32,768 to 32,767)							

				//cellId
				dos.writeByte(3); // binary byte field ID for cellId is "3"
				// cellId, physicalId and channelNumber are each written as a full 4-byte int,
				// whatever their value.
				dos.writeShort(4); //4 bytes will be the value of the cellId ID
				dos.writeInt(cell.cellId);//
				
				//physicalId
				dos.writeByte(4); // binary byte field ID for physicalId is "4"
				dos.writeShort(4); //4 bytes will be the value of the physicalId ID
				dos.writeInt(cell.physicalId);
				
				//channelNumber
				dos.writeByte(5); // binary byte field ID for channelNumber is "5"
				dos.writeShort(4); //4 bytes will be the value of the channelNumber ID
				dos.writeInt(cell.channelNumber);
				
				// Strings follow the numeric fields: radioType with id 2, then operator with id 6.
				// Each char is written as one byte.
				if(cell.radioType != null && !cell.radioType.equalsIgnoreCase("")){
					//radioType
					dos.writeByte(2); // binary byte field ID for radioType is "2"
					dos.writeShort(cell.radioType.length()); // 2 bytes will be the value size of the string
					dos.writeBytes(cell.radioType); // then the string value after the string length
				} 
				if(cell.operator != null && !cell.operator.equalsIgnoreCase("")){
					//operator
					dos.writeByte(6); // binary byte field ID for operator is "6"
					dos.writeShort(cell.operator.length()); // 2 bytes will be the value size of the string
					dos.writeBytes(cell.operator); // then the string value after the string length
				}
			}

			// A size mismatch is only logged; the bytes are still returned.
			if (dos.size() != totalBytes)
				Log.alwaysWarn(this.getClass().getName()," We only send "+ dos.size() + "/" + totalBytes + " bytes, something's wrong!");
			
		} catch (IOException error) {
			return null ;
		}

		return out.toByteArray() ;
	}
	
	/**
	 * Writes every cell to the log as a warning and returns an empty string.
	 */
	@Override
	public String toString(){
		int size = this.cells.size();
		Log.alwaysWarn(CellSnapshotList.class.getSimpleName(),"CellInfoList number : " +size );
		for(CellSnapshot cell : this.cells ){
			Log.alwaysWarn(CellSnapshotList.class.getSimpleName(),"CellInfo : [" + cell.radioType +"] :  id:"+cell.cellId+" psc:"+cell.physicalId + " [" + cell.signalDbm + "dbm]...Reigstred : " + cell.registered );
		}
		return "";
	}
}

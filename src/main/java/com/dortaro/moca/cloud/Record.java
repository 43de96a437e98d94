/*
 * Wraps a payload for upload as a base64 string plus a token derived from the payload and the app
 * secret. Payloads arrive as raw strings or JSON, or as MessagePack bytes that the Builder packs
 * from PropertyContainer value maps: a single item packs as one string-keyed map, several as an
 * array of such maps. unpackObjectRecord reads a single map back into a PropertyContainer.
 */
package com.dortaro.moca.cloud;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.utils.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

public class Record {

	private String _payloadBase64;
	private String _payloadToken;

	/**
	 * The token and the base64 text are both computed from the same payload, so the two getters
	 * always describe the same content.
	 */
	public Record(String payload) {
		_payloadToken = Strings.md5WithSecret(payload, MOCA.getAppSecret());
		_payloadBase64 = Strings.toBase64String(payload);
	}

	public Record(byte[] payload) {
		_payloadToken = Strings.md5WithSecret(payload, MOCA.getAppSecret());
		_payloadBase64 = Strings.toBase64(payload);
	}
	
	public Record(JSONObject object) {
		this(object.toString());
	}	
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	/**
	 * Writes an array header sized to the list, then one map per container; an empty list gives an
	 * empty array.
	 */
	public static byte[] packObjectArrayRecord(List<PropertyContainer> records) throws IOException {
		MessagePack msgpack = new MessagePack();
		BufferPacker packer = msgpack.createBufferPacker();
		// this is an array
		packer.writeArrayBegin(records.size());
		for(PropertyContainer item : records) {
			writeSVMap(packer, item.asValueMap());
		}
		packer.writeArrayEnd();
		return packer.toByteArray();
	}
	
	public static byte[] packObjectRecord(PropertyContainer record) throws IOException {
		MessagePack msgpack = new MessagePack();
		BufferPacker packer = msgpack.createBufferPacker();
		writeSVMap(packer, record.asValueMap());
		return packer.toByteArray();
	}
	
	/**
	 * Expects every key to be a string, matching what writeSVMap writes; values are read as
	 * generic MessagePack values.
	 */
	private static Map<String, Value> readSVMap(Unpacker unpacker) throws IOException {
		int size = unpacker.readMapBegin();
		Map<String, Value> result = new HashMap<String, Value>(size);
		for(int i = 0; i < size; ++i) {
			// this will be a string
			String key = unpacker.readString();
			Value value = unpacker.readValue();
			result.put(key, value);
		}
		unpacker.readMapEnd();
		return result;
	}
	
	/**
	 * Expects the single-map layout that packObjectRecord writes, not the array layout from
	 * packObjectArrayRecord.
	 */
	public static PropertyContainer unpackObjectRecord(byte[] packedRecord) throws IOException {
		MessagePack msgpack = new MessagePack();
		Unpacker unpacker = msgpack.createBufferUnpacker(packedRecord);
		PropertyContainer result = 
			new PropertyContainer(readSVMap(unpacker));
		return result;
	}
	
	private static void writeSVMap(Packer packer, Map<String, Value> item) throws IOException {
		packer.writeMapBegin(item.size());
		for(Map.Entry<String, Value> e : item.entrySet()) {
			packer.write(e.getKey());
			packer.write(e.getValue());
		}
		packer.writeMapEnd();
	}
		
	public String getPayloadBase64() {
		return _payloadBase64;
	}

	public String getPayloadToken() {
		return _payloadToken;
	}
	
	public static class Builder {
		
		public List<PropertyContainer> _list;
		
		public Builder() {
			_list = new LinkedList<PropertyContainer>();
		}
		
		public Builder add(PropertyContainer object) {
			_list.add(object);
			return this;
		}
		
		/**
		 * The shape depends on the count: one item gives a bare map, two or more give an array,
		 * and zero throws IllegalStateException, so a receiver must handle both shapes.
		 */
		public Record build() throws IOException {
			final int num = _list.size();
			if(num == 1) {
				byte[] rawPacked = packObjectRecord(_list.get(0));
				return new Record(rawPacked);
			}
			else if(num > 0) {
				byte[] rawPacked = packObjectArrayRecord(_list);
				return new Record(rawPacked);					
			}
			else {
				throw new IllegalStateException("Cannot build empty record");
			}
		}
		
		/**
		 * Emits an array even when the list holds one item, unlike build; an empty list still
		 * throws IllegalStateException.
		 */
		public Record buildAsArray() throws IOException {
			if(_list.size() > 0) {
				byte[] rawPacked = packObjectArrayRecord(_list);
				return new Record(rawPacked);					
			}
			else {
				throw new IllegalStateException("Cannot build empty record");
			}
		}
	}
}

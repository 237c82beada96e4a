/*
 * Converts between plain objects and protobuf bytes. serialize and the three-argument deserialize
 * copy @DataMember fields by Order number into or out of a DynamicMessage described by
 * DescriptorBuilder. The public deserialize picks a path from the target class: String, byte[],
 * Integer and Boolean use hand-written tag loops, List types collect raw entries, and everything
 * else goes through the descriptor.
 */
package com.velritia.sfa.webapiclient;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.DynamicMessage.Builder;
import com.google.protobuf.InvalidProtocolBufferException;
import com.velritia.sfa.db.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;

public class ProtoSerializer {

	/**
	 * The low three bits of a tag hold the wire type; the remaining bits hold the field number.
	 */
	static final int TAG_TYPE_BITS = 3;
	
	/**
	 * Defines mask for deriving wire type from tag.
	 */
	static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;
	
	static byte[] serialize(Object in){
		Descriptor type = DescriptorBuilder.getDescriptor(in.getClass());
		Builder builder = DynamicMessage.newBuilder(type);
		
		Field[] fields = in.getClass().getDeclaredFields();
		for (Field field : fields) {
			DataMember attr = field.getAnnotation(DataMember.class);
			if (attr != null) {
				Object val = null;
				try {
					val = field.get(in);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
				
				if (val != null) {
					builder.setField(type.findFieldByNumber(attr.Order()), val);
				}
			}
		}
		return builder.build().toByteArray();
	}
	
	/**
	 * The four scalar targets are checked first. Otherwise the class is created through its no-arg
	 * constructor. List types are then filled with raw byte[] entries, and other classes field by
	 * field.
	 */
	public static <T> T deserialize(byte[] data, Class<T> inferedClass) {
		
		Object result;
		
		if(Utils.isString(inferedClass)){
			result = deserializeString(data);
		}
		else
		if(inferedClass == byte[].class){
			result = deserializeByteArray(data);
		}
		else 
		if(inferedClass == Integer.class){
			result = deserializeInteger(data);
		}else
		if(inferedClass == Boolean.class){
			result = deserializeBoolean(data);
		}
		else{
			T newObject = null;
			try {
				newObject = inferedClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} 
			
			if(List.class.isAssignableFrom(inferedClass)){
				result = deserializeList(data, (Class<? extends Collection>) inferedClass, (Collection) newObject);	
			}else{
				result = deserialize(data, inferedClass, newObject);	
			}
		}
		
		return (T)result;
	}

	/**
	 * Reads tags until the input ends or readTag returns 0, keeping the last wire-type-2 value as
	 * a string. Empty input yields null. Example: bytes 0A 02 68 69 give tag 10, and 10 & 7 = 2,
	 * so a two-byte string is read.
	 */
	static String deserializeString(byte[] data){
		
		String result = null;
		CodedInputStream is = CodedInputStream.newInstance(data);
		boolean done = false;
		try {
		while (!done) {
			if (is.isAtEnd()) {
				break;
			}
			
			int tag = is.readTag();
			switch(tag) {
			case 0:
				done = true;
				break;
			default:
				int tagWireType = getTagWireType(tag);
				if (tagWireType == 2) {
					result = is.readString();
				}
				break;
			}
		}
		} catch (IOException e) {
			// A read error dumps length, hex and UTF-8 text to stdout, then rethrows it unchecked.
			System.out.println("DataLength: " + Integer.toString(data.length) + " HexData: " + Utils.toHexString(data));
			System.out.println("DataString: " + new String(data, Charset.forName("UTF-8")));
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Same loop as deserializeString, but reads varint (wire type 0) values as booleans and prints
	 * each tag and wire type.
	 */
	@SuppressWarnings("unchecked")
	static Boolean deserializeBoolean(byte[] data){
		
		Boolean result = null;
		CodedInputStream is = CodedInputStream.newInstance(data);
		boolean done = false;
		
		try {
		while (!done) {
			if (is.isAtEnd()) { 
				break;
			}
			int tag = is.readTag();
			System.out.println("readTag() - " + Integer.toString(tag));
			switch (tag) {
			case 0:
				done = true;
				break;
			default:
				int tagWireType = getTagWireType(tag);
				System.out.println("getTagWireType() - " + Integer.toString(tagWireType));
				if (tagWireType == 0) {
					result = is.readBool();
				}
				break;
			}
		}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Example: bytes 08 96 01 give tag 8 (field 1, wire type 0), then 0x16 + (1 << 7) = 150. No
	 * varint field returns null.
	 */
	static Integer deserializeInteger(byte[] data){
		
		Integer result = null;
		CodedInputStream is = CodedInputStream.newInstance(data);
		boolean done = false;
		
		try {
		while (!done) {
			if (is.isAtEnd()) {
				break;
			}
			int tag = is.readTag();
			switch (tag) {
			case 0:
				done = true;
				break;
			default:
				int tagWireType = getTagWireType(tag);
				if (tagWireType == 0) {
					result = is.readRawVarint32();
				}
				break;
			}
		}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Like deserializeString, but returns the last length-delimited value as raw bytes.
	 */
	static byte[] deserializeByteArray(byte[] data){
		
		byte[] result = null;
		CodedInputStream is = CodedInputStream.newInstance(data);
		boolean done = false;
		
		try {
		while (!done) {
			if (is.isAtEnd()) {
				break;
			}
			int tag = is.readTag();
			switch (tag) {
			case 0:
				done = true;
				break;
			default:
				int tagWireType = getTagWireType(tag);
				if (tagWireType == 2) {
					result = is.readByteArray();
				}
				break;
			}
		}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Matches the repeated bytes field DescriptorBuilder gives ArrayList. Each length-delimited
	 * entry is read as a length varint plus that many bytes, and is added as a byte[] whatever
	 * element type the collection declares.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Collection> T deserializeList(byte[] data, Class<? extends Collection> inferredClass, T instance) {
		
		CodedInputStream is = CodedInputStream.newInstance(data);
		boolean done = false;
		
		try {
		while (!done) {
			if (is.isAtEnd()) {
				break;
			}
			int tag = is.readTag();
			switch (tag) {
			case 0:
				done = true;
				break;
			default:
				int tagWireType = getTagWireType(tag);
				if (tagWireType == 2) {
					int size = is.readRawVarint32();
					byte[] bytes = is.readRawBytes(size);
					instance.add(bytes);
				}
				break;
			}
		}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		return instance;
	}
	
	/**
	 * Derives wire type from tag.
	 */
	public static int getTagWireType(int tag) {
		// Example: tag 18 is field 2, and 18 & 7 gives wire type 2.
		return tag & TAG_TYPE_MASK;
	}
	
	/**
	 * Unset fields come back from getField as defaults (empty string, 0, false), not null, so the
	 * instance's starting values are overwritten. Bytes arrive as ByteString and become byte[] for
	 * byte[] fields.
	 */
	@SuppressWarnings("unchecked")
	static <T> T deserialize(byte[] data,
			Class<T> inferedClass, T instance) {

		Descriptor type = DescriptorBuilder.getDescriptor(inferedClass);
		DynamicMessage message = null;
		try {
			message = DynamicMessage.parseFrom(type, data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		Field[] fields = inferedClass.getDeclaredFields();
		for (Field field : fields) {
			DataMember attr = field.getAnnotation(DataMember.class);
			if(attr!=null){
				Object val = message.getField(type.findFieldByNumber(attr.Order()));
				if (val != null) {
					try {
						if (field.getType().isAssignableFrom(byte[].class)) {
							field.set(instance, ((ByteString) val).toByteArray());
						} else {
							field.set(instance, val);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;

	}
	
	/**
	 * Every call throws, whatever the arguments.
	 */
	static <T> T deserialize(byte[] data, Type resType) {
		throw new RuntimeException("Not implemented");
	}
	
	/**
	 * Wraps reflective failures in a RuntimeException instead of printing them.
	 */
	public static<E> E newInstance(Class<E> inferedClass) {
		
		try {
			return inferedClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies in 63-byte reads until read returns 0 or -1. Closing the buffered wrapper also closes
	 * the given stream, on return or on error.
	 */
	public static byte[] readBytesToEnd(InputStream is) throws IOException {
		
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
	    
	    BufferedInputStream bufferedStream = new BufferedInputStream(is, 8192);
	    try {
	        int bytesRead;
	        byte[] buffer = new byte[63];
	        while ((bytesRead = bufferedStream.read(buffer)) > 0) {
	            bytes.write(buffer, 0, bytesRead);
	        }
	        return bytes.toByteArray();
	    } finally {
	    	bufferedStream.close();
	    }
   
	}
}

/*
 * Static helpers that round-trip objects through standard Java serialization in memory, logging
 * any failure under ERR_INTERNAL_SYSTEM and returning null instead of throwing.
 */
package com.ibm.research.time_series.ml.analytics.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final public class UtilsJavaSerialization {

	public static final String	ERR_INTERNAL_SYSTEM		= "ERR_INTERNAL_SYSTEM";
	private static final Logger logger = LogManager.getLogger(UtilsJavaSerialization.class);
	
	/**
	 * Serializes the specified object with Java serialization.
	 *
	 * @param obj	the object to serialize
	 * @return		the serialized bytes, or {@code null} if serialization fails
	 */
	
	public static final byte[] obj2bytes(Object obj){
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(stream);
			oos.writeObject(obj);
			// Flush pushes buffered object data into the byte stream before its contents are
			// copied.
			oos.flush();
			return stream.toByteArray();
		} catch (Exception ex) {
			// The cause is wrapped so the log entry carries the shared error code as its message.
			logger.error(new Exception(UtilsJavaSerialization.ERR_INTERNAL_SYSTEM, ex));
		}
		return null;
		
	}
	
	public static final Object bytes2obj(byte[] bytes, String clsname){
		
		ObjectInputStream ois;
		try {
			// A null return means either a failure or a serialized null, and callers cannot tell
			// the two apart.
			ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return ois.readObject();
		} catch (Exception ex) {
			logger.error(new Exception(UtilsJavaSerialization.ERR_INTERNAL_SYSTEM, ex));
		}
		return null;
	}
	
		
}

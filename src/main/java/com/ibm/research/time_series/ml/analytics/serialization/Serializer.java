/*
 * Converts objects to byte arrays and back, and Type lists JAVA and KRYO.
 */
package com.ibm.research.time_series.ml.analytics.serialization;

public interface Serializer {
    byte[] obj2bytes(Object obj);
    Object bytes2obj(byte[] bytes, String clsname);

    enum Type {
    	JAVA, KRYO
    }
}

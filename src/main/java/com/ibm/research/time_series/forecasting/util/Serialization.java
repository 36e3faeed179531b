package com.ibm.research.time_series.forecasting.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utility class for Serialization and deserialization
 */
public class Serialization {

    public static Serializable deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream in = new ObjectInputStream(bis);
        // The stream is not closed; it only wraps the in-memory array.
        return (Serializable) in.readObject();
    }

    public static byte[] serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        ObjectOutputStream o = new ObjectOutputStream(b);
        o.writeObject(obj);
        // Closing before toByteArray ensures all buffered stream data has reached b.
        o.flush();
        o.close();
        return b.toByteArray();
    }

    /**
     * Serialize an array of objects.
     * 
     * @param obj
     *            The objects to serialize.
     * @return The array of serialized objects.
     * @throws IOException
     *             if the serialization fails.
     */
    public static byte[] serializeObjectArray(Serializable... obj) throws IOException {
        // Varargs packs the objects into one Serializable[] written as a single object, which lets
        // deserializeObjectArray cast it back.
        return serialize(obj);
    }

    /**
     * Deserialize an array of objects.
     * 
     * @param bytes
     *            An array of objects.
     * @return Deserialized array of objects.
     * @throws IOException
     *             if the deserialization fails.
     * @throws ClassNotFoundException
     *             if the deserialization fails.
     */
    public static Serializable[] deserializeObjectArray(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream in = new ObjectInputStream(bis);
        // The bytes must hold a Serializable[], as serializeObjectArray writes; anything else
        // throws ClassCastException.
        return (Serializable[]) in.readObject();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T nmm) {
        try {
            // Makes a deep copy by a round trip through a one-element array; every reachable
            // object must be serializable. Failures are rethrown as IllegalArgumentException with
            // the cause kept.
            return (T) deserializeObjectArray(serializeObjectArray(nmm))[0];
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not serialize/deserialize instance: " + e.getMessage(), e);
        }
    }
}

/*
 * Defines matching an item set against a window, plus JSON persistence through Java serialization.
 * writeJson serializes the whole matcher into the binary field "matcher", which Jackson emits as
 * base64 text. fromJson decodes that text with the standard decoder and deserializes it. While
 * deserializing, it accepts only primitive classes or ItemSetMatcher subtypes.
 */
package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Base64;

public interface ItemSetMatcher<T> extends JsonIO, Serializable {

    /**
     * Implementations in this package return the matched observations, or null when the window
     * does not satisfy the item set.
     */
    public ObservationCollection<T> matches(ItemSet<T> items, ObservationCollection<T> window);    

	@Override
	public default void writeJson(JsonGenerator gen) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = new ObjectOutputStream(bos);   
		out.writeObject(this);
		// Closing flushes the object stream, so bos holds every serialized byte before toByteArray
		// reads it.
		out.close();
		out.close();
		gen.writeBinaryField("matcher", bos.toByteArray());
	}	
	
	static public <T> ItemSetMatcher<T> fromJson(JsonNode json) throws IOException, ClassNotFoundException{
		byte [] data = Base64.getDecoder().decode(json.get("matcher").asText().getBytes("UTF-8"));
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ObjectInput in = new ObjectInputStream(bis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> cls = super.resolveClass(desc);
				// Every class named in the stream passes through here, so any other type aborts
				// reading with InvalidClassException before an instance is built.
				if (cls.isPrimitive() || ItemSetMatcher.class.isAssignableFrom(cls)) {
					return cls;
				}
				throw new InvalidClassException(desc.getName(), "not an item set matcher");
			}
		};
		Object o  = in.readObject();
		// The generic parameter is not checked at runtime; only the matcher type itself was
		// enforced during reading.
		return (ItemSetMatcher<T>)o;
	}
    
}

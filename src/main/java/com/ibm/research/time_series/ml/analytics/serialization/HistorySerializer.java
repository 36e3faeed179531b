/*
 * Kryo collection serializer that keeps a History's depth with its elements, writing the depth as
 * an int before the elements and restoring it on read.
 */
package com.ibm.research.time_series.ml.analytics.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.ibm.research.time_series.ml.analytics.util.History;

import java.util.Collection;

public class HistorySerializer extends CollectionSerializer {
	 public HistorySerializer () {
		
		 super();
	}
	
	 public HistorySerializer (Class elementClass, com.esotericsoftware.kryo.Serializer elementSerializer) {
		 super();
		 setElementClass(elementClass, elementSerializer);
	}
	

	/**
	 * Fixes the element class and its serializer, and this form also sets whether elements may be
	 * null.
	 */
	public HistorySerializer (Class elementClass, com.esotericsoftware.kryo.Serializer elementSerializer, boolean elementsCanBeNull) {
		super();
		setElementClass(elementClass, elementSerializer);
		setElementsCanBeNull(elementsCanBeNull);
	}
	
	
	  @Override
	  public void write (Kryo kryo, Output output, Collection collection){ 
		 if (collection instanceof History)
		 {
			 History<?> hist = (History<?>)collection;
			 output.writeInt(hist.getDepth());
			 
		 }
		 super.write(kryo, output, collection);
	}
	  
	  @Override
	  public History<?> read (Kryo kryo, Input input, Class<Collection> clazz){
		  // Reads the depth int first, as write places it ahead of the elements for a History,
		  // then fills a new History with the decoded elements.
		  int histDepth = input.readInt();
		  Collection<?> collection = super.read(kryo, input, clazz );
		  History hist = new History();
		  hist.setDepth(histDepth);
			for (Object o: collection)
				hist.add(o);
		  
	  return hist;
		  
			
	  }

}

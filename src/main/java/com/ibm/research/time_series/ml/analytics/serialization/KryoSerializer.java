/*
 * Turns objects into Kryo bytes and back, optionally through GZIP. Each thread gets its own Kryo,
 * set up with the History serializer and the thread's context class loader. A class with a nested
 * class whose name contains SerializationProxy and which declares readResolve is written as its
 * writeReplace result. On read, such a class is restored by calling readResolve on the decoded
 * object. Checked exceptions from either direction are rethrown unchanged.
 */
package com.ibm.research.time_series.ml.analytics.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.JavaSerializer;
import com.ibm.research.time_series.ml.analytics.util.History;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class KryoSerializer implements Serializer {

	/**
	 * Per-class memo of the proxy lookup, and both maps are filled together under the lock on this
	 * map.
	 */
	private Map<Class<?>, Boolean> proxyCheckCache = new HashMap<>();
	private Map<Class<?>, Class<?>> proxyClassCache = new HashMap<>();

	private boolean compressed = false;

    /**
     * Kryo instances are not shared between threads, so each thread lazily builds its own on first
     * get.
     */
    private final static ThreadLocal<Kryo> kryoHolder = new ThreadLocal<Kryo>() {

    	@Override
    	protected final Kryo initialValue() {
    		final Kryo k = new Kryo();
    		// Falls back to Objenesis instantiation for classes without a usable no-argument
    		// constructor.
    		k.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    		k.register(History.class, new HistorySerializer());
    		k.setClassLoader(Thread.currentThread().getContextClassLoader());
    		return k;
    	}
    	
    };
	
	/**
	 * Registers the class only on the calling thread's Kryo, and if the class cannot be found the
	 * stack trace is printed and nothing is registered.
	 */
	private static void registerClass(String className, com.esotericsoftware.kryo.Serializer serializer)
	{
		Class<?> clazz;
		try {
			clazz = Class.forName(className, false, KryoSerializer.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		kryoHolder.get().register(clazz, serializer);
	}
	
	public KryoSerializer() {
		this(false);
	}

	public KryoSerializer(boolean compressed) {
		this.compressed = compressed;
	}

	@Override
	public byte[] obj2bytes(Object obj) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			Object objToSerialize = obj;

			if (hasSerializationProxy(obj.getClass())) {
				// Serialize the proxy returned by writeReplace instead of the object itself
				Method writeReplace = obj.getClass().getDeclaredMethod("writeReplace");
				writeReplace.setAccessible(true);
				objToSerialize = writeReplace.invoke(obj);
			}

			Output output;
			if (compressed) {
				output = new Output(new GZIPOutputStream(stream));
			} else {
				output = new Output(stream);
			}

			// Registered on every call, since registration lives on each thread's Kryo and the
			// current thread may not have it yet.
			String testclass = "com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile";
			registerClass(testclass, new JavaSerializer());
			kryoHolder.get().writeClassAndObject(output, objToSerialize);
			// Closing the Output also finishes the GZIP stream, so the bytes are complete before
			// toByteArray.
			output.flush();
			output.close();

			return stream.toByteArray();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public Object bytes2obj(byte[] bytes, String clsname){
		
		Input input = null;
		Object obj;
		
		try{
			// The named class only decides whether a proxy is expected, and the concrete type is
			// read from the stream itself.
			Class<?> objClass = Class.forName(clsname);
			if (compressed)
				input = new Input(new GZIPInputStream(new ByteArrayInputStream(bytes)));
			else
				input = new Input(new ByteArrayInputStream(bytes));

			String testclass = "com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile";
			registerClass(testclass, new JavaSerializer());

			if (hasSerializationProxy(objClass)) {
				// The stored object is a proxy: resolve it back to the original object
				obj = kryoHolder.get().readClassAndObject(input);
				Method readResolve = obj.getClass().getDeclaredMethod("readResolve");
				readResolve.setAccessible(true);
				obj = readResolve.invoke(obj);
            } else {
				obj = kryoHolder.get().readClassAndObject(input);
			}

			input.close();

			return obj;
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
	    }
	}

	/**
	 * Scans for a proxy once per class and answers later calls from the cache.
	 */
	private boolean hasSerializationProxy(Class<?> clazz) {
		synchronized (proxyCheckCache) {
			if (!proxyCheckCache.containsKey(clazz)) {
				Class<?> proxyClass = findSerializationProxy(clazz);

				if (proxyClass != null) {
					proxyCheckCache.put(clazz, true);
					proxyClassCache.put(clazz, proxyClass);
				} else {
					proxyCheckCache.put(clazz, false);
				}
			}
		}

		return proxyCheckCache.get(clazz);
	}

	private static Class<?> findSerializationProxy(Class<?> clazz) {
		Class<?> proxyClass = null;

		// Takes the first nested class whose name contains SerializationProxy and that declares
		// readResolve itself, since getDeclaredMethod does not see an inherited readResolve.
		for (Class<?> nested : clazz.getDeclaredClasses()) {
			if (nested.getName().contains("SerializationProxy")) {
				Method readResolve = null;

				try {
					readResolve = nested.getDeclaredMethod("readResolve");
				} catch (Exception e) {

				}

				if (readResolve != null) {
					proxyClass = nested;
					break;
				}
			}
		}

		return proxyClass;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

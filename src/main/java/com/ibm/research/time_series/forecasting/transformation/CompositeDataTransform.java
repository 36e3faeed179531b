/*
 * Chains parsable transforms: each pair passes through the stages in order, each stage's whole
 * output feeds the next, and untransform walks the stages backwards. Specifications round-trip
 * through TransformParser, and equality, hashing and cloning go stage by stage.
 */
package com.ibm.research.time_series.forecasting.transformation;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A chain of transforms: data goes through them in order, and is untransformed in reverse order.
 */
public class CompositeDataTransform extends AbstractDataTransform implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = 6734003431870498224L;

	public static final String ID = "Composite";

	private IParsableOnlineDataTransform[] transforms;

	public CompositeDataTransform() {
		// With an empty chain, transform wraps the pair unchanged and untransform returns the
		// value as is.
		this(new ArrayList<>());
	}

	public CompositeDataTransform(IParsableOnlineDataTransform first, IParsableOnlineDataTransform second) {
		this(Arrays.asList(first, second));
	}

	public CompositeDataTransform(List<IParsableOnlineDataTransform> transforms) {
		// Copies the list into an array, so later changes to the list don't alter the chain.
		this.transforms = transforms.toArray(new IParsableOnlineDataTransform[0]);
	}

	@Override
	public TransformedData transform(long time, double value) throws PMException {
		TransformedData data = new TransformedData(time, value);
		for (IParsableOnlineDataTransform t : transforms) {
			// Uses the stage's batch transform, since a stage may emit several pairs, e.g.
			// buffered earlier times, and all of them must go to the next stage.
			data = t.transform(data.times, data.values);
			// A null from any stage means no data yet, and later stages are not called.
			if (data == null)
				return null;
		}
		return data;
	}

	@Override
	public double untransform(long time, double value) {
		// Each stage gets the same time, with the value coming from the stage after it.
		for (int i = transforms.length - 1; i >= 0; i--)
			value = transforms[i].untransform(time, value);
		return value;
	}

	@Override
	public void reset() {
		for (IParsableOnlineDataTransform t : transforms)
			t.reset();
	}

	@Override
	public String getTransformerName() {
		StringBuilder sb = new StringBuilder();
		for (IParsableOnlineDataTransform t : transforms) {
			if (sb.length() > 0)
				sb.append(':');
			sb.append(t.getTransformerName());
		}
		return sb.toString();
	}

	@Override
	public String getParseID() {
		return ID;
	}

	/**
	 * @return the specification of each transform of the chain
	 */
	@Override
	public String[] getInitializationArguments() {
		String[] args = new String[transforms.length];
		for (int i = 0; i < args.length; i++)
			args[i] = transforms[i].toString();
		return args;
	}

	/**
	 * @param args a transform specification per argument
	 */
	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String[] args) {
		List<IParsableOnlineDataTransform> list = new ArrayList<>();
		for (String arg : args)
			list.add(TransformParser.INSTANCE.parse(arg));
		// Assigned only after every specification parses, so a parse that throws leaves the old
		// chain in place.
		transforms = list.toArray(new IParsableOnlineDataTransform[0]);
		return this;
	}

	@Override
	public CompositeDataTransform clone() {
		CompositeDataTransform clone = (CompositeDataTransform) super.clone();
		// Each stage is cloned, so the copy's state is independent of this one.
		clone.transforms = new IParsableOnlineDataTransform[transforms.length];
		for (int i = 0; i < transforms.length; i++)
			clone.transforms[i] = transforms[i].clone();
		return clone;
	}

	@Override
	public String toString() {
		// Joins stage specifications with ':' and, unlike other parsable transforms, writes no
		// Composite(...) wrapper.
		return String.join(":", getInitializationArguments());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(transforms);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		// Stages are compared in order, so the same transforms in another order are not equal.
		return Arrays.equals(transforms, ((CompositeDataTransform) obj).transforms);
	}
}

package com.ibm.research.time_series.forecasting.util.optimizer.grid;

import java.util.ArrayList;
import java.util.List;

public class DoubleSearchSpace implements IParameterSearchSpace<DoubleParameter> {

	private String name;
	// the min/max are the follows: we will never see values below min or above
	// max
	private double min;
	private double max;
	// if min == max, the search space is a single discrete parameter setting
	private int nextSteps;
	// at any time, the search space is: min, min+stepSize, min+2*stepSize, ...,
	// max
	private double stepSize;

	public DoubleSearchSpace(String name, double min, double max, int nextSteps) {
		// The step splits the range evenly. For example 0..1 with nextSteps 3 gives a step of 1/3.
		// With min == max the step is 0, which is accepted.
		this(name, min, max, (max - min) / nextSteps, nextSteps);
	}

	public DoubleSearchSpace(String name, double min, double max, double stepSize, int nextSteps) {
		super();
		// When min == max all further checks are skipped, so any step size and nextSteps pass.
		if (max < min) {
			throw new IllegalArgumentException("max must be larger than min");
		} else if (max != min) {
			if (nextSteps < 2) {
				throw new IllegalArgumentException("next steps must be 2 or larger");
			}
			if (stepSize <= 0) {
				throw new IllegalArgumentException("step size must be positive if min != max");
			}
			if (stepSize > max - min) {
				throw new IllegalArgumentException("step size must be smaller than the range");
			}
		}
		this.name = name;
		this.min = min;
		this.max = max;
		this.nextSteps = nextSteps;
		this.stepSize = stepSize;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<DoubleParameter> getValues() {
		double localMin = min;
		double localMax = max;
		String name = getName();
		List<DoubleParameter> values = new ArrayList<>();
		double current = localMin;
		if (current != localMax) {
			// Stops half a step before max, so floating-point drift cannot add a value almost
			// equal to max before max itself. For example 0..1 with step 1/3 yields 0, 1/3, 2/3,
			// then 1.
			while (current < localMax - stepSize / 2) {
				values.add(new DoubleParameter(name, current));
				current += stepSize;
			}
		}
		// Max is always the last entry, and the only entry when min == max.
		values.add(new DoubleParameter(name, localMax));
		return values;
	}

	@Override
	public IParameterSearchSpace<DoubleParameter> refineSearchSpace(DoubleParameter previousValue) {
		double newStepSize = stepSize;
		// The new range is one old step wide, centred on the previous value. For example 1/3 with
		// step 1/3 gives [1/6, 1/2].
		double newMin = previousValue.getValue() - newStepSize / 2;
		double newMax = previousValue.getValue() + newStepSize / 2;
		// clamp the new range to the current min/max
		int numStepsExpected = 1;
		if (newMin < min) {
			newMin = min;
			numStepsExpected++;
		}
		if (newMax > max) {
			newMax = max;
			numStepsExpected++;
		}
		// if we cut off the min/max, we cannot prepare for the new step size at
		// the min/max, therefore we increase
		// the step size
		boolean resize = numStepsExpected != 1 && newMax != newMin;
		if (resize) {
			// increase the step size to cover the previously missing range as
			// well
			newStepSize = 2 * (newMax - newMin) / nextSteps;
			return new DoubleSearchSpace(name, newMin, newMax, newStepSize, nextSteps);
		}
		return new DoubleSearchSpace(name, newMin, newMax, nextSteps);
	}

	@Override
	public String toString() {
		return "DoubleSearchSpace [name=" + name + ", min=" + min + ", max=" + max + ", nextSteps=" + nextSteps
				+ ", stepSize=" + stepSize + "]";
	}

}

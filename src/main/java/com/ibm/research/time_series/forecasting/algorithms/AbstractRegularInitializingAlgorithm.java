package com.ibm.research.time_series.forecasting.algorithms;

import com.ibm.research.time_series.forecasting.algorithms.internal.DataBuffer;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.util.Arrays;

/**
 * Base class for regular algorithms that perform some kind of initialization when enough data has
 * been received. It handles training the model with a buffer of observations.
 */
public abstract class AbstractRegularInitializingAlgorithm
		extends AbstractRegularErrorTrackingAlgorithm implements IRegularOnlineAlgorithm, Cloneable {
	private static final long serialVersionUID = -3563003448668477181L;

	private int minTrainingBufferLen = -1;
	private DataBuffer trainingBuffer = null;
	private int sampleCount = -1;

	private final int numDataHeldOut;

	public AbstractRegularInitializingAlgorithm(AbstractRegularInitializingAlgorithmBuilder<?, ?> builder) {
		super(builder);
		numDataHeldOut = resolveNumHeldOut(builder.getErrorHorizonLength(), builder.getNumHeldOut());
	}

	/**
	 * Create an algorithm that supports a given error horizon length.
	 *
	 * @param errorHorizonLength
	 *        the number of samples needed to begin producing errors
	 * @param numHeldOut
	 *        the number of samples to be left out during initial training.
	 *
	 * @param useFullErrorHistory
	 *        true if the error history should be stored in memory.
	 */
	public AbstractRegularInitializingAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, int numHeldOut) {
		super(errorHorizonLength, useFullErrorHistory);
		this.numDataHeldOut = resolveNumHeldOut(errorHorizonLength, numHeldOut);
	}

	/**
	 * A negative numHeldOut asks for the default, which is the error horizon length, or 0 when the
	 * horizon is not positive. A positive numHeldOut needs a positive horizon and must be at least
	 * the horizon. Zero passes through unchanged. For example, horizon 5 with -1 gives 5, and
	 * horizon 5 with 3 throws.
	 */
	private static int resolveNumHeldOut(int errorHorizonLength, int numHeldOut) {
		if (numHeldOut < 0) {
			if (errorHorizonLength <= 0) {
				numHeldOut = 0;
			} else {
				numHeldOut = errorHorizonLength;
			}
		} else if (numHeldOut > 0) {
			if (errorHorizonLength <= 0) {
				throw new IllegalArgumentException("held out data must not be set when horzon length is 0 or less");
			}
			if (numHeldOut < errorHorizonLength) {
				throw new IllegalArgumentException(
						"numDataHeldOut must be at least as large as errorHorizonLength: " + numHeldOut + " < "
								+ errorHorizonLength);
			}
		}
		return numHeldOut;
	}

	@Override
	protected final void updateModelAfterComputingResidual(double value) {

		// The buffer is dropped once training succeeds, so a null buffer on an initialized model
		// means every further value goes straight to the trained model.
		if (isInitialized() && trainingBuffer == null) {
			// if you get here, this is no longer in initialization mode
			updateInitializedModel(value);
			sampleCount = Math.max(sampleCount, 0) + 1;
		} else {

			// The minimum is read once after each reset and then padded by the held-out count. For
			// example, a minimum of 10 with 3 held out means 13 values are buffered before the
			// first training attempt.
			if (minTrainingBufferLen < 0) {
				minTrainingBufferLen = getMinimumTrainingBufferSize();
				if (minTrainingBufferLen <= 0) {
					throw new RuntimeException("minimum training buffer size must be a positive value.");
				}
				minTrainingBufferLen += numDataHeldOut;
			}

			int initializationSamples = (trainingBuffer == null) ? 0 : trainingBuffer.size();
			// This counts the incoming value, which is not yet appended.
			initializationSamples++;

			if (trainingBuffer == null) {
				trainingBuffer = new DataBuffer();
			}

			if (initializationSamples < minTrainingBufferLen) {
				PMLogger.logger.fine("initialization samples: ", initializationSamples, ". not enough data to initialize model");
				trainingBuffer.append(value);
			} else {
				double[] trainingBufferData = trainingBuffer.append(value);

				double[] numHeldOutData = null;
				if (numDataHeldOut > 0) {
					// The last numDataHeldOut values are split off so training sees only the
					// earlier ones. For example, 13 buffered with 3 held out trains on 10.
					numHeldOutData = Arrays.copyOfRange(trainingBufferData, trainingBufferData.length - numDataHeldOut,
							trainingBufferData.length);
					trainingBufferData = Arrays.copyOfRange(trainingBufferData, 0,
							trainingBufferData.length - numDataHeldOut);
				}

				int trainRet;
				if ((trainRet = trainModel(trainingBufferData)) > 0) {
					// A positive result raises the threshold to that value, and buffering
					// continues.
					minTrainingBufferLen = trainRet;
					// still unable to initialize model
				} else {
					trainingBuffer = null;
					// A result of -n means trainModel already consumed the first n values. Only
					// the rest are replayed. For example, 10 values with -4 replays 6.
					sampleCount = -trainRet;

					if (sampleCount < trainingBufferData.length) {
						// A result of 0 consumed nothing, so the whole array is replayed.
						if (trainRet != 0) {
							trainingBufferData = Arrays.copyOfRange(trainingBufferData, sampleCount,
									trainingBufferData.length);
						}
						updateModel(trainingBufferData);
					}

					if (numHeldOutData != null) {
						// The buffer is already null here, so these updateModel calls take the
						// initialized branch and advance sampleCount from -trainRet. Held-out
						// values always come last.
						updateModel(numHeldOutData);
					}
				}
			}
			// While buffering, the count equals the buffer size. After training it keeps the value
			// set above.
			sampleCount = (trainingBuffer == null) ? sampleCount : trainingBuffer.size();
		}

	}

	/**
	 * Get the sample count. If the model is initialized (i.e., {@link #isInitialized()} returns
	 * true) and no count is known yet, 0 is returned.
	 * 
	 * @return the number of samples received by updateModel. If not known, value of -1 is returned.
	 */
	@Override
	public final int getSampleCount() {
		if (isInitialized()) {
			if (sampleCount < 0) {
				return 0;
			} else {
				return sampleCount;
			}
		} else {
			if (sampleCount < 0) {
				return -1;
			} else {
				return sampleCount;
			}
		}
	}

	/**
	 * Set the sample count. This is used by subclasses to set the sample count to non-zero when the
	 * sample count is initialized to something other than zero.
	 * 
	 * @param sampleCount
	 *        the new sample count
	 */
	protected void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		trainingBuffer = null;
		sampleCount = -1;
		minTrainingBufferLen = -1;
	}

	/**
	 * @return true if the model is initialized and able to perform forecasts.
	 */
	@Override
	public boolean isInitialized() {
		// A fresh or reset instance has minTrainingBufferLen -1, so it reports not initialized
		// until training succeeds.
		return minTrainingBufferLen > 0 && trainingBuffer == null;
	}

	/**
	 * Perform any one-time initialization required by this algorithm after {@link #resetModel()}
	 * is called.
	 * 
	 * @return 0 if successfully initialized, positive value if more data is required, and negative if the underlying model was
	 * updated from the training data, where the absolute value of returned result is the number of samples used
	 * to update the model.
	 *
	 * @param dataX
	 *        the training data that should be used to initialize the model.
	 */
	protected abstract int trainModel(double... dataX);

	/**
	 * Update a model that is initialized.
	 *
	 * @param value
	 *        the y value for the next forecast.
	 */
	public abstract void updateInitializedModel(double value);

	/**
	 * @return the number of elements to hold out during the training process.
	 */
	protected int getNumHeldOut() {
		return numDataHeldOut;
	}

	/**
	 * @return The minimum size of the training buffer that is passed to {@link #trainModel(double[])}.
	 */
	protected abstract int getMinimumTrainingBufferSize();

	@Override
	public AbstractRegularInitializingAlgorithm clone() {
		AbstractRegularInitializingAlgorithm clone = (AbstractRegularInitializingAlgorithm) super.clone();
		if (trainingBuffer != null) {
			// The clone gets its own buffer instead of sharing this reference, so the two can keep
			// buffering separately.
			clone.trainingBuffer = trainingBuffer.clone();
		}
		return clone;
	}

}

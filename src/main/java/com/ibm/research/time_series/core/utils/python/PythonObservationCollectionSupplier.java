/*
 * Declares one generic factory method that builds an ObservationCollection from a tick buffer, a
 * value buffer with its reader, start and end bounds, and a TRS.
 */
package com.ibm.research.time_series.core.utils.python;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.nio.LongBuffer;

public interface PythonObservationCollectionSupplier {
    <OUTPUT, BUFFER> ObservationCollection<OUTPUT> get(LongBuffer longBuffer, BUFFER buffer,  PythonObservationCollectionUtils<BUFFER, ?> utils, long start, long end, TRS trs);
}

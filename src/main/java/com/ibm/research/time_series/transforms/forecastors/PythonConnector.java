/*
 * Converts anomaly detectors and forecasting models to and from text and files, and trains a model
 * from bracketed list strings. Each serialize method writes the object with Java serialization and
 * Base64-encodes the bytes; the matching deserialize method decodes them, reads the object back
 * and casts it to the expected type. bulkTrain parses two parallel bracketed lists and feeds each
 * pair into the model in order. saveForecastingModel and readForecastingModel apply the same
 * serialization to a named file.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundedAnomalyDetector;
import com.ibm.research.time_series.forecasting.anomaly.windowed.AbstractWindowedAnomalyDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

public class PythonConnector {

    // -------------- Utility methods for serializing the anomaly detection model --------------
    public static String serializeUpdatableAnomalyDetector(BoundedAnomalyDetector detector) throws IOException {
        // The object stream is closed before the bytes are taken so all buffered object data
        // reaches baos.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(detector);
        oos.close();
        oos.close();
        // Base64 lets the detector travel as a plain string; deserializeUpdatableAnomalyDetector
        // reverses it.
        return Base64.getEncoder().encodeToString(baos.toByteArray());
    }

    public static String serializeWindowedAnomalyDetector(AbstractWindowedAnomalyDetector detector) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(detector);
        oos.close();
        oos.close();
        return Base64.getEncoder().encodeToString(baos.toByteArray());
    }

    public static BoundedAnomalyDetector deserializeUpdatableAnomalyDetector(String modelstring)
            throws IOException, ClassNotFoundException {
        // The string must be Base64 text; invalid input makes the decoder throw
        // IllegalArgumentException.
        byte data[] = Base64.getDecoder().decode(modelstring);

        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object obj = ois.readObject();
        ois.close();
        // The cast throws ClassCastException if the bytes hold a different type.
        return (BoundedAnomalyDetector) obj;
    }

    public static AbstractWindowedAnomalyDetector deserializeWindowedAnomalyDetector(String modelstring)
            throws IOException, ClassNotFoundException {
        byte data[] = Base64.getDecoder().decode(modelstring);

        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object obj = ois.readObject();
        ois.close();
        return (AbstractWindowedAnomalyDetector) obj;
    }

    // -------------- Utility methods for updating the forecasting model --------------
    public static String serializeModel(IForecastingModel fm) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(fm);
        oos.close();
        oos.close();
        return Base64.getEncoder().encodeToString(baos.toByteArray());
    }

    public static IForecastingModel deserializeModel(String modelstring) throws IOException, ClassNotFoundException {
        byte data[] = Base64.getDecoder().decode(modelstring);

        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object obj = ois.readObject();
        ois.close();
        return (IForecastingModel) obj;
    }

    public static IForecastingModel bulkTrain(IForecastingModel fm, String timeTicksBulk, String valuesBulk) {
        // The first and last characters are dropped as brackets and all whitespace removed before
        // splitting on commas; e.g., "[1, 2, 3]" becomes the strings 1, 2 and 3.
        String[] timeStrs = timeTicksBulk.substring(1, timeTicksBulk.length()-1).replaceAll("\\s+","").split(",");
        String[] valStrs = valuesBulk.substring(1, valuesBulk.length()-1).replaceAll("\\s+","").split(",");
        // Pairs are matched by position and the loop runs over the time list, so a shorter value
        // list throws ArrayIndexOutOfBoundsException, and a malformed number throws
        // NumberFormatException.
        for (int i=0; i<timeStrs.length; i++) {
            long ts = Long.parseLong(timeStrs[i]);
            Double value = Double.parseDouble(valStrs[i]);
            try {
                fm.updateModel(TimeUnits.Undefined, ts, value.doubleValue());
            } catch (PMException e) {
                e.printStackTrace();
            }
        }
        // The same instance is returned, now updated in place.
        return fm;
    }

    // -------------- Utility methods for saving and loading the model --------------
    public static void saveForecastingModel(IForecastingModel fm, String fmName) {
        try {
            // fmName is used as a file path, and an existing file there is overwritten.
            FileOutputStream fos = new FileOutputStream(fmName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(fm);
            oos.close();
            fos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // After printing, the failure is rethrown unchecked so callers still see it without a
            // throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static IForecastingModel readForecastingModel(String fmName) {
        try (FileInputStream fis = new FileInputStream(fmName)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // If the file holds another type the cast throws ClassCastException, which the catch
            // below does not handle.
            IForecastingModel fm = (IForecastingModel) ois.readObject();
            fis.close();
            ois.close();
            return fm;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // A missing or unreadable file or an unknown class yields null rather than an
            // exception, so callers must check for null.
            return null;
        }
    }
}

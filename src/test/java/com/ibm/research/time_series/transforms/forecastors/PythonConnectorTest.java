/*
 * Bulk-trains an averaging forecasting model from bracketed list strings of ticks and values. It
 * then checks that the model's forecast and bounds survive a round trip through text serialization
 * and through a saved file, and that reading a missing file gives null.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class PythonConnectorTest {

    /**
     * Builds a bracketed list of n ticks spaced 10 apart; for example, ticks(3) is "[0, 10, 20]".
     */
    static String ticks(int n) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            s.append(i == 0 ? "" : ", ").append(i * 10);
        }
        return s.append("]").toString();
    }

    static String values(int n) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // The values alternate 5.0 and 5.5, so their mean is 5.25, the forecast the averaging
            // model is expected to give.
            s.append(i == 0 ? "" : ", ").append(5.0 + (i % 2) * 0.5);
        }
        return s.append("]").toString();
    }

    @Test
    void bulkTrainedModelSurvivesTextAndFileRoundTrip(@TempDir Path dir) throws Exception {
        IForecastingModel model = PythonConnector.bulkTrain(new ForecastingModel(new RegularAveraging()), ticks(50), values(50));
        assertTrue(model.isInitialized());
        // Fifty ticks spaced 10 apart end at 490, so that is the last time the model was updated.
        assertEquals(490, model.getLastTimeUpdated());
        double forecast = model.forecastAt(500);
        assertEquals(5.25, forecast, 0.1);

        String text = PythonConnector.serializeModel(model);
        IForecastingModel back = PythonConnector.deserializeModel(text);
        // Serialization must preserve the model exactly: the restored forecast and bounds are
        // compared without a tolerance.
        assertEquals(forecast, back.forecastAt(500));
        assertArrayEquals(model.boundsAt(500, 0.9), back.boundsAt(500, 0.9));

        String path = new File(dir.toFile(), "model.bin").getPath();
        PythonConnector.saveForecastingModel(model, path);
        assertEquals(forecast, PythonConnector.readForecastingModel(path).forecastAt(500));
        assertNull(PythonConnector.readForecastingModel(new File(dir.toFile(), "missing").getPath()));
    }
}

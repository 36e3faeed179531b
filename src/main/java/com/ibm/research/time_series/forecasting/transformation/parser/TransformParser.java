/*
 * Parses a text description into online transforms through a TinyParser that looks up builders in
 * TransformRegistry. It returns null when nothing is described, the single instance when there is
 * one, and otherwise a CompositeDataTransform over all of them. A shared instance is built during
 * class initialization.
 */
package com.ibm.research.time_series.forecasting.transformation.parser;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.CompositeDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.util.parsing.ParseException;
import com.ibm.research.time_series.forecasting.util.parsing.TinyParser;
import lombok.SneakyThrows;

import java.util.List;

public class TransformParser {
    protected TinyParser<IParsableOnlineDataTransform, PMException> tinyParser;
    public static TransformParser INSTANCE;

    static {
        INSTANCE = new TransformParser();
    }

    public TransformParser() {
        tinyParser = new TinyParser<IParsableOnlineDataTransform, PMException>(TransformRegistry.INSTANCE);
    }

    /**
     * Lombok's SneakyThrows lets the checked PMException escape without a throws clause.
     */
    @SneakyThrows
    public IParsableOnlineDataTransform parse(String desc) {
        List<IParsableOnlineDataTransform> instances;
        try {
            instances = tinyParser.parseInstances(desc);
        } catch (ParseException e) {
            // Parse failures are rethrown as PMException, keeping the parser message and cause.
            throw new PMException("Parser error: " + e.getLocalizedMessage(), e);
        }
        if (instances.size() == 0)
            return null;
        if (instances.size() == 1)
            return instances.get(0);
        // Several transforms are chained in a composite, in the order the parser returned them.
        return new CompositeDataTransform(instances);
    }
}

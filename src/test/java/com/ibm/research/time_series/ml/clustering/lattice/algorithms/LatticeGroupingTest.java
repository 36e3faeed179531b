package com.ibm.research.time_series.ml.clustering.lattice.algorithms;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Aggregatable;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Histogram;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.LatticeGroupingModel;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Record;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Sum;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.Gender;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.IHierarchicalField;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.NumericWithUniformIntervals;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.Sex;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.Time;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.Time$Parameters;
import com.ibm.research.time_series.ml.clustering.lattice.utils.GroupingUtils;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

class LatticeGroupingTest {
    // ages 0..100 in base 10: level 1 is the age, level 2 its decade
    private static final NumericWithUniformIntervals.Parameters AGE = new NumericWithUniformIntervals.Parameters(0, 100, 10.0);

    private static Record record(Sex sex, int age) {
        return new Record(Arrays.<IHierarchicalField<?>>asList(new Gender(sex), new NumericWithUniformIntervals(age, AGE)));
    }

    @Test
    void learnGroupsSmallRecordsAndEncodesANewRecord() {
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < 4; i++) records.add(record(Sex.MALE, 30));
        for (int age : new int[]{41, 42, 43}) records.add(record(Sex.MALE, age));
        for (int age : new int[]{51, 52, 53}) records.add(record(Sex.FEMALE, age));

        LatticeGroupingModel model = LatticeGrouping.learn(records, 3);

        // every group reaches the threshold, and all ten records are covered
        assertEquals(1.0, model.satCheck(3));
        assertEquals(10, model.groups.stream().mapToLong(g -> g.aggregate.getCount()).sum());
        // the four identical records stay a group of their own, at full detail
        assertTrue(model.groups.stream().anyMatch(g -> g.record.equals(record(Sex.MALE, 30)) && g.aggregate.getCount() == 4));

        // a new man in his forties joins the group of the men in their forties
        Record encoded = model.encode(record(Sex.MALE, 47));
        assertEquals(record(Sex.MALE, 41).encode(new int[]{1, 2}), encoded);
        assertTrue(model.groups.stream().anyMatch(g -> g.record.equals(encoded) && g.aggregate.getCount() == 3));
    }

    @Test
    void mergingGoesOnWhileAMergedGroupCanMergeAgain() {
        // the decade group is too far from the top one until the 41-year-old joins it
        Record age = record(Sex.MALE, 41), decade = age.encode(new int[]{1, 2}), top = age.encode(new int[]{2, 2});
        Map<Record, Aggregatable> groups = new HashMap<>();
        groups.put(age, new Sum<>(1L));
        groups.put(decade, new Sum<>(1L));
        groups.put(top, new Sum<>(3L));
        Map<Record, Aggregatable> merged = GroupingUtils.mergeGroups(groups, 1);
        assertEquals(Collections.singleton(top), merged.keySet());
        assertEquals(5, merged.get(top).getCount());
    }

    @Test
    void halfCountsAddUpAndTimesPrintTheirMonth() {
        // two half counts make one: a histogram does not diverge from its copy
        Histogram<String> half = new Histogram<>("a", 0.5);
        half.put("b", 0.5);
        assertEquals(1, half.getCount());
        assertEquals(0.0, half.divergence(half.clone()), 1e-12);

        Time time = new Time(Instant.parse("2020-01-15T10:20:30.040Z").toEpochMilli(), new Time$Parameters(TimeZone.getTimeZone("UTC")));
        assertEquals("2020-01-15 10:20:30.040", time.toString());
    }
}

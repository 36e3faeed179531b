/*
 * A type with a per-instance level count whose volume can be measured from a dataset. Until
 * setData supplies records, volume falls back to the interface default of 2 to the power of the
 * level.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Record;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.IHierarchicalField;

import java.util.HashSet;
import java.util.Set;

public class HierarchicalDelimitedStringType implements IHierarchicalType {
				private int numLevels;
				public Set<Record> data;
				

				/**
				 * Leaves numLevels at 0 and data null.
				 */
				protected HierarchicalDelimitedStringType() {
				}
				public HierarchicalDelimitedStringType(int numLevels) {
								this.numLevels = numLevels;
								this.data = null;
				}
				public void setData(Set<Record> data) {
								this.data = data;
				}

				@Override
				public int numLevels() {
								return numLevels;
				}

				@SuppressWarnings("unchecked")
				@Override
				public double volume(int level) {
					if (this.data == null) {
						return IHierarchicalType.super.volume(level);
					} else if (level == 1) {
						// Level 1 has volume 1, whatever the data.
						return 1;
					}
					// Collects the distinct values, one level finer than the requested level, of
					// every field whose type is this class or a subclass. The sets deduplicate
					// through the fields' equals and hashCode.
					Set<IHierarchicalField<Object>> originals = new HashSet<>();
					Set<IHierarchicalField<Object>> encodeds = new HashSet<>();
					Set<IHierarchicalField<Object>> lowers = new HashSet<>();
					this.data.forEach(rec -> {
						rec.forEach(field -> {
							if (field.getFieldType() instanceof HierarchicalDelimitedStringType) {
								lowers.add((IHierarchicalField<Object>) field.encode(level - 1));
							}
						});
					});
					lowers.forEach(el -> {
						originals.add(el);
						encodeds.add((IHierarchicalField<Object>) el.encode(level));
					});
					// Volume counts how many distinct values merge when moving up one level: 5
					// distinct values that encode to 2 give 3. When none merge, the result is 1,
					// not 0.
					double diff = originals.size() - encodeds.size();
					if (diff == 0)
						return 1;
					else
						return diff;
				}
}

package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.IOException;
import java.io.Serializable;

/**
 * Container of frequent itemSets with corresponding statistics.
 *
 * <p>The generic type {@code T} is the type of item that ItemSet encapsulates
 *
 * @param <T> type of item
 */
public class FrequentItemSet<T> implements JsonIO, Serializable {
	/**
	 * Changing this value breaks Java deserialization of instances that were serialized with the
	 * current value.
	 */
	private static final long serialVersionUID = -1587877958369649444L;

	/**
	 * Statistics that were computed for the frequent items and are used for rule extraction.
	 */
	public final FrequentItemSetStatistics statistics;

	/**
	 * ID assigned to the itemSet.
	 */
	public final long itemSetID;

	/**
	 * Non-identical items which appear in meaningful portion of samples.
	 */
	public final ItemSet<T> itemSet;

	/**
	 * statistics() getter for statistics.
	 * @return statistics statistics that were computed for the frequent items and are used for rule extraction
	 */
	public FrequentItemSetStatistics statistics() {
		return statistics;
	}

	/**
	 * itemSetID() getter for itemSetID.
	 * @return itemSetID ID assigned to the itemSet
	 */
	public long itemSetID() {
		return itemSetID;
	}

	/**
	 * itemSet() getter for itemSet.
	 * @return itemSet items which appear in meaningful portion of samples
	 */
	public ItemSet<T> itemSet() {
		return itemSet;
	}

	/** Constructor, assigns parameters to values.
	 *
	 * @param itemSet items which appear in meaningful portion of samples
	 * @param statistics statistics that were computed for the frequent items and are used for rule extraction
	 * @param itemSetID ID assigned to the itemSet
	 */
	public FrequentItemSet(
		ItemSet<T> itemSet,
		FrequentItemSetStatistics statistics,
		long itemSetID
	) {
		// Arguments are stored as given, with no null checks. toString and writeJson dereference
		// statistics and itemSet, so a null fails there.
		this.itemSet = itemSet;
		this.statistics = statistics;
		this.itemSetID = itemSetID;
	}

	/**
	 * The toString method for the class.
	 */
	@Override
	public String toString()  {
		return "frequent-item-set(\n"
				+ "\titem-set-id=" + this.itemSetID + "\n"
				+ "\tstatistics=frequent-item-set-statistics(\n"
				+ "\t\tduration-statistics=duration-statistics(\n"
				+ "\t\t\tmin=" + this.statistics.durationStatistics.min + "\n"
				+ "\t\t\tmax=" + this.statistics.durationStatistics.max + "\n"
				+ "\t\t\tsum=" + this.statistics.durationStatistics.sum + "\n"
				+ "\t\t\tavg=" + this.statistics.durationStatistics.average + "\n"
				+ "\t\t\tvariance=" + this.statistics.durationStatistics.variance + "\n"
				+ "\t\t\tsd=" + this.statistics.durationStatistics.sd + "\n"
				+ "\t\t\tmin-lead-time=" + this.statistics.durationStatistics.minLeadTime + "\n"
				+ "\t\t\tmax-lead-time=" + this.statistics.durationStatistics.maxLeadTime + "\n"
				+ "\t\t\tsum-lead-time=" + this.statistics.durationStatistics.sumLeadTime + "\n"
				+ "\t\t\tavg-lead-time=" + this.statistics.durationStatistics.averageLeadTime + "\n"
				+ "\t\t\tvariance-lead-time=" + this.statistics.durationStatistics.varianceLeadTime + "\n"
				+ "\t\t\tsd-lead-time=" + this.statistics.durationStatistics.sdLeadTime + "\n"
				+ "\t\t\tmin-end-time=" + this.statistics.durationStatistics.minEndTime + "\n"
				+ "\t\t\tmax-end-time=" + this.statistics.durationStatistics.maxEndTime + "\n"
				+ "\t\t\tsum-end-time=" + this.statistics.durationStatistics.sumEndTime + "\n"
				+ "\t\t\tavg-end-time=" + this.statistics.durationStatistics.averageEndTime + "\n"
				+ "\t\t\tvariance-end-time=" + this.statistics.durationStatistics.varianceEndTime + "\n"
				+ "\t\t\tsd-end-time=" + this.statistics.durationStatistics.sdEndTime + "\n"
				+ "\t\t)\n"
				+ "\t\toriginal-size=" + this.statistics.originalSize + "\n"
				+ "\t\tbinary-match-norm-frequency=" + this.statistics.binaryMatchNormFrequency + "\n"
				+ "\t\tmulti-match-norm-frequency=" + this.statistics.multiMatchNormFrequency + "\n"
				+ "\t\tcoverage=" + this.statistics.coverage() + "\n"
				+ "\t)\n"
				+ "\titem-set=" + this.itemSet.toString() + "\n"
				+ ")";
	}

	/**
	 * Generates json for itemsets.
	 * @param generator the JsonGenerator which takes parameters to represent in json
	 *
	 */
	@Override
	public void writeJson(JsonGenerator generator) throws IOException {
		generator.writeStartObject();
		generator.writeNumberField("set-id", this.itemSetID);

		// Statistics and the item set write their fields into the same object as set-id rather
		// than into nested objects. That is why fromJsonNode hands the one node to both readers,
		// and their field names must not collide with each other or with set-id.
		this.statistics.writeJson(generator);
		this.itemSet.writeJson(generator);
		
		generator.writeEndObject();
	}

	@SuppressWarnings("unchecked")
	static <T> FrequentItemSet<T> fromJsonNode(JsonNode jsonNode) throws IOException, ClassNotFoundException {
		// A missing set-id makes get return null, and asLong then throws a NullPointerException.
		long itemSetID = jsonNode.get("set-id").asLong();
		FrequentItemSetStatistics frequentItemSetStatistics = FrequentItemSetStatistics.fromJsonNode(jsonNode);
		// This cast is unchecked because the item type is erased, so a mismatch only shows up when
		// the items are used.
		ItemSet<T> itemSet = (ItemSet<T>)ItemSet.fromJson(jsonNode);
		
		return new FrequentItemSet<T>(
				itemSet,
				frequentItemSetStatistics,
				itemSetID);
	}
}

package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * Model that represents the discriminatory nature of a set of ItemSets in the presence
 * and in the absence of an observed outcome in labeled datasets.
 *
 */
public class DiscriminatoryItemSetModel<T> implements Serializable {

	/**
	 * Changing this value breaks Java deserialization of instances that were serialized with the
	 * current value.
	 */
	private static final long serialVersionUID = -2858566945355582533L;

	/**
	 * Set of items that have a discriminatory nature.
	 */
	public final List<DiscriminatoryItemSet<T>> discriminatoryItemSets;
	
	/**
	 * Matches items to itemSets.
	 */
	public final ItemSetMatcher<T> itemSetMatcher;
	
	/**
	 * hyper-parameter used to find the {@code frequentItemSets}.
	 */
	public final double minSupport;

	/**
	 * The creation of the model.
	 */
	public final LocalDateTime creationDate;

	/**
	 * Metadata record attached to the model.
	 */
	public final String metadata;

	/**
	 * @return Set of items that have a discriminatory nature.
	 */
	public List<DiscriminatoryItemSet<T>> discriminatoryItemSets() {
		return discriminatoryItemSets;
	}

	/**
	 * @return Matches items to itemSets.
	 */
	public ItemSetMatcher<T> itemSetMatcher() {
		return itemSetMatcher;
	}

	/**
	 * @return hyper-parameter used to find the {@code frequentItemSets}.
	 */
	public double minSupport() {
		return minSupport;
	}

	/**
	 * @return The creation of the model.
	 */
	public LocalDateTime creationDate() {
		return creationDate;
	}

	/**
	 * @return Metadata record attached to the model.
	 */
	public String metadata() {
		return metadata;
	}

	/**
	 * Constructor, assigns every field to their respective value.
	 * @param discriminatoryItemSets the set of items that have a discriminatory nature
	 * @param itemSetMatcher the matcher that matches items to itemSets
	 * @param minSupport the hyper-parameter used to find the frequentItemSets
	 * @param creationDate the creation of the model
	 * @param metadata arbitrary metadata in string format attached to the model
	 */
	public DiscriminatoryItemSetModel(List<DiscriminatoryItemSet<T>> discriminatoryItemSets,
						  ItemSetMatcher<T> itemSetMatcher,
						  double minSupport,
						  LocalDateTime creationDate, String metadata) {
		// The list is stored by reference, so later changes the caller makes to it are seen by
		// get, score, save and toString.
		this.discriminatoryItemSets = discriminatoryItemSets;
		this.itemSetMatcher = itemSetMatcher;
		this.minSupport = minSupport;
		this.creationDate = creationDate;
		this.metadata = metadata;

	}

	/**
	 * Returns the DiscriminatoryItemSet with the specified itemSetId if
	 * there any associated with it, wrapped in an Optional container, otherwise returns an empty Optional.
	 * @param itemSetID the desired id of a DiscriminatoryItemSet containing the desired itemSet
	 * @return desired discriminatoryItemSet wrapped in an Optional container, or empty if there
	 * are no discriminatoryItemSets that have the specified itemSetId
	 */
	public Optional<DiscriminatoryItemSet<T>> get(long itemSetID) {
		DiscriminatoryItemSet<T> targetItemSet = null;
		// This is a linear scan. If several entries share an ID, the first one in list order is
		// returned.
		for (DiscriminatoryItemSet<T> discriminatoryItemSet : discriminatoryItemSets) {
			if (discriminatoryItemSet.itemSetID == itemSetID) {
				targetItemSet = discriminatoryItemSet;
				break;
			}
		}
		if (targetItemSet == null) {
			return Optional.empty();
		} else {
			return Optional.of(targetItemSet);
		}
	}

	/**
	 * A score that measures the fraction of item sets with sufficient lift that match the vector
	 * @param vector the OservationCollection of items to be classified
	 * @param minLift the minimum necessary lift value the DiscriminatoryItems would need to have for
	 *                the matches with the vector to count towards for this computation
	 * @return the score
	 *
	 */
	public double score(
			ObservationCollection<T> vector,
			double minLift
			) {
		// Only item sets whose lift is at least minLift take part, both in the count of matches
		// and in the divisor below.
		List<DiscriminatoryItemSet<T>> supportingItemSets = this.discriminatoryItemSets.stream().filter(i -> {
			return (i.statistics.lift() >= minLift);
		}).collect(Collectors.toList());

		int positiveCount = 0;
		
		
		for (DiscriminatoryItemSet<T> itemSet : supportingItemSets) {
			ObservationCollection<T> matches = this.itemSetMatcher.matches(itemSet.itemSet, vector);
			// Only a null result counts as no match. Any non-null collection, even an empty one,
			// adds exactly one, however many observations it holds.
			if (matches != null) {
				positiveCount++;
			}
		}
		
		
		// The count is divided as a double, so 3 matches out of 4 supporting item sets gives 0.75.
		// When no item set reaches minLift, the size is 0 and the result is NaN (0.0 / 0) rather
		// than an exception.
		double score = (double)positiveCount / supportingItemSets.size();

		return score;
	}

	/**
	 * 
	 * @param inputStream the inputstream used to load from InputStream
	 * @return The model represented by the InputStream
	 */
	public static <T> DiscriminatoryItemSetModel<T> load(InputStream inputStream) {
		try {
			// The whole stream is read into memory as UTF-8, the encoding save writes. The stream
			// is not closed here.
			String jsonString = IOUtils.toString(inputStream, "UTF-8");
			ObjectMapper mapper = new ObjectMapper();
			JsonNode jsonNode = mapper.readTree(jsonString);
			
			// The matcher reads its fields from the top-level object, because save writes them
			// straight into it rather than under a named field. The cast is unchecked, so a wrong
			// item type only shows up later as a ClassCastException.
			@SuppressWarnings("unchecked")
			ItemSetMatcher<T> itemSetMatcher = (ItemSetMatcher<T>)ItemSetMatcher.fromJson(jsonNode);

			// A missing key makes get return null, and the chained call then throws a
			// NullPointerException, which the catch blocks below do not handle. The date string is
			// the ISO form that LocalDateTime.toString produces in save.
			LocalDateTime creationDate = LocalDateTime.parse(jsonNode.get("creation-date").asText());
			double minSupport = jsonNode.get("min-support").asDouble();
			String metadata = jsonNode.get("metadata").asText();

			List<DiscriminatoryItemSet<T>> discriminatoryItemSets = new ArrayList<>();
			JsonNode itemSets = jsonNode.get("discriminatory-item-sets");
			// List order is kept, so get returns the same entry for a duplicated ID after a save
			// and load.
			for (int j = 0; j < itemSets.size(); j++) {
				DiscriminatoryItemSet<T> discriminatoryItemSet = DiscriminatoryItemSet.readJson(itemSets.get(j));
				discriminatoryItemSets.add(discriminatoryItemSet);
			}
			return new DiscriminatoryItemSetModel<T>(
					discriminatoryItemSets,
					itemSetMatcher,
					minSupport,
					creationDate,
					metadata);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Read failures and class-lookup failures are only printed, and the method then returns
		// null, so callers must check for null.
		return null;
	}

	/**
	 * Saves object into OutputStream.
	 * @param outputStream the stream the model is written to as JSON
	 */
	public void save(OutputStream outputStream) {
		JsonFactory jsonFactory = new JsonFactory();

		try {
			JsonGenerator generator = jsonFactory.createJsonGenerator(outputStream, JsonEncoding.UTF8);
			DefaultPrettyPrinter printer = new DefaultPrettyPrinter();
			generator.setPrettyPrinter(printer);
			generator.writeStartObject();

			generator.writeNumberField("min-support", minSupport);
			
			generator.writeStringField("creation-date", creationDate.toString());
			generator.writeStringField("metadata", metadata);
			
			generator.writeFieldName("discriminatory-item-sets");
			generator.writeStartArray();
			for (DiscriminatoryItemSet<T> discriminatoryItemSet : discriminatoryItemSets) {
				discriminatoryItemSet.writeJson(generator);
			}
			generator.writeEndArray();
			
			// The matcher writes its fields into this same object. Its field names must not reuse
			// min-support, creation-date, metadata or discriminatory-item-sets, which load reads
			// by name.
			itemSetMatcher.writeJson(generator);
			
			generator.writeEndObject();
			// Closing the generator flushes it. With Jackson's default AUTO_CLOSE_TARGET it also
			// closes outputStream, so the stream cannot be written to afterwards.
			generator.close();

		} catch (IOException e) {
			// Write failures are passed on to the caller. The stream may hold partial JSON.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The toString method of the class.
	 */
	@Override
	public String toString() {
		String subSequencesString = "None";
		// An empty model prints item-sets=None instead of an empty bracketed list.
		if (!this.discriminatoryItemSets.isEmpty()) {
			subSequencesString = "(\n" + 
					this.discriminatoryItemSets.stream()
					.map(i -> "\t\tdiscriminatory-item-set(\n"
							+ "\t\t\titem-set-id=" + i.itemSetID + "\n"
							+ "\t\t\tstatistics=discriminatory-item-set-statistics(\n"
							+ "\t\t\t\tduration-statistics=duration-statistics(\n"
							+ "\t\t\t\t\tmin=" + i.statistics.durationStatistics.min + "\n"
							+ "\t\t\t\t\tmax=" + i.statistics.durationStatistics.max + "\n"
							+ "\t\t\t\t\tsum=" + i.statistics.durationStatistics.sum + "\n"
							+ "\t\t\t\t\tavg=" + i.statistics.durationStatistics.average + "\n"
							+ "\t\t\t\t\tvariance=" + i.statistics.durationStatistics.variance + "\n"
							+ "\t\t\t\t\tsd=" + i.statistics.durationStatistics.sd + "\n"
							+ "\t\t\t\t\tmin-lead-time=" + i.statistics.durationStatistics.minLeadTime + "\n"
							+ "\t\t\t\t\tmax-lead-time=" + i.statistics.durationStatistics.maxLeadTime + "\n"
							+ "\t\t\t\t\tsum-lead-time=" + i.statistics.durationStatistics.sumLeadTime + "\n"
							+ "\t\t\t\t\tavg-lead-time=" + i.statistics.durationStatistics.averageLeadTime + "\n"
							+ "\t\t\t\t\tvariance-lead-time=" + i.statistics.durationStatistics.varianceLeadTime + "\n"
							+ "\t\t\t\t\tsd-lead-time=" + i.statistics.durationStatistics.sdLeadTime + "\n"
							+ "\t\t\t\t\tmin-end-time=" + i.statistics.durationStatistics.minEndTime + "\n"
							+ "\t\t\t\t\tmax-end-time=" + i.statistics.durationStatistics.maxEndTime + "\n"
							+ "\t\t\t\t\tsum-end-time=" + i.statistics.durationStatistics.sumEndTime + "\n"
							+ "\t\t\t\t\tavg-end-time=" + i.statistics.durationStatistics.averageEndTime + "\n"
							+ "\t\t\t\t\tvariance-end-time=" + i.statistics.durationStatistics.varianceEndTime + "\n"
							+ "\t\t\t\t\tsd-end-time=" + i.statistics.durationStatistics.sdEndTime + "\n"
							+ "\t\t\t\t)\n"
							+ "\t\t\t\toriginal-size-left=" + i.statistics.originalSizeLeft + "\n"
							+ "\t\t\t\toriginal-size-right=" + i.statistics.originalSizeRight + "\n"
							+ "\t\t\t\tbinary-match-norm-frequency-left=" + i.statistics.binaryMatchNormalizedFrequencyLeft + "\n"
							+ "\t\t\t\tbinary-match-norm-frequency-right=" + i.statistics.binaryMatchNormalizedFrequencyRight + "\n"
							+ "\t\t\t\tcoverage-left=" + i.statistics.coverageLeft() + "\n"
							+ "\t\t\t\tcoverage-right=" + i.statistics.coverageRight() + "\n"
							+ "\t\t\t\tlift=" + i.statistics.lift() + "\n"
							+ "\t\t\t)\n"
							+ "\t\t\titem-set=" + i.itemSet.toString() + "\n"
							+ "\t\t)"
							)
					.collect(Collectors.joining("\n")) + 
					"\n\t)";
		}
		return "discriminatory-sub-sequence-model(\n" + 
				"\tmatcher=" + this.itemSetMatcher.toString() + "\n" +
				"\titem-sets=" + subSequencesString + "\n" +
				")";
	}
}

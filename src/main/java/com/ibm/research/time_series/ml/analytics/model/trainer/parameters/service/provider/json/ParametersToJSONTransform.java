package com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.util.Iterator;
import java.util.Map;

/**
 * {@link PointwiseTransform} used to convert a set of parameters to its JSON string representation.
 * <p> Nested parameter sections are flattened into a single JSON object and time-related values
 * are converted from milliseconds to days or minutes.
 *
 * @param <T>	the type of parameters the transform can be applied to
 */
public final class ParametersToJSONTransform<T> extends PointwiseTransform<T, String> {

	/** The serial version UID of the class */
	private static final long serialVersionUID = -429127655506458956L;

	private static final ObjectMapper mapper = new ObjectMapper();	
	
	@Override
	public final String transform(final T input) {
		final ObjectNode node = mapper.valueToTree(input);
			
		//Convert units
		convertUnits(node);

		//Flatten nested sections if present to a single "flat" JSON object
		flattenSection(node,"systemParameters");
		flattenSection(node,"seasonParameters");
		flattenSection(node,"extremeValueRemovalParameters");
		flattenSection(node,"modelPruningParameters");
		
		return node.toPrettyString();
	}
	
	private final static void flattenSection(final ObjectNode node, final String section) {
		if(node.has(section)) {
			final ObjectNode sectionNode = (ObjectNode)node.remove(section).deepCopy();
			convertUnits(sectionNode);
			final Iterator<Map.Entry<String,JsonNode>> fields = sectionNode.fields();
			while(fields.hasNext()) {
				final Map.Entry<String,JsonNode> field = fields.next();
				node.set(field.getKey(),field.getValue());
			}
		}
	}
	
	private final static void convertUnits(final ObjectNode node) {
		if(node.has("trainingWindow")) { 
			node.put("trainingWindowDays",node.remove("trainingWindow").asLong()/(60*60*24*1000)); //Convert to days
		}
		if(node.has("aggregationInterval")) {
			node.put("aggregationIntervalMinutes",node.remove("aggregationInterval").asLong()/60000);
		}
		if(node.has("retrainingInterval")) {
			node.put("retrainingIntervalMinutes",node.remove("retrainingInterval").asLong()/60000);
		}
		if(node.has("minimumWindowWidth")) {
			node.put("minimumWindowWidthMinutes",node.remove("minimumWindowWidth").asLong()/60000);
		}
		if(node.has("dataAvailabilityThreshold")) {
			node.put("dataAvailabilityThreshold",node.remove("dataAvailabilityThreshold").asDouble());
		}
	}
	
	@Override
	public final PointwiseTransform<T,String> clone() {
		return new ParametersToJSONTransform<>();
	}

}

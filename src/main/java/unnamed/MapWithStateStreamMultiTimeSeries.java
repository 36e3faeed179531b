package unnamed;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Maps each observation with a state kept per key. The supplier gives each key its own state on
 * the key's first observation. The map function sees the state as it stood before the
 * observation, and the state is then updated with the observation.
 */
public final class MapWithStateStreamMultiTimeSeries<K, T, STATE, OUT> extends DerivedMultiTimeSeries<K, T, OUT> {
	private BinaryMapFunction<State<STATE, Observation<T>>, Observation<T>, OUT> mapFunction;
	private Supplier<State<STATE, Observation<T>>> stateSupplier;
	private Map<K, State<STATE, Observation<T>>> states;
	private Map<K, Long> lastTicks;

	public MapWithStateStreamMultiTimeSeries(final StreamMultiTimeSeries<K, T> upstream,
			final BinaryMapFunction<State<STATE, Observation<T>>, Observation<T>, OUT> mapFunction,
			final Supplier<State<STATE, Observation<T>>> stateSupplier, final TRS trs) {
		super(upstream, trs);
		this.mapFunction = mapFunction;
		this.stateSupplier = stateSupplier;
		this.states = new HashMap<>();
		this.lastTicks = new HashMap<>();
	}

	@Override
	protected Optional<ObservationCollection<OUT>> getResult(final K key, final ObservationCollection<T> input) {
		if (input.isEmpty()) {
			return Optional.empty();
		}
		final State<STATE, Observation<T>> state = this.states.computeIfAbsent(key, k -> this.stateSupplier.get());
		final MutableObservationCollection<OUT> output = new MutableObservationCollection<>();
		for (final Observation<T> observation : input) {
			output.add(new Observation<>(observation.getTimeTick(), this.mapFunction.evaluate(state, observation)));
			state.update(observation);
		}
		this.lastTicks.put(key, input.last().getTimeTick());
		return Optional.of(output);
	}

	@Override
	protected void flush() {
		// the upstream drops what the state has seen, so no observation updates it twice
		this.upstream.removeObservationsUpTo(this.lastTicks);
	}
}

package com.ibm.research.time_series.ml.model_selection.selection.univariate;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.util.RegularFFTSeasonSelector;
import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;
import com.ibm.research.time_series.ml.model_selection.containers.univariate.Outlier;
import com.ibm.research.time_series.ml.model_selection.containers.univariate.UnivariateForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.selection.ModelSelector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All fitting and scoring happens in the constructor; findBest only reads the candidate lists and
 * builds its result, so calling it does not alter them.
 */
public class UnivariateModelSelector implements ModelSelector<ForecastingModel> {

	/**
	 * When true and the series is not short, findBest trains a fresh copy of the winning algorithm
	 * on every observation instead of returning the model trained during selection.
	 */
	private final boolean regularRefit;
	/**
	 * Every training, scoring and refit pass reads this one materialized copy, so positions in its
	 * list line up across passes.
	 */
	private final BoundTimeSeries<Double> series;
	private final static Logger logger = LogManager.getLogger(UnivariateModelSelector.class);
	private ModelOptions options;
	/**
	 * models, outliers, metrics and trainedFlags form parallel lists: entry i of each describes
	 * the same candidate, and findBest indexes all four with a single index.
	 */
	private List<ForecastingModel> models;
	private List<List<Outlier>> outliers;
	private List<AccuracyMetrics> metrics;
	/**
	 * TRUE when the candidate was scored by forecastRange, FALSE when it was scored on held-out
	 * observations by forecastAndFlagOutliers; passed on unchanged in the result container.
	 */
	private List<Boolean> trainedFlags;
	private boolean includeBats;
	/**
	 * True for fewer than 12 observations, and also set by detectSeasonLengths when a detected
	 * season fits into the series at most twice.
	 */
	private boolean shortSeries;

	/**
	 * Uses the defaults: train fraction 0.8, shortfocus on, holdout 1, regular refit on.
	 */
	public UnivariateModelSelector(TimeSeries<Double> series, ModelOptions options, boolean includeBats) {
		this(series, options, 0.8, true, 1, includeBats, true);
	}

	public UnivariateModelSelector(TimeSeries<Double> series, ModelOptions options) {
		this(series, options, 0.8, true, 1, false, true);
	}

	/**
	 * holdout is handed to buildCandidates as its maxFreqLocations argument, the number of FFT
	 * frequency locations asked of the season selector.
	 */
	public UnivariateModelSelector(TimeSeries<Double> series, ModelOptions options, double trainFraction, boolean shortfocus,
			int holdout, boolean includeBats) {
		this(series, options, trainFraction, shortfocus, holdout, includeBats, true);
	}

	public UnivariateModelSelector(TimeSeries<Double> series, ModelOptions options, double trainFraction, boolean shortfocus,
			int holdout, boolean includeBats, boolean regularRefit) {
		this.series = series.materialize();
		this.models = new ArrayList<>();
		this.outliers = new ArrayList<>();
		this.metrics = new ArrayList<>();
		this.trainedFlags = new ArrayList<>();
		// Checked on the incoming series before buildCandidates runs, because buildCandidates
		// reads this flag and detectSeasonLengths may switch it on.
		this.shortSeries = series.count() < 12;

		this.options = options;
		this.includeBats = includeBats;
		this.regularRefit = regularRefit;

		// Runs last, since it needs options, includeBats and the four empty lists already in
		// place.
		buildCandidates(trainFraction, shortfocus, holdout);

	}

	@Override
	public boolean modelExists() {
		// True when at least one candidate survived training, scoring and the BATS bound check.
		if (!models.isEmpty())
			return true;
		return false;
	}

	@Override
	public UnivariateForecastingModelContainer findBest() {
		// prefer MASE when no model has a NaN MASE
		boolean preferMASE = this.metrics.stream().noneMatch(x -> Double.isNaN(x.MASE()));
		// find the model with the lowest error (MASE, or MAPE as fallback)
		int bestModelIndex = IntStream.range(0, models.size()).mapToObj(i -> new Pair<>(i, metrics))
				.min(Comparator.comparing(pair -> preferMASE
						? pair.right.get(pair.left).MASE()
						: pair.right.get(pair.left).MAPE()))
				.get().left;

		// If no candidate survived, the Optional.get above throws NoSuchElementException, so
		// callers should check modelExists first.
		ForecastingModel bestModel = models.get(bestModelIndex);
		logger.debug(bestModel.getAlgorithm().getAlgorithmName());
		List<Outlier> bestOutliers = outliers.get(bestModelIndex);
		AccuracyMetrics bestMetrics = metrics.get(bestModelIndex);
		// Read through the same index as the model, which holds only because every list gets one
		// entry per accepted candidate.
		Boolean trained = trainedFlags.get(bestModelIndex);

		// -1 when the winner reports no season; the seasonal score is computed only when this
		// exceeds 1.
		int bestSeasonLength = seasonLengthOf(bestModel);

		// -1 means no score was computed, and 1 means no rival candidate with the same damping and
		// a SEASONALITY filter exists. Otherwise the score compares the winner with that rival.
		double seasonalConfidenceScore = -1;
		if(bestSeasonLength > 1) {
			boolean check;
			if(check = bestModel.getAlgorithm() instanceof HWSAlgorithm) {
				HWSAlgorithm bestHWS = (HWSAlgorithm) bestModel.getAlgorithm();
				if (check = bestHWS.getAlgorithmName().contains("Multiplicative")) {
					Optional<Integer> altIndex = indexOfModel("Multiplicative", ComponentFilter.SEASONALITY, bestHWS.isDamped());
					if (altIndex.isPresent()) {
						AccuracyMetrics altMetrics = metrics.get(altIndex.get());
						// With MASE preferred and above 1, the score is the relative MASE gap, for
						// example best 1.5 and rival 2.5 give 1.0 / 4.0 = 0.25. Otherwise it is
						// the accuracy difference between the two.
						seasonalConfidenceScore = preferMASE && bestMetrics.MASE() > 1.0 ?
								Math.abs(bestMetrics.MASE() - altMetrics.MASE()) / (bestMetrics.MASE() + altMetrics.MASE()) :
								bestMetrics.accuracy() - altMetrics.accuracy();
					} else {
						seasonalConfidenceScore = 1;
					}
				} else {
					// Any HWS winner whose name lacks "Multiplicative" is compared with the first
					// additive candidate that has the same damping and the SEASONALITY filter.
					Optional<Integer> altIndex = indexOfModel("Additive", ComponentFilter.SEASONALITY, bestHWS.isDamped());
					if (altIndex.isPresent()) {
						AccuracyMetrics altMetrics = metrics.get(altIndex.get());
						seasonalConfidenceScore = preferMASE && bestMetrics.MASE() > 1.0 ?
								Math.abs(bestMetrics.MASE() - altMetrics.MASE()) / (bestMetrics.MASE() + altMetrics.MASE()) :
								bestMetrics.accuracy() - altMetrics.accuracy();
					} else {
						seasonalConfidenceScore = 1;
					}
				}
			}
		}

		// Same scoring as the seasonal score, but the rival has the TREND filter, and only winners
		// whose filter is neither TREND nor TREND_AND_SEASONALITY get a score.
		double trendConfidenceScore = -1;
		if (bestModel.getAlgorithm() instanceof HWSAlgorithm) {
			HWSAlgorithm bestHWS = (HWSAlgorithm) bestModel.getAlgorithm();
			if (bestHWS.getAlgorithmName().contains("HWS")) {
				if(bestModel.getAlgorithm() instanceof ForecastComponentFilter) {
					ForecastComponentFilter filteredHWS = (ForecastComponentFilter) bestModel.getAlgorithm();
					// only relevant when the trend is not already part of the best model
					if(!(filteredHWS.getComponentFilter().equals(ComponentFilter.TREND) || filteredHWS.getComponentFilter().equals(ComponentFilter.TREND_AND_SEASONALITY))) {
						if (bestModel.getAlgorithm().getAlgorithmName().contains("Multiplicative")) {
							Optional<Integer> altIndex = indexOfModel("Multiplicative", ComponentFilter.TREND, bestHWS.isDamped());
							if (altIndex.isPresent()) {
								AccuracyMetrics altMetrics = metrics.get(altIndex.get());
								trendConfidenceScore = preferMASE && bestMetrics.MASE() > 1.0 ?
										Math.abs(bestMetrics.MASE() - altMetrics.MASE()) / (bestMetrics.MASE() + altMetrics.MASE()) :
										bestMetrics.accuracy() - altMetrics.accuracy();
							} else {
								trendConfidenceScore = 1;
							}
						} else {
							Optional<Integer> altIndex = indexOfModel("Additive", ComponentFilter.TREND, bestHWS.isDamped());
							if (altIndex.isPresent()) {
								AccuracyMetrics altMetrics = metrics.get(altIndex.get());
								trendConfidenceScore = preferMASE && bestMetrics.MASE() > 1.0 ?
										Math.abs(bestMetrics.MASE() - altMetrics.MASE()) / (bestMetrics.MASE() + altMetrics.MASE()) :
										bestMetrics.accuracy() - altMetrics.accuracy();
							} else {
								trendConfidenceScore = 1;
							}
						}
					}
				}
			}
		}

		// A full refit rebuilds the winning algorithm with the whole series length as its training
		// count, so the returned model has seen every observation.
		if (regularRefit && !shortSeries) {
			IRegularOnlineAlgorithm algo = (IRegularOnlineAlgorithm) bestModel.getAlgorithm();
			AbstractRegularInitializingAlgorithm nAlgo;
			if (algo instanceof HWSAlgorithm) {
				HWSAlgorithm hwsAlgo = (HWSAlgorithm) algo;
				// Any HWS winner that is not the additive filter class is cast to the
				// multiplicative one, the only other HWS class buildCandidates creates.
				if (hwsAlgo instanceof HWSAdditiveWithComponentFilter) {
					HWSAdditiveWithComponentFilter ca = (HWSAdditiveWithComponentFilter) hwsAlgo;
					nAlgo = new HWSAdditiveWithComponentFilter(hwsAlgo, hwsAlgo.isDamped(), options.forecastingPeriods,
							ca.getComponentFilter(), false, (int) this.series.size());
				} else {
					HWSMultiplicativeWithComponentFilter ca = (HWSMultiplicativeWithComponentFilter) hwsAlgo;
					nAlgo = new HWSMultiplicativeWithComponentFilter(hwsAlgo, hwsAlgo.isDamped(), options.forecastingPeriods,
							ca.getComponentFilter(), false, (int) this.series.size());
				}
			} else {

				// Every non-HWS candidate comes from createBats, so the winner is cast to BATS
				// here; the refit keeps only the Box-Cox choice.
				BATSAlgorithm batsAlgo = (BATSAlgorithm) bestModel.getAlgorithm();
				BATSAlgorithmBuilder batsBuilder = new BATSAlgorithmBuilder();
				batsBuilder.setTrainingSampleCount((int) this.series.size());
				batsBuilder.setUseFullErrorHistory(true);
				batsBuilder.setErrorHorizonLength((int) this.series.size());
				// The winner used Box-Cox exactly when its fitted parameter differs from 1.0, and
				// the refit repeats that choice.
				batsBuilder.setBoxCox(batsAlgo.getModelComponents().boxcoxparameter != 1.0);
				nAlgo = batsBuilder.build();
			}

			ForecastingModel refitModel = new ForecastingModel(nAlgo);

			try {
				// we only want to update the model with the values where there are no outliers, so replace the outlier
				// value with the forecasted value
				if (options.excludeOutliers) {
					List<Observation<Double>> observations = this.series.toList();
					for (int i = 0; i < observations.size(); i++) {
						Observation<Double> observation = observations.get(i);
						final int index = i;
						// Linear search through the outliers for the current position. It matches
						// because forecastAndFlagOutliers stores the position in this same ordered
						// observation list as the time index.
						Optional<Outlier> outlier = bestOutliers.stream().filter(f -> {
							if (f.getTimeIndex() == index)
								return true;
							return false;
						}).findFirst();
						if (outlier.isPresent()) {
							Outlier o = outlier.get();
							// An outlier is replaced by the forecast recorded when it was flagged,
							// so the refit never trains on the flagged value.
							refitModel.updateModel(TimeUnits.Undefined, observation.getTimeTick(), o.getForecast());
						} else {
							refitModel.updateModel(TimeUnits.Undefined, observation.getTimeTick(),
									observation.getValue());
						}
					}
				} else {
					// Iterates the materialized field, the same observations as the outlier-aware
					// branch.
					for (Observation<Double> observation : series) {
						refitModel.updateModel(TimeUnits.Undefined, observation.getTimeTick(), observation.getValue());
					}
				}

				// The refit BATS may settle on a different season than the selected one, so the
				// reported length is taken from its first seasonal component.
				if (nAlgo instanceof BATSAlgorithm) {
					bestSeasonLength = ((BATSAlgorithm) nAlgo).getModelComponents().seasonality.get(0).getLength();
				}

			} catch (PMException e) {
				throw new RuntimeException(e);
			}

			bestModel = refitModel;
		} else if (shortSeries) {
			// Short series skip the rebuild above. Only an HWS winner is retrained, through
			// refitHoltWinters, on the full series with its filter and damping kept; a BATS winner
			// is returned as fitted during selection.
			IRegularOnlineAlgorithm algo = (IRegularOnlineAlgorithm) bestModel.getAlgorithm();
			if (algo instanceof HWSAlgorithm) {
				bestModel = refitHoltWinters(this.series.toTimeSeries(), (HWSAlgorithm) algo, options.forecastingPeriods, ((ForecastComponentFilter) algo).getComponentFilter());
			}
		}

		// The metrics and outliers stay those from selection scoring even when bestModel was
		// replaced by a refit.
		return new UnivariateForecastingModelContainer(bestModel, bestMetrics, options, bestOutliers, bestSeasonLength, seasonalConfidenceScore, trendConfidenceScore, trained);
	}

	/**
	 * Returns the position of the first model whose name contains algName and whose component
	 * filter and damping both match. Every model matching the name is cast to
	 * ForecastComponentFilter and HWSAlgorithm.
	 */
	private Optional<Integer> indexOfModel(String algName, ComponentFilter forecastType, boolean damped) {

		return IntStream.range(0, models.size()).mapToObj(i -> new Pair<>(i, models.get(i)))
				.filter(p -> {
					if (p.right.getAlgorithm().getAlgorithmName().contains(algName)) {
						ForecastComponentFilter algo = (ForecastComponentFilter) p.right.getAlgorithm();
						return algo.getComponentFilter() == forecastType && ((HWSAlgorithm) p.right.getAlgorithm()).isDamped() == damped;
					}
					return false;
		}).findFirst().map(p -> p.left);
	}

	/**
	 * Returns -1 for no season. Holt-Winters reports a length only when its filter keeps the
	 * seasonality (NONE or TREND) and the length exceeds 1. BATS reports its first seasonal
	 * component.
	 */
	private static int seasonLengthOf(ForecastingModel bestModel) {
		int seasonLength = -1;
		if (bestModel.getAlgorithm() instanceof HWSAlgorithm) {
			HWSAlgorithm bestHWS = (HWSAlgorithm) bestModel.getAlgorithm();
			boolean condition = false;
			// Assumes every HWSAlgorithm reaching here also implements ForecastComponentFilter,
			// which holds for the two filter classes buildCandidates creates.
			ForecastComponentFilter hwsFilter = (ForecastComponentFilter) bestHWS;
			condition = hwsFilter.getComponentFilter().equals(ComponentFilter.NONE) || hwsFilter.getComponentFilter().equals(ComponentFilter.TREND);
			if (condition && bestHWS.getSeasonalValues().getLength() > 1) {
				seasonLength = bestHWS.getSeasonalValues().getLength();
			}
		} else if (bestModel.getAlgorithm() instanceof BATSAlgorithm) {
			BATSAlgorithm bestBATS = (BATSAlgorithm) bestModel.getAlgorithm();
			// Requires the BATS model to hold at least one seasonal component; get(0) throws on an
			// empty list.
			seasonLength = bestBATS.getModelComponents().seasonality.get(0).getLength();
		}
		return seasonLength;
	}


	/**
	 * Scores a candidate that has too few held-out observations. It returns the actual values
	 * paired with forecasts over a window that reaches back into the training data and on to the
	 * series end. It returns empty when neither shortfocus nor shortSeries holds, and the caller
	 * then drops the candidate.
	 */
	private Optional<Pair<List<Double>, List<Double>>> forecastRange(List<Observation<Double>> observations, ForecastingModel model, int seasonLength, boolean shortfocus, int trainedObsIndex, int endTrainObsIndex) {
		List<Double> series = new ArrayList<>();
		List<Double> forecasted = new ArrayList<>();

		if (shortfocus || shortSeries) {
			IRegularOnlineAlgorithm refitModel =  (IRegularOnlineAlgorithm) model.getAlgorithm();

			// With 30 trained observations and season 12 the window starts at 18, one season back;
			// without a season, or below 12 observations, it starts at 0.
			int trainIndex = observations.size() < 12 ? 0 :
					seasonLength == -1 ? 0 : (trainedObsIndex - seasonLength);

			for(int i = trainIndex; i < trainedObsIndex; i++) {
				// The horizon runs from trainIndex - trainedObsIndex + 1 up to 0 as i reaches the
				// last trained position; in the example above, -11 through 0.
				forecasted.add(refitModel.forecastAhead(i - (trainedObsIndex) + 1));
				series.add(observations.get(i).getValue());
			}

			ForecastingModel shiftedModel = new ForecastingModel(refitModel);

			for(int i = trainedObsIndex; i < endTrainObsIndex; i++) {
				Observation<Double> observation = observations.get(i);
				series.add(observation.getValue());
				// Each forecast is taken before that observation is fed to shiftedModel, so the
				// score is for a one-step-ahead forecast.
				forecasted.add(refitModel.forecastAhead(1));
				try {
					shiftedModel.updateModel(TimeUnits.Undefined, observation.getTimeTick(), observation.getValue());
				} catch (PMException e) {
					throw new RuntimeException(e);
				}
			}
			// Added only on the success path, so a candidate that returns empty adds no flag and
			// the lists stay aligned.
			trainedFlags.add(Boolean.TRUE);

			return Optional.of(new Pair<>(series, forecasted));
		} else {
			return Optional.empty();
		}

	}

	/**
	 * Walks the held-out range one observation at a time, collecting actual/forecast pairs and
	 * flagging values outside the model's bounds. The model is updated only with accepted values,
	 * so scoring and training advance together.
	 */
	private Pair<Pair<List<Double>, List<Double>>, List<Outlier>> forecastAndFlagOutliers(List<Observation<Double>> observations, ForecastingModel model, int seasonLength, int trainedObsIndex, int endTrainObsIndex) {
		List<Outlier> detectedOutliers = new ArrayList<>();

		List<Double> series = new ArrayList<>();
		List<Double> forecasted = new ArrayList<>();

		// Requires trainedObsIndex of at least 1, which trainUntilInitialized guarantees by
		// returning i + 1 or -1.
		double prevValue = observations.get(trainedObsIndex - 1).getValue();

		for(int i = trainedObsIndex; i < endTrainObsIndex; i++){
			boolean outlier = false;
			Observation<Double> observation = observations.get(i);
			// A negative confidence level is raised to 0 before the bounds are requested.
			double[] ci = model.boundsAt(observation.getTimeTick(), Math.max(this.options.confidenceLevel, 0.0));
			if(observation.getValue() < ci[0] || observation.getValue() > ci[1]){
				double forecast = model.forecastAt(observation.getTimeTick());
				// The stored index i is the position in the full observation list, which findBest
				// later uses to find substitute values.
				detectedOutliers.add(new Outlier(observation.getValue(), forecast, ci[0], ci[1], i));
				outlier = true;
			}

			if(this.options.excludeOutliers && outlier) {
				if(seasonLength != -1){
					// use the value one season back in place of the outlier
					series.add(observations.get(i - seasonLength).getValue());
					forecasted.add(model.forecastAt(observation.getTimeTick()));
				} else {
					// use the last accepted value in place of the outlier
					series.add(prevValue);
					forecasted.add(model.forecastAt(observation.getTimeTick()));
				}
			} else {
				prevValue = observation.getValue();
				series.add(observation.getValue());
				forecasted.add(model.forecastAt(observation.getTimeTick()));
				try {
					model.updateModel(TimeUnits.Undefined, observation.getTimeTick(), observation.getValue());
				} catch (PMException e) {
					// A failed update is only logged; the loop continues with the model as it was.
					logger.error("error training model: ", e);
				}
			}
		}

		return new Pair<>(new Pair<>(series, forecasted), detectedOutliers);
	}

	/**
	 *
	 * @param trainFraction percentage of the time series to train the models on. remaining will be used for selection
	 * @param preferShort when true, models with too few held-out observations are scored on a shifted forecast instead of being dropped
	 * @param maxFreqLocations number of FFT frequency locations (seasonal period candidates) to include
	 */
	private void buildCandidates(double trainFraction, boolean preferShort, int maxFreqLocations) {
		// Season detection must run before the next line, because detectSeasonLengths can switch
		// shortSeries on and so force a train fraction of 1.0.
		final int[] seasonLengths = options.seasonLength == -1 ? detectSeasonLengths(maxFreqLocations) : new int[]{options.seasonLength};
		// Short series train Holt-Winters on the whole series; BATS below still receives the plain
		// trainFraction.
		final double maxTrainFraction = this.shortSeries ? 1.0 : trainFraction;

		//holt winters-generating lambdas
		List<Supplier<Optional<Pair<ForecastingModel, Integer>>>> suppliers = new ArrayList<>();

		// No usable season (nothing detected or only length 1) gives a single additive,
		// non-seasonal candidate; multiplicative and BATS candidates are built only with a real
		// season.
		if((seasonLengths.length == 1 && seasonLengths[0] == 1) || seasonLengths.length == 0) {
			suppliers.add(() -> createHoltWinters(-1, options.forecastingPeriods, maxTrainFraction, true));
		} else {
			for (int i : seasonLengths) {
				suppliers.add(() -> createHoltWinters(i, options.forecastingPeriods, maxTrainFraction, true));
				suppliers.add(() -> createHoltWinters(i, options.forecastingPeriods, maxTrainFraction, false));
			}

			if (includeBats) {
				suppliers.add(() -> createBats(options.forecastingPeriods, trainFraction, false));

				// Box-Cox needs strictly positive values
				if (series.stream().noneMatch(tti -> tti.getValue() <= 0.0)) {
					suppliers.add(() -> createBats(options.forecastingPeriods, trainFraction, true));
				}
			}
		}

		// build models from the suppliers, skipping those that failed to initialize
		List<Pair<ForecastingModel, Integer>> intermediateModels = suppliers.stream().map(Supplier::get).filter(Optional::isPresent)
				.map(Optional::get).collect(Collectors.toList());

		// expand each Holt-Winters candidate into its damped/undamped component-filter variants
		List<Pair<ForecastingModel, Integer>> fparams = intermediateModels.stream().flatMap(p -> {
			List<Pair<ForecastingModel, Integer>> params = new ArrayList<>();
			ForecastingModel model = p.left;
			if (p.left.getAlgorithm() instanceof HWSAlgorithm) {
				HWSAlgorithm algo = (HWSAlgorithm) p.left.getAlgorithm();

				if (p.left.getAlgorithm() instanceof HWSAdditiveWithComponentFilter) {
					// A non-seasonal additive base expands to three variants: SEASONALITY damped
					// and undamped, and TREND_AND_SEASONALITY undamped.
					if ((seasonLengths.length == 1 && seasonLengths[0] == 1) || seasonLengths.length == 0) {
						// Each variant reuses the trained base algorithm and its last update time
						// and average interval, and keeps the base's trained-observation count as
						// p.right.
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, true, options.forecastingPeriods, ComponentFilter.SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.TREND_AND_SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
					} else {
						// A seasonal base expands to five variants: SEASONALITY and NONE, each
						// damped and undamped, plus undamped TREND. The multiplicative branch
						// below mirrors it.
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, true, options.forecastingPeriods, ComponentFilter.SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, true, options.forecastingPeriods, ComponentFilter.NONE), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.NONE), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
						params.add(new Pair<>(new ForecastingModel(new HWSAdditiveWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.TREND), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
					}
				} else if(seasonLengths.length > 1 || seasonLengths[0] != 1) {
					params.add(new Pair<>(new ForecastingModel(new HWSMultiplicativeWithComponentFilter(algo, true, options.forecastingPeriods, ComponentFilter.SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
					params.add(new Pair<>(new ForecastingModel(new HWSMultiplicativeWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.SEASONALITY), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
					params.add(new Pair<>(new ForecastingModel(new HWSMultiplicativeWithComponentFilter(algo, true, options.forecastingPeriods, ComponentFilter.NONE), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
					params.add(new Pair<>(new ForecastingModel(new HWSMultiplicativeWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.NONE), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
					params.add(new Pair<>(new ForecastingModel(new HWSMultiplicativeWithComponentFilter(algo, false, options.forecastingPeriods, ComponentFilter.TREND), null, series.getLowerBound(), model.getLastTimeUpdated(), model.getAverageInterval()), p.right));
				}
			} else {
				// BATS candidates pass through with no variants.
				params.add(p);
			}

			return params.stream();

		}).collect(Collectors.toList());


		// A separate list of the materialized observations, indexed by the trained-observation
		// counts.
		List<Observation<Double>> trainSeries = this.series.stream().collect(Collectors.toList());


		for(Pair<ForecastingModel, Integer> mp : fparams){
			int trainedObsIndex = mp.right; // number of obs used during training
			ForecastingModel model = mp.left;

			IForecastingAlgorithm algorithm = model.getAlgorithm();
			// A TREND_AND_SEASONALITY filter, and any algorithm whose name lacks "HWS", count zero
			// components.
			int componentCount = 0;
			if (algorithm.getAlgorithmName().contains("HWS")) {
				if (algorithm instanceof ForecastComponentFilter) {
					switch (((ForecastComponentFilter) algorithm).getComponentFilter()) {
						case SEASONALITY:
							componentCount++;
							break;
						case TREND:
							componentCount++;
							break;
						case NONE:
							componentCount += 2;
							break;
						default:
							break;
					}
				} else {
					componentCount += 2;
				}
			}

			// These terms feed parameterCount; a seasonal-value count is taken only for the TREND
			// and NONE filters.
			int seasonalityTerm = 0;
			int trendTerm = 0;
			int seasonalValueCount = 0;
			if (algorithm.getAlgorithmName().contains("HWS")) {
				if (algorithm instanceof ForecastComponentFilter) {
					switch (((ForecastComponentFilter) algorithm).getComponentFilter()) {
						case SEASONALITY:
							seasonalityTerm = 1;
							break;
						case TREND:
							seasonalValueCount = ((HWSAlgorithm) model.getAlgorithm()).getSeasonalValues().getLength();
							trendTerm = 1;
							break;
						case NONE:
							seasonalValueCount = ((HWSAlgorithm) model.getAlgorithm()).getSeasonalValues().getLength();
							seasonalityTerm = 1;
							trendTerm = 1;
							break;
						default:
							break;
					}
				} else {
					seasonalityTerm = 1;
					trendTerm = 1;
				}
			}
			// For an additive NONE variant with season 12: 2 * (1 + 1 + 1) = 6, plus 11, minus 1 =
			// 16. A multiplicative SEASONALITY variant gets 2 * (1 + 1 + 0) = 4.
			int parameterCount = 2 * (seasonalityTerm + 1 + trendTerm) + (seasonalValueCount <= 1 ? 0 : seasonalValueCount - 1)
					+ (model.getAlgorithm().getAlgorithmName().contains("Additive") ? -1 : 0);

			int seasonLength = seasonLengthOf(model);
			int endTrainObsIndex = trainSeries.size();
			List<Outlier> detectedOutliers;

			// the amount of observations to be used for comparing what models did best in the selection step
			int compMetricPeriod;
			// Without a season the window is a truncated fifth of the series, so 37 observations
			// give 7, or the whole series when it is short; season 1 or 2 gives 4; otherwise one
			// full season.
			if(seasonLength == -1){
				compMetricPeriod = (int) (trainSeries.size() * 0.19999999999999996); // about 20% of the series
				if(this.shortSeries){
					compMetricPeriod = trainSeries.size();
				}
			} else if (seasonLength <= 2) {
				// minimum period of 4
				compMetricPeriod = 4;
			} else {
				// one full season
				compMetricPeriod = seasonLength;
			}

			Pair<List<Double>, List<Double>> seriesWithForecast;

			// With fewer held-out observations than the window, the candidate is scored by
			// forecastRange, or dropped if that returns empty.
			if(endTrainObsIndex - trainedObsIndex < compMetricPeriod) {
				// too few held-out observations: score over the end of the training data as well
				Optional<Pair<List<Double>, List<Double>>> optionalSeriesWithForecast = forecastRange(trainSeries, model, seasonLength, preferShort, trainedObsIndex, endTrainObsIndex);

				if (optionalSeriesWithForecast.isPresent()) {
					Pair<List<Double>, List<Double>> shiftedForecast = optionalSeriesWithForecast.get();
					seriesWithForecast = shiftedForecast;
				} else {
					continue;
				}

				// Outliers are flagged only on the held-out path; shifted scoring records none.
				detectedOutliers = new ArrayList<>();
			} else {
				Pair<Pair<List<Double>, List<Double>>, List<Outlier>> seriesForecastAndOutliers = forecastAndFlagOutliers(trainSeries, model, seasonLength, trainedObsIndex, endTrainObsIndex);

				seriesWithForecast = seriesForecastAndOutliers.left;
				detectedOutliers = seriesForecastAndOutliers.right;

				if (seriesWithForecast.left.size() < compMetricPeriod) {
					continue;
				}

				// Only the last compMetricPeriod pairs are scored, although outliers were
				// collected over the whole held-out range.
				Pair<List<Double>, List<Double>> shiftedForecast = new Pair<>(
						seriesWithForecast.left.subList(seriesWithForecast.left.size() - compMetricPeriod, seriesWithForecast.left.size()),
						seriesWithForecast.right.subList(seriesWithForecast.right.size() - compMetricPeriod, seriesWithForecast.right.size())
				);

				// Pairs with the TRUE that forecastRange adds, so exactly one flag is appended per
				// candidate reaching the BATS check.
				this.trainedFlags.add(Boolean.FALSE);

				seriesWithForecast = shiftedForecast;
			}
			
			boolean batsForecastOk = true;

			// A Box-Cox BATS candidate is rejected if any bound for horizons 1 through
			// forecastingPeriods has a NaN lower value or throws IllegalArgumentException.
			if(this.includeBats && model.getAlgorithm() instanceof BATSAlgorithm){
				BATSAlgorithm batsAlgo = (BATSAlgorithm) model.getAlgorithm();
				if(batsAlgo.getModelComponents().boxcoxparameter != 1.0){
					// reject Box-Cox BATS models whose bounds are NaN or invalid
					for(int i = 1; i <= options.forecastingPeriods; i++){
						try {
							double[] confidenceBounds = batsAlgo.boundsAhead(i, options.confidenceLevel);
							if(Double.isNaN(confidenceBounds[0])){
								batsForecastOk = false;
								break;
							}
						} catch (IllegalArgumentException e) {
							batsForecastOk = false;
							break;
						}
					}
				}

			}

			if(batsForecastOk) {
				models.add(model);
				// Built from the scored actual and forecast arrays, together with the component
				// and parameter counts computed above.
				AccuracyMetrics metrics = new AccuracyMetrics(seriesWithForecast.left.stream().mapToDouble(e -> e).toArray(), seriesWithForecast.right.stream().mapToDouble(e -> e).toArray(),
						componentCount,
						parameterCount);
				this.metrics.add(metrics);
				this.outliers.add(detectedOutliers);
			} else {
				// keep the trained flags aligned with the accepted models
				this.trainedFlags.remove(this.trainedFlags.size() - 1);
			}
		}

	}

	private int[] detectSeasonLengths(int maxFreqLocations) {
		// Asks the FFT selector for up to maxFreqLocations season lengths over the raw values;
		// timestamps are not used.
		RegularFFTSeasonSelector seasonSelector = new RegularFFTSeasonSelector();
		int[] lens = new int[0];
		try {
			List<Observation<Double>> trainObs = this.series.toList();
			int m = trainObs.size();
			//need only actual values, not timestamps
			double[] actualSeries = trainObs.stream().mapToDouble(Observation::getValue).toArray();
			lens = seasonSelector.getMultiSeasonLength(maxFreqLocations, actualSeries, m);
			// An empty result becomes [1], which buildCandidates treats as non-seasonal.
			if(lens.length == 0){
				lens = new int[]{1};
			}

			if(lens[0] > 1) {
				// Integer division: 30 observations with season 12 give 2, which marks the series
				// short.
				if (IntStream.of(lens).anyMatch(len -> (m / len) <= 2)) {
					this.shortSeries = true;
				}
			}
		} catch (PMException e) {
			// On failure the initial empty array is returned, which buildCandidates also treats as
			// non-seasonal.
			logger.error("Error training model: ", e);
		}
		return lens;
	}


	/**
	 * sampleCount is the season length, or -1 for none. It returns the trained model with its
	 * count of consumed observations, or empty when training throws or never finishes.
	 */
	private Optional<Pair<ForecastingModel, Integer>> createHoltWinters(int sampleCount, int errorHorizonLength, double trainFrac, boolean additive){
		int seriesLength = this.series.size();

		ForecastingModel fmodel;
		int sampleCount2;
		boolean applyErrorGoal;

		if(sampleCount == -1){
			applyErrorGoal = false;
			// Without a season the sample count is a plain fraction of the series, and training
			// runs until the algorithm has seen that many samples.
			sampleCount2 = (int) (seriesLength * trainFrac);
			if(additive){
				fmodel = new ForecastingModel(new HWSAdditiveWithComponentFilter(errorHorizonLength, 1, sampleCount2, ComponentFilter.NONE, true));
			} else {
				fmodel = new ForecastingModel(new HWSMultiplicativeWithComponentFilter(errorHorizonLength, 1, sampleCount2, ComponentFilter.NONE, true));
			}
		} else {
			applyErrorGoal = true;
			// A train fraction of exactly 1.0 comes from a short series and allows as many whole
			// seasons as fit.
			if(trainFrac == 1.0){
				sampleCount2 = seriesLength/ sampleCount;
			} else {
				// how many samples of seasonal amount can we possibly include
				int trainSampleMax = (int) (seriesLength * trainFrac);
				// With 100 observations, fraction 0.8 and season 12: min(80, 88) = 80, and 80 / 12
				// = 6 seasons. Season 2 would give 40 - 1 = 39. The result is never below 2.
				trainSampleMax = Math.min(trainSampleMax, seriesLength - sampleCount);

				int calculatedPerfectGoal = (trainSampleMax / sampleCount);
				if(sampleCount <= 2) {
					calculatedPerfectGoal -= 1;
				}
				// at least 2 seasons
				sampleCount2 = Math.max(calculatedPerfectGoal, 2);
			}

			if(additive){
				fmodel = new ForecastingModel(new HWSAdditiveWithComponentFilter(Math.min(errorHorizonLength, seriesLength), sampleCount, sampleCount2, ComponentFilter.NONE, true));
			} else {
				fmodel = new ForecastingModel(new HWSMultiplicativeWithComponentFilter(Math.min(errorHorizonLength, seriesLength), sampleCount, sampleCount2, ComponentFilter.NONE, true));
			}
		}

		try {
			// Seasonal models stop at first initialization; non-seasonal ones continue until the
			// sample goal is reached.
			int trainedObs = trainUntilInitialized(fmodel, applyErrorGoal, trainFrac);
			if(trainedObs != -1){
				return Optional.of(new Pair<>(fmodel, trainedObs));
			}
		} catch (Exception e) {}

		return Optional.empty();
	}


	// Refit with Component Filter
	private static ForecastingModel refitHoltWinters(TimeSeries<Double> series, HWSAlgorithm algo, int errorHorizonLength, ComponentFilter componentFilter) {

		HWSAlgorithm refitAlgo;
		// Holds a whole-series sample count without a season, or whole seasons otherwise; 30
		// observations with season 12 give 2. Any training failure is rethrown as
		// RuntimeException.
		if (algo.getSamplesPerSeason() == 1) {
			int sampleCount2= (int)series.count();
			if(algo instanceof HWSAdditiveWithComponentFilter)
			{
				refitAlgo = new HWSAdditiveWithComponentFilter(errorHorizonLength, 1, sampleCount2, componentFilter, algo.isDamped());
			} else {
				refitAlgo = new HWSMultiplicativeWithComponentFilter(errorHorizonLength, 1, sampleCount2, componentFilter, algo.isDamped());
			}
		} else {
			int sampleCount2= (int)series.count()/algo.getSamplesPerSeason();
			if(algo instanceof HWSAdditiveWithComponentFilter)
			{
				// The error horizon is capped at the series length.
				refitAlgo = new HWSAdditiveWithComponentFilter(Math.min(errorHorizonLength, (int) series.count()), algo.getSamplesPerSeason(), sampleCount2, componentFilter, algo.isDamped());
			} else {
				refitAlgo = new HWSMultiplicativeWithComponentFilter(Math.min(errorHorizonLength, (int) series.count()), algo.getSamplesPerSeason(), sampleCount2, componentFilter, algo.isDamped());
			}

		}
		ForecastingModel refitModel = new ForecastingModel(refitAlgo);

		try {
			for (Observation<Double> observation : series.materialize()) {
				refitModel.updateModel(TimeUnits.Undefined, observation.getTimeTick(), observation.getValue());
			}

		} catch(Exception e){
			throw new RuntimeException(e);
		}

		return refitModel;
	}


	/**
	 * Builds a BATS candidate trained on the first trainFrac of the series; it stops at first
	 * initialization and returns empty on any exception or when training never finishes.
	 */
	private Optional<Pair<ForecastingModel, Integer>> createBats(int errorHorizonLength, double trainFrac, boolean boxcox) {

		BATSAlgorithmBuilder abuilder = new BATSAlgorithmBuilder();

		// train BATS on the same fraction of the series as HWS
		int sampleCount = (int) (this.series.size() * trainFrac);
		abuilder.setTrainingSampleCount(sampleCount);
		abuilder.setUseFullErrorHistory(true);
		abuilder.setErrorHorizonLength(errorHorizonLength);
		abuilder.setBoxCox(boxcox);

		ForecastingModel fmodel = new ForecastingModel(abuilder.build());

		try {
			int trainedObs = trainUntilInitialized(fmodel, true, trainFrac);
			if(trainedObs != -1) {
				return Optional.of(new Pair<>(fmodel, trainedObs));
			}
		} catch (Exception e) {

		}

		return Optional.empty();
	}

	/**
	 *
	 * @param stopWhenInitialized stop as soon as the model is initialized, without waiting for the train fraction
	 * @param trainFrac fraction of the series the model must have seen before training stops
	 * @return number of observations used for training, or -1 if the model never finished training
	 */
	private int trainUntilInitialized(ForecastingModel fmodel, boolean stopWhenInitialized, double trainFrac) {

		// Feeds observations in order until the model is initialized and, unless
		// stopWhenInitialized holds, its algorithm has counted at least sampleCountGoal samples.
		int trainedObsIndex = -1;
		List<Observation<Double>> obsList = this.series.toList();

		// Truncated: 0.8 of 37 observations gives a goal of 29.
		int sampleCountGoal = (int) (trainFrac * obsList.size());
		for(int i=0; i<obsList.size(); i++) {
			try {
				fmodel.updateModel(TimeUnits.Undefined, obsList.get(i).getTimeTick(), obsList.get(i).getValue());
			} catch (PMException e) {
				// A failed update is logged and the next observation is still tried.
				logger.error("Error training model ", e);
			}

			if (fmodel.isInitialized() && (stopWhenInitialized || fmodel.getAlgorithm().getSampleCount() >= sampleCountGoal)) {
				// i + 1 is the number of observations consumed, so positions 0 through i were used
				// for training and scoring starts at this index.
				trainedObsIndex = i + 1;
				break;
			}
		}
		return trainedObsIndex;
	}

}

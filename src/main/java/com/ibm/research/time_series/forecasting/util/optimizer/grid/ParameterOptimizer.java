/*
 * Searches grids of named parameter settings for the best-scoring combinations and makes the grid
 * finer each round. optimize keys the search spaces by name, builds the cross product of their
 * values and scores every combination on a fixed thread pool. scoreCandidates sorts the scored
 * results and keeps the first topN. In each later round, every kept candidate has each of its
 * parameters' spaces refined around its chosen value, and all the new cross products are pooled
 * and scored. The combinations kept after the final round are returned.
 */
package com.ibm.research.time_series.forecasting.util.optimizer.grid;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.DistanceScorer;
import unnamed.ScoredParameterTask;

public class ParameterOptimizer {

	/**
	 * Sets the size of the fixed pool created on each optimize call, which Executors rejects when
	 * it is below 1.
	 */
	private int threadCount;
	/**
	 * Sets the number of scoring passes; with 0, the unscored initial grid is returned as it is.
	 */
	private int rounds;
	/**
	 * Sets how many sorted results survive each round; a value of 0 or less keeps all of them.
	 */
	private int topN;

	public ParameterOptimizer(int rounds, int topN) {
		this(rounds, topN, Runtime.getRuntime().availableProcessors());
	}

	public ParameterOptimizer(int rounds, int topN, int threadCount) {
		super();
		this.rounds = rounds;
		if (topN > 1) {
			PMLogger.logger
					.warning("topN > 1 is not currently recommended as there seems to be some sort of race condition.");
		}
		this.topN = topN;
		this.threadCount = threadCount;
	}

	public <PARAM extends IParameter> List<Map<String, PARAM>> optimize(IParameterScorer<PARAM> scorer,
			List<IParameterSearchSpace<PARAM>> initialSearchSpaces) throws PMException {
		Map<String, IParameterSearchSpace<PARAM>> currentSearchSpaces = new HashMap<>();
		for (IParameterSearchSpace<PARAM> ispace : initialSearchSpaces) {
			currentSearchSpaces.put(ispace.getName(), ispace);
		}
		// pick initial set of parameters
		List<Map<String, PARAM>> candidateParams = initialCandidates(currentSearchSpaces);
		// One pool serves all rounds and is shut down on every exit path below, including
		// failures.
		ExecutorService service = Executors.newFixedThreadPool(threadCount);
		for (int i = 0; i < rounds; i++) {
			// Round 0 scores the initial grid itself; later rounds build finer grids around the
			// survivors.
			List<Map<String, PARAM>> params = candidateParams;
			if (i != 0) {
				// for any candidate setting, compute the new range searched for each parameter
				// so that we have a increased finer resolution at the points that have proven good
				// in the last run
				params = new ArrayList<>();
				Map<String, IParameterSearchSpace<PARAM>> lastSearchSpaces = null;
				for (Map<String, PARAM> candidateParam : candidateParams) {
					Map<String, IParameterSearchSpace<PARAM>> newSearchSpaces = refineSearchSpaces(
							currentSearchSpaces, candidateParam);
					// Only the spaces refined around the last candidate carry over as the base for
					// refinement in the next round.
					lastSearchSpaces = newSearchSpaces;
					// get all candidates for this setting
					List<Map<String, PARAM>> currentCanidates = initialCandidates(newSearchSpaces);
					for (Map<String, PARAM> candidate : currentCanidates) {
						params.add(candidate);
					}
				}
				// set the search spaces refined for the last candidate for the next iteration
				currentSearchSpaces = lastSearchSpaces;
			}
			try {
				// A scorer that throws surfaces here as an ExecutionException and is wrapped in a
				// PMException.
				candidateParams = scoreCandidates(service, scorer, params);
			} catch (ExecutionException e) {
				// shutdown...
				service.shutdown();
				throw new PMException("Error during scoring parameters:" + e.getMessage(), e);
			} catch (InterruptedException e) {
				// shutdown...
				service.shutdown();
				// Restores the thread's interrupt status before the exception is wrapped.
				Thread.currentThread().interrupt();
				throw new PMException("Interrupted during scoring parameters:" + e.getMessage(), e);
			}
		}
		service.shutdown();
		return candidateParams;
	}

	private <PARAM extends IParameter> List<Map<String, PARAM>> scoreCandidates(ExecutorService service,
			IParameterScorer<PARAM> scorer, List<Map<String, PARAM>> params) throws InterruptedException, ExecutionException {
		List<Future<ScoredParameterTask<PARAM>>> futureList = new ArrayList<>();
		for (Map<String, PARAM> param : params) {
			futureList.add(service.submit(new ScoredParameterTask<>(scorer, param)));
		}
		List<ScoredParameterTask<PARAM>> scoredParameterTasks = new ArrayList<>();
		// All tasks are submitted before any result is awaited so they can run in parallel; get
		// then blocks in submission order.
		for (Future<ScoredParameterTask<PARAM>> future : futureList) {
			scoredParameterTasks.add(future.get());
		}
		// Relies on the natural ordering of ScoredParameterTask; only the leading entries after
		// sorting are kept.
		Collections.sort(scoredParameterTasks);
		if (topN > 0) {
			// subList is only a view, and the loop below copies its parameter maps into a fresh
			// list.
			scoredParameterTasks = scoredParameterTasks.subList(0, Math.min(topN, scoredParameterTasks.size()));
		}
		List<Map<String, PARAM>> candidateParams = new ArrayList<>();
		for (ScoredParameterTask<PARAM> task : scoredParameterTasks) {
			candidateParams.add(task.getParameters());
		}
		return candidateParams;
	}

	private <PARAM extends IParameter> List<Map<String, PARAM>> initialCandidates(
			Map<String, IParameterSearchSpace<PARAM>> initialSearchSpaces) {
		List<String> parameterNames = new ArrayList<>(initialSearchSpaces.keySet());
		return enumerateCandidates(parameterNames, initialSearchSpaces);
	}

	/**
	 * Get all combinations of the values of the given parameters.
	 * @param parameterNames the names of the parameters to combine
	 * @param searchSpaces the search space of each parameter, by name
	 * @return one map per combination
	 */
	private <PARAM extends IParameter> List<Map<String, PARAM>> enumerateCandidates(
			List<String> parameterNames, Map<String, IParameterSearchSpace<PARAM>> searchSpaces) {
		// Recurses on the tail of the name list. An empty list makes get(0) throw
		// IndexOutOfBoundsException. Example: x and y with two values each give two maps for y,
		// then each x value is added to a copy of each of those, giving four.
		String paramName = parameterNames.get(0);
		List<Map<String, PARAM>> resultList = new ArrayList<>();
		IParameterSearchSpace<PARAM> paramSearchSpace = searchSpaces.get(paramName);
		List<PARAM> params = paramSearchSpace.getValues();
		if (parameterNames.size() == 1) {
			for (PARAM param : params) {
				Map<String, PARAM> candidate = new HashMap<>();
				candidate.put(paramName, param);
				resultList.add(candidate);
			}
		} else {
			// enumerate all other parameter settings
			List<Map<String, PARAM>> remainingParameterSettings = enumerateCandidates(
					parameterNames.subList(1, parameterNames.size()), searchSpaces);
			for (PARAM param : params) {
				// for all enumerated parameter settings, add the current parameter as well
				for (Map<String, PARAM> otherCandidate : remainingParameterSettings) {
					// The copy is needed because the same tail maps are reused for every value of
					// the current parameter, and putting into them directly would overwrite
					// earlier combinations.
					Map<String,PARAM> candidate = copyAssignment(otherCandidate);
					candidate.put(paramName, param);
					resultList.add(candidate);
				}
			}
		}
		return resultList;
	}

	/**
	 * Create a copy of the input map.
	 * @param assignment see above
	 * @return see above
	 */
	private static <PARAM extends IParameter> Map<String, PARAM> copyAssignment(Map<String, PARAM> assignment) {
		Map<String,PARAM> copyAssignment = new HashMap<>();
		for(String parameterName: assignment.keySet()) {
			copyAssignment.put(parameterName, assignment.get(parameterName));
		}
		return copyAssignment;
	}

	private static <PARAM extends IParameter> Map<String, IParameterSearchSpace<PARAM>> refineSearchSpaces(
			Map<String, IParameterSearchSpace<PARAM>> currentSearchSpaces, Map<String, PARAM> bestValue) {
		Map<String, IParameterSearchSpace<PARAM>> newSearchSpaces = new HashMap<>();
		for (PARAM fineParam : bestValue.values()) {
			// The result holds only the parameters present in the candidate, each keyed by its own
			// name and refined around its chosen value.
			String paramName = fineParam.getName();
			// get the search space used by the current fine param
			IParameterSearchSpace<PARAM> paramSearchSpace = currentSearchSpaces.get(paramName);
			// and refine it
			@SuppressWarnings({ "rawtypes", "unchecked" })
			IParameterSearchSpace<PARAM> newSearchSpace = (IParameterSearchSpace<PARAM>) paramSearchSpace
					.refineSearchSpace(fineParam);
			newSearchSpaces.put(paramName, newSearchSpace);
		}
		return newSearchSpaces;
	}

	public static void main(String[] args) throws PMException {
		// Runs six rounds and keeps only the single best candidate after each one.
		ParameterOptimizer optimizer = new ParameterOptimizer(6, 1);
		DistanceScorer scorer = new DistanceScorer(0.123, 0.789, 0.5);
		List<IParameterSearchSpace<DoubleParameter>> initialSearchSpaces = new ArrayList<>();
		// With DoubleSearchSpace(0, 1, 3) each axis has values 0, 1/3, 2/3 and 1, so round 0
		// scores 4^3 = 64 combinations. Refining around an interior value v gives v-1/6, v-1/18,
		// v+1/18 and v+1/6, again 64 combinations.
		initialSearchSpaces.add(new DoubleSearchSpace("x", 0, 1, 3));
		initialSearchSpaces.add(new DoubleSearchSpace("y", 0, 1, 3));
		initialSearchSpaces.add(new DoubleSearchSpace("z", 0, 1, 3));
		List<Map<String, DoubleParameter>> result = optimizer.optimize(scorer, initialSearchSpaces);
		System.out.println(result);
	}

}

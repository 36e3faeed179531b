package com.ibm.research.time_series.ml.matrix_profile;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.ArrayUtils;

import unnamed.MatrixProfileComputer;

/**
 * This class can be used to generate matrix profile from a time-series
 *
 */
public class MatrixProfiles {

	// excusion is +/- the ezcount set to infinity
	static int[] topKDiscordIndices(double mp[], int ezcount, int k) {
		
		// Returns at most k indices, one per round. Fewer profile entries than k shrinks the
		// result.
		int winnersize = Math.min(k, mp.length);
		// Works on a copy because excluded entries are overwritten with infinity, and the caller's
		// profile must stay intact.
		final double []ref_mp_copy = ArrayUtils.clone(mp);
		final int[] winners = new int[winnersize];
		for(int i=0;i<winnersize;i++) {
			// Starting at 0.0 means only strictly positive finite values can win. If none remain,
			// the index stays Integer.MAX_VALUE.
			double max=0.0;
			int index=Integer.MAX_VALUE;
			for(int j=0;j<ref_mp_copy.length;j++){
				boolean gtmax = ref_mp_copy[j]>max;
				// Infinite entries are ones already excluded around earlier winners, so they are
				// skipped.
				if(!Double.isInfinite(ref_mp_copy[j]) && gtmax){
					max = ref_mp_copy[j];
					index=j;
				}
			}
			if(index==Integer.MAX_VALUE)
				return Arrays.copyOf(winners, i);
			winners[i] = index;
			// The upper bound is exclusive. Index 10 with ezcount 3 marks 7 to 12. With ezcount 0
			// nothing is marked, so the same index wins every round.
			for(int j=Math.max(index-ezcount, 0);j<Math.min(index+ezcount, ref_mp_copy.length);j++)
				ref_mp_copy[j] = Double.POSITIVE_INFINITY;
		}
		return winners;

	}	
	

	/**
	 * Constructs matrix profile for specified time-series using {@link ScrimpPlusPlusUtils}
	 *  
	 * @param ts    the time-series
	 * @param m     the size of the subsequence to consider 
	 * @param radomstate  use -1 for default
	 * @return Returns the Matrix Profile (MP) and the Profile index (PI) arrays.
	 *
	 **/
	public static Pair<double[],int[]> scrimpPlusPlus(TimeSeries<Double> ts, final int m, final double rt, long radomstate){
		return ScrimpPlusPlusUtils.scrimpPlusPlus(ts, m, rt, radomstate);
	}
	
	/**
	 * Constructs matrix profile for specified time-series using {@link ScrimpPlusPlusUtils}   
	 * @param ts curr time-series 
	 * @param m  subsequence length
	 * @param rt ratio of distance matrix to compute
	 * @return Returns the Matrix Profile (MP) and the Profile index (PI) arrays.
	 */
	public static Pair<double[],int[]> scrimpPlusPlus(TimeSeries<Double> ts, final int m, final double rt ){
		return scrimpPlusPlus(ts,m,rt,-1);
	}

	/**
	 * Constructs matrix profile for specified time-series using {@link ScrimpPlusPlusUtils}   
	 * @param ts curr time-series 
	 * @param m  subsequence length
	 * @return Returns the Matrix Profile (MP) and the Profile index (PI) arrays.
	 */
	public static Pair<double[],int[]> scrimpPlusPlus(TimeSeries<Double> ts, final int m ){
		return scrimpPlusPlus(ts,m,0.25);
	}
	
	/**
	 * 
	 * Constructs matrix profile for specified time-series using Stomp 
	 * 
	 * @param ts curr time-series 
	 * @param m  subsequence length
	 * @return Returns the Matrix Profile (MP) and the Profile index (PI) arrays.
	 */
	public static Pair<double[],int[]> stomp(TimeSeries<Double> ts, final int m) {
		return StompUtils.stomp(ts, m, null);	
	}	
	
	/**
	 * 
	 * Constructs matrix profile of ts or ts vs query
	 * 
	 * @param ts curr time-series
	 * @param m  subsequence length
	 * @param query the query time series, can be null
	 * @return Returns the Matrix Profile (MP) and the Profile index (PI) arrays.
	 */
	public static Pair<double[],int[]> stamp(TimeSeries<Double> ts, final int m, TimeSeries<Double> query, final double rt, final int threadCount) {
		return MatrixProfileComputer.computeMatrixProfile(ts, m, query, rt, threadCount);
	}

	public static Pair<double[],int[]> stamp(TimeSeries<Double> ts, final int m, TimeSeries<Double> query, final double rt ) {
		return stamp(ts, m, query, rt, Runtime.getRuntime().availableProcessors());
	}	
	
	public static Pair<double[],int[]> stamp(TimeSeries<Double> ts, final int m, final double rt ) {
		return stamp(ts, m, null, rt, Runtime.getRuntime().availableProcessors());
	}	

	public static Pair<double[],int[]> stamp(TimeSeries<Double> ts, final int m, TimeSeries<Double> query) {
		return stamp(ts, m, query, 0.20);
	}	
	
	public static Pair<double[],int[]> stamp(TimeSeries<Double> ts, final int m) {
		return stamp(ts, m, null);
	}	
	
	public static UnaryReducer<Double, List<Observation<Double>>> discords(double[] mp, int ez, int k){
		return new DiscordReducer(mp, ez, k);
	}

	public static Pair<List<List<Integer>>,double[]> motifs(TimeSeries<Double> ref, Pair<double[],int[]> mp_pi, int m)  throws CloneNotSupportedException {
		return motifs(ref,mp_pi,m,2.0);
	}

	public static Pair<List<List<Integer>>,double[]>  motifs(TimeSeries<Double> ref, Pair<double[],int[]> mp_pi) throws CloneNotSupportedException {
		return motifs(ref,mp_pi,3);
	}

	public static Pair<List<List<Integer>>,double[]> motifs(TimeSeries<Double> ref, Pair<double[],int[]> mp_pi, int m, double threshold)  throws CloneNotSupportedException {
		return motifs(ref,mp_pi,m,threshold,-1);
	}

	public static Pair<List<List<Integer>>,double[]> motifs(TimeSeries<Double> ref, Pair<double[],int[]> mp_pi, int m, double threshold, int window_size)  throws CloneNotSupportedException {
		return motifs(ref,mp_pi,m,threshold,window_size,-1.0);
	}

	/**
	 * Constructs a list of motifs
	 * 
	 * @param ref current time-series for which MP was constructed.
	 * @param mp_pi Matrix profile pair.
	 * @param m The number of motifs to return.
	 * @param threshold a percentage. e.g. if twice the size of the minimum distance, pass 2.0
	 * @param window_size maximum number of entries in a motif set, -1 for no limit
	 * @param ex ex the number of data points around the index to exclude.
	 * @return  Returns the motif index lists and the distance of each motif.
	 * @throws CloneNotSupportedException
	 */
	public static Pair<List<List<Integer>>,double[]> motifs(TimeSeries<Double> ref, Pair<double[],int[]> mp_pi, int m, double threshold, int window_size, double ex) throws CloneNotSupportedException {
		// copy arrays
		double mp[] = ArrayUtils.clone(mp_pi.left);
		int pi[] = ArrayUtils.clone(mp_pi.right);
		// Trivial input yields empty lists rather than an error.
		if(ref.count()<=1 || mp.length<=1 || m==0)
			return new Pair<>(new ArrayList<List<Integer>>(), new double[0]);
		// The subsequence length follows from the profile size. Example: 100 points with a profile
		// of 91 entries gives sub_len 10.
		int sub_len = (int)ref.count()-mp.length+1;
		if(sub_len<=1)
			throw new IllegalArgumentException("matrix profile is larger than time-series");
		// The default exclusion is half a subsequence, e.g. 5.0 for sub_len 10.
		double excl = (ex==-1.0) ? sub_len/2.0 : ex;
		List<List<Integer>> motifs = new ArrayList<>();
		List<Double> distances = new ArrayList<>();
		double [] core_array = ref.materialize().stream().mapToDouble(Observation::getValue).toArray();
		for(int i=0;i<m;i++) { 
			// find the min mp val and store the index
			int i_min =  IntStream.range(0, mp.length).mapToObj( x-> new Pair<Integer, Double>(x, mp[x])  ).min( Comparator.comparing(tuple-> tuple.right) ).get().left;
			double min= mp[i_min];
			// Once every profile entry is excluded, no motif can start, so fewer than m motifs may
			// be returned.
			if( Double.isInfinite(min) ) break;
			// A zero minimum would make min*threshold zero and reject every neighbour, so it is
			// raised by machine epsilon.
			if( min == 0 ) min+= Math.nextAfter(1.0, Double.POSITIVE_INFINITY)-1.0; // add machine epsilon.
			// the set of non trivial major matches
			List<Integer> nts = new ArrayList<>();
			nts.add(i_min);
			// The profile index gives the nearest neighbour. It joins only if its own region is
			// not yet excluded.
			int rhs_value = pi[i_min];
			if( !Double.isInfinite(mp[rhs_value]) )
				nts.add(rhs_value);
			Set<Integer> ntp = new HashSet<>(nts);
			// find other non trivial matches
			Pair<double[], int[]> stamp_res = MatrixProfileComputer.distanceProfile(core_array, nts.get(0), sub_len, core_array, true);
			double dist_profile_of_match[] = stamp_res.left;
			for( int ix : nts){
				excludeAroundIndex(dist_profile_of_match, ix, excl); // ignore i-th traj and pairs
			}
			for( List<Integer> ll : motifs ) for( int ix : ll ){
				excludeAroundIndex(dist_profile_of_match, ix, excl); // ignore already defined motifs
			}
			final double distances_sorted_by_index[] = dist_profile_of_match;
			// Indices sorted by ascending distance, so excluded entries (infinity) come last.
			int[] index_sorted = IntStream.range(0, distances_sorted_by_index.length).mapToObj(x->new Pair<>(x,distances_sorted_by_index[x])).sorted( Comparator.comparing(x->x.right)  ).mapToInt(x->x.left).toArray();
			// select other near traj on the threshold
			for( int ix : index_sorted  ) {
				// window_size caps the whole set, including the pair already in it.
				if( window_size!= -1 && ntp.size() >= window_size ) break;
				// Entries excluded around members added during this loop are skipped here, even
				// though sorting happened earlier.
				if( Double.isInfinite(dist_profile_of_match[ix]) ) continue;
				// Because distances ascend, the first one at or above the cutoff ends the search.
				if( dist_profile_of_match[ix] < min*threshold ) {
					ntp.add(ix);
					excludeAroundIndex(dist_profile_of_match, ix, excl); // exclude the nn match
				} else break; // exit loop
			}
			// remove the motif set from the original mp
			for(int ii : ntp ) {
				// Members are excluded from the profile even when the set is too small to keep.
				// This stops later rounds from picking them again.
				excludeAroundIndex(mp, ii, excl);
			}
			// a motif needs at least 2 entries in the motif set.
			if( ntp.size()>=2 ) {
				// Set order is unspecified, so members are sorted by index.
				List<Integer> final_list = ntp.stream().sorted().collect(Collectors.toList());
				motifs.add(final_list);
				// The stored distance is the epsilon-adjusted value when the minimum was zero.
				distances.add(min);
			}


		} // for m

		return new Pair<>( motifs, distances.stream().mapToDouble(d->d).toArray());

	}	

	private static void excludeAroundIndex(double []mp, int index, double excl_zone) {
		
		// The zone is index±excl inclusive, clipped to the array. Index 10 with excl 2.5 fills 7
		// to 12.
		int exclusionZoneLowerIndex = (int) Math.max(0d, index-excl_zone);
		int exclusionZoneUpperIndex = Math.min( (int)(index+excl_zone+1), mp.length);
		Arrays.fill(mp, exclusionZoneLowerIndex, exclusionZoneUpperIndex, Double.POSITIVE_INFINITY);
		
	}
	
	/**
	 * Gets a fluss "score" for that shows change point
	 *  
	 * @param pi array, the profile index
	 * @param excl int, the distance from the beginning/end of array (where results should be ignored).
	 * @return the corrected arc curve scores, capped at 1.0.
	 */
	public static double[] fluss(int []pi, int excl) {
		
		int n = pi.length;
		// Difference array: each arc adds +1 where it starts covering and -1 where it stops.
		int []cac = IntStream.range(0,n).map(f->0).toArray();
		for(int i=0;i<n;i++) {
			
			int start = pi[i];
			int finish = i;
			
			// Arcs are undirected, so the endpoints are ordered first.
			if(start>finish) {int tmp = start; start = finish;finish =tmp;}

			// Arc 2 to 6 adds +1 at 3 and -1 at 6. After the prefix sum, positions 3 to 5 count it
			// as crossing.
			int start_val = cac[start+1]+1; // start+1 for index shift
			cac[start+1] = start_val;
			int finish_val = cac[finish]-1;
			cac[finish] = finish_val;
		}
		int []nac = new int [cac.length];
		nac[0]=cac[0];
		// The prefix sum turns the differences into the number of arcs crossing each position.
		for(int i=1;i<cac.length;i++)
			nac[i]=nac[i-1]+cac[i]; // update with current counter
		double []c =  new double[n];
		for(int ip=0;ip<n;ip++) {
			double hn = (double)n/2.0;
			// Parabola of expected crossings: 0 at both ends and n/2 in the middle. For n=100,
			// ip=25 gives 37.5.
			double curve = -hn/Math.pow((n/2.0),2.0) * Math.pow((ip-(n/2.0)),2.0) + hn;
			int tmp = nac[ip];
			double val = tmp/curve;
			// At ip 0 the curve is 0, so the score there is 1.0 or NaN. The excl fill below
			// overwrites such edges.
			c[ip]= (val>1.0) ? 1.0 : val;
		}
		double [] smooth_c = ArrayUtils.clone(c);
		// -1 disables edge suppression. Otherwise the first and last excl entries are forced to
		// 1.0.
		if(excl!=-1) {
			Arrays.fill(smooth_c, 0, excl, 1);
			Arrays.fill(smooth_c, smooth_c.length-excl, smooth_c.length, 1);
		}
		return smooth_c;
	}


}

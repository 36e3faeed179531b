package com.ibm.research.time_series.ml.ggm;

import com.ibm.research.time_series.core.utils.Pair;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * This class deals with the clustering of a covariance matrix that has been converted into a sparse graph.
 */
public class GraphCluster {
    /**
     * The covariance matrix contains a 'weight' for each edge (exhaustively connected)
     */
    private Map<Pair<Integer, Integer>, Double> weights;
    /**
     * Every row index lists every column index as a neighbour, so the graph is complete and
     * includes self-loops (i, i).
     */
    private Map<Integer, List<Integer>> neighbors;


    /**
     * create a graphCluster based on the covariance matrix supplied
     *
     * @param covarianceMatrix matrix holding the edge weights
     */
    public GraphCluster(RealMatrix covarianceMatrix) {
        weights = new HashMap<>();
        neighbors = new HashMap<>();

        for (int i = 0; i < covarianceMatrix.getRowDimension(); i++) {
            for (int j = 0; j < covarianceMatrix.getColumnDimension(); j++) {
                if (!neighbors.containsKey(i)) {
                    neighbors.put(i, new ArrayList<>());
                }
                neighbors.get(i).add(j);
                // Keys are ordered (row, column), so an asymmetric matrix gives two separate
                // directed edges between i and j.
                weights.put(new Pair<>(i, j), covarianceMatrix.getEntry(i, j));
            }
        }
    }

    /**
     * Run a cluster algorithm to identify the appropriate clusters.
     *
     * @param threshold minimum edge weight for nodes to be joined into a cluster
     * @return the clusters found
     */
    public List<Set<Integer>> cluster(double threshold) {
        // Edges are removed only from this copy, so that weights keeps every edge for findSeedPair
        // and expandCluster to score.
        Map<Pair<Integer, Integer>, Double> weightsCopy = new HashMap<>(weights);

        List<Set<Integer>> clusters = new ArrayList<>();

        // loop until there are no more edges to process
        while (!weightsCopy.isEmpty()) {
            Optional<Set<Integer>> seedCluster = findSeedPair(threshold, weightsCopy);
            if (!seedCluster.isPresent()) {
                // Stops once no remaining edge reaches the threshold. Without this, leftover weak
                // edges would loop forever.
                break;
            }
            // Expand the cluster
            expandCluster(threshold, seedCluster.get());
            // add the cluster to the collection of clusters
            clusters.add(seedCluster.get());
            // Remove the edges that are part of the cluster
            for (int i : seedCluster.get()) {
                for (int j : seedCluster.get()) {
                    // Removes every edge inside the cluster, including self-loops, so that the
                    // same pair cannot seed again. Edges from members to outside nodes stay, so a
                    // node can appear in more than one cluster.
                    weightsCopy.remove(new Pair<>(i, j));
                    weightsCopy.remove(new Pair<>(j, i));
                }
            }
        }

        return clusters;
    }

    /**
     * Take the seed pair and incrementally add the best neighboring node while it passes the threshold
     *
     * @param threshold minimum average edge weight for a node to be added
     * @param initialCluster cluster to expand, modified in place
     */
    private void expandCluster(double threshold, Set<Integer> initialCluster) {
        boolean done = false;
        // Each pass adds at most one node. The loop ends on the first pass that adds none.
        while (!done) {
            int clusterSize = initialCluster.size();
            double[] bestEdgeWeights = new double[]{-1, -1};
            int bestNode = -1, bestFallbackNode = -1;
            double bestFallbackEdgeWeightSum = -1;
            for (int seedNode : initialCluster) {
                if (neighbors.containsKey(seedNode)) {
                    for (int neighbor : neighbors.get(seedNode)) {
                        if (initialCluster.contains(neighbor)) {
                            continue;
                        }
                        List<Integer> allNeigbors = neighbors.get(neighbor);
                        double[] sums = new double[]{0.0, 0.0};
                        for (int i : allNeigbors) {
                            if (initialCluster.contains(i)) {
                                sums[0] += weights.getOrDefault(new Pair<>(i, neighbor), 0.0);
                                sums[1] += weights.getOrDefault(new Pair<>(neighbor, i), 0.0);
                            }
                        }
                        // Every node lists every other node as a neighbour, so each member adds
                        // one weight per direction. Dividing by the cluster size gives the mean.
                        // For example, in cluster {0,1} with (0,2)=0.8 and (1,2)=0.6, node 2 gets
                        // sums[0]=0.7.
                        sums[0] /= initialCluster.size();
                        sums[1] /= initialCluster.size();

                        // The preferred candidate must beat the current best in both directions.
                        // The fallback only compares edges from the cluster to the candidate.
                        if (sums[0] > bestEdgeWeights[0] && sums[1] > bestEdgeWeights[1]) {
                            bestEdgeWeights = sums;
                            bestNode = neighbor;
                        }

                        if (sums[0] > bestFallbackEdgeWeightSum) {
                            bestFallbackEdgeWeightSum = sums[0];
                            bestFallbackNode = neighbor;
                        }
                    }
                }
            }
            int nodeToAdd = -1;
            if (bestNode != -1 && bestEdgeWeights[0] >= threshold && bestEdgeWeights[1] >= threshold) {
                nodeToAdd = bestNode;
            } else if (bestFallbackNode != -1 && bestFallbackEdgeWeightSum >= threshold) {
                nodeToAdd = bestFallbackNode;
            }

            if (nodeToAdd != -1) {
                initialCluster.add(nodeToAdd);
            }

            // An unchanged size means no candidate met the threshold in either form.
            if (clusterSize >= initialCluster.size()) {
                done = true;
                break;
            }
        }
    }

    /**
     * Find two initial nodes that have the heaviest connecting edge (directed both ways)
     * Also find a fall back pair which has just the heaviest edge (directed)
     *
     * @param threshold minimum edge weight for a seed pair
     * @param weightsCopy edges that are still available
     * @return the seed pair, or empty if none passes the threshold
     */
    private Optional<Set<Integer>> findSeedPair(double threshold, Map<Pair<Integer, Integer>, Double> weightsCopy) {
        double[] bestSums = new double[]{-1, -1};
        // A left value of -1 marks that no entry has been chosen. It is checked before any result
        // is built.
        Map.Entry<Pair<Integer, Integer>, Double> bestEntry = new AbstractMap.SimpleEntry<>(new Pair<>(-1, -1), 0.0);
        double fallBestSum = -1;
        Map.Entry<Pair<Integer, Integer>, Double> bestFallbackEntry = new AbstractMap.SimpleEntry<>(new Pair<>(-1, -1), 0.0);

        for (Map.Entry<Pair<Integer, Integer>, Double> entry : weightsCopy.entrySet()) {
            Pair<Integer, Integer> nodePair = entry.getKey();

            // Both directions are read from the full weights, so a reverse edge already removed
            // from the copy still counts.
            double[] sums = new double[]{weights.getOrDefault(nodePair, 0.0), weights.getOrDefault(new Pair<>(nodePair.right, nodePair.left), 0.0)};

            // A pair wins when it ties in one direction and is strictly better in the other. It
            // does not need to win both strictly.
            boolean strictWin = sums[0] > bestSums[0] && sums[1] >= bestSums[1];
            boolean fallbackWin = sums[0] >= bestSums[0] && sums[1] > bestSums[1];

            if (strictWin || fallbackWin) {
                bestSums[0] = sums[0];
                bestSums[1] = sums[1];
                bestEntry = entry;
            }
            if (sums[0] > fallBestSum) {
                fallBestSum = sums[0];
                bestFallbackEntry = entry;
            }
        }

        Set<Integer> result = null;
        if (bestEntry.getKey().left != -1 && bestSums[0] >= threshold && bestSums[1] >= threshold) {
            // A self-loop pair (i, i) gives a one-element seed set.
            result = new HashSet<>();
            result.add(bestEntry.getKey().left);
            result.add(bestEntry.getKey().right);
            return Optional.of(result);
        } else if (bestFallbackEntry.getKey().left != -1 && fallBestSum >= threshold) {
            result = new HashSet<>();
            result.add(bestFallbackEntry.getKey().left);
            result.add(bestFallbackEntry.getKey().right);
            return Optional.of(result);
        }

        return Optional.empty();
    }
}

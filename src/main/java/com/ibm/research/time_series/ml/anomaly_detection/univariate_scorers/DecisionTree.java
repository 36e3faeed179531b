package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Logger;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.ISAACRandom;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.Precision;

/**
 * This class creates a tree of hypercubes which each contain a reasonable mass (either one or fixed by some algorithm template for 
 * example Half Space Tree HS), grouped as a tree. The tree is used to calculate the number of points in the same or neighboring 
 * cubes as a new point. The fewer points, keeping also in mind the depth of the tree, indicate an anomaly. 
 */
public class DecisionTree  {
	private static int instanceCount = 0;
	/**
	 * Each thread gets its own generator with the fixed seed 42, so a tree build is repeatable
	 * within one thread.
	 */
	private static ThreadLocal<RandomGenerator> random = ThreadLocal.withInitial(() -> new ISAACRandom(42));
	/**
	 * Numbered from a static count shared by all trees; it is only used in log messages.
	 */
	public int counter = 0;
	public int maxDepth = 10;
	public int curDepth = 0;
	/**
	 * Stays -1 on leaves, because only a split sets it; the mass and scoring walks use that to
	 * recognise a leaf.
	 */
	public int splitFeature=-1;  // for halfspace the split is in the column within a feature, [double]
	public double splitFeatureColumnAt=0;
	public boolean isLeft = false;  // left or right child from parent
	public int leftMass = 0; // mass counted in the latest window
	public int rightMass = 0; // mass of the reference window
	public enum SPLIT_CRITERION {RANDOM, HALFSPACE};
	public SPLIT_CRITERION splitCriterion = SPLIT_CRITERION.RANDOM;
	
	public RealMatrix dataMatrix = null;
	int[] depths = null; // only used by root
	int[] sizes = null; // only used by root, number of points in this leaf     
	private int[] validColumns = null; // indexes of the data columns that belong to this node
	public DecisionTree root = null, up = null, left  = null, right = null;
	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());
	
	// expected path length for a node holding count points
	public static double average_path_length(double count) {
		if (count <= 1.0) {
			return 0.0;
		} else if (count <= 2.0) {
			return 1.0;
		}
		// Uses Euler's constant 0.5772156649; for count 3: 2*(ln 2 + 0.5772) - 4/3 = 1.2075.
		return (2.0 * (FastMath.log(count - 1) + 0.5772156649) - (2.0 * (count - 1)/count)) ;
	}

	protected DecisionTree() {
		counter = instanceCount++;
	}
	
	/** builds a node in the decision tree
	 * @param dataMatrix
	 * @param root		null for self, or existing root node
	 * @param isLeft	whether i am a left or right child
	 * @param up		parent node
	 * @param columns	indexes of data set to include in this node of the tree
	 * @param curDepth  recursively number of tree levels
	 * @return node
	 */
	public static DecisionTree createDecisionTree(final RealMatrix dataMatrix, DecisionTree root, boolean isLeft, 
			DecisionTree up, final int[] columns, int curDepth) {
		DecisionTree newtree = new DecisionTree();
		newtree.dataMatrix = dataMatrix;
		newtree.isLeft = isLeft;
		newtree.root = root;
		newtree.depths = null;
		newtree.sizes = null;
		newtree.curDepth = curDepth;
		newtree.up = up;
		
		if (columns == null) {
			newtree.validColumns = new int[newtree.dataMatrix.getColumnDimension()];
			Arrays.setAll(newtree.validColumns, i -> i);   // all columns are valid
		} else {
			newtree.validColumns = Arrays.copyOf(columns, columns.length);   // only partly valid
		}
		
		// For root only - keep track of tree scores
		if (newtree.root == null) {
			// Indexed by original column (one point per column) and filled by recordLeaf from
			// every leaf of this tree.
			newtree.depths = new int[newtree.dataMatrix.getColumnDimension()];
			Arrays.fill(newtree.depths, 0);
			newtree.sizes = new int[newtree.dataMatrix.getColumnDimension()];
			Arrays.fill(newtree.sizes, 0);
			
			// Only logged; 100 columns gives ceil(6.64) = 7.
			int maxTreeHeight = (int) Math.ceil(FastMath.log(newtree.validColumns.length)/ FastMath.log(2));
			newtree.logger.fine("Make tree with max height: "+ maxTreeHeight);
			// The root points at itself, so root.maxDepth and root.depths resolve at every node,
			// the root included.
			newtree.root = newtree;
		}
		return newtree;
	}
	
	/**
	 * @param splitCriterion 
	 */
	public void buildTree(SPLIT_CRITERION splitCriterion) {
		DecisionTree tree = this;
		logger.fine(" Rows "+ tree.dataMatrix.getRowDimension()+ "   Columns "+ tree.dataMatrix.getColumnDimension()+" valid columns size "+ tree.validColumns.length+
				" starting with "+ tree.validColumns[0]);
		boolean doSplit = true; 

		// Stop conditions
		if (tree.curDepth >= tree.root.maxDepth) {
			tree.logger.fine("Max Depth reached "+ tree.validColumns.length);
			tree.recordLeaf(tree.validColumns.length);  
			doSplit = false;
		} else if (splitCriterion == SPLIT_CRITERION.RANDOM) {
			// we accidentily isolate a single point
			if (tree.validColumns.length < 2) {
				tree.logger.fine("Isolated point");
				tree.recordLeaf(tree.validColumns.length);  
				doSplit = false;
			} else if (tree.validColumns.length == 2) {
				tree.logger.fine("Isolated double point");
				tree.recordLeaf(tree.validColumns.length);  
				doSplit = false;
			} else {	
				// pick a random feature (row) to split on
				int splitFeature = random.get().nextInt(tree.dataMatrix.getRowDimension());
				tree.splitFeature = splitFeature;
				
				// select a single row of the matrix and find max and min values
				int[] rows = new int[tree.dataMatrix.getRowDimension()];
				Arrays.setAll(rows, i-> i);
				// Column i of this sub-matrix is point validColumns[i].
				RealMatrix matrix = tree.dataMatrix.getSubMatrix(rows, tree.validColumns);
				double min = Arrays.stream(matrix.getRow(splitFeature)).min().orElse(0.0);
				double max = Arrays.stream(matrix.getRow(splitFeature)).max().orElse(0.0);
				// all same value?
				if (Precision.equals(min, max, 3.0000000000000004e-05)) {
					tree.logger.fine("Splitting failed "+ tree.validColumns.length);
					tree.recordLeaf(tree.validColumns.length);  
					doSplit = false;						
				} else {
					//sensible split candidate
					tree.splitFeatureColumnAt = min + random.get().nextDouble()*(max-min-2e-05) + 1e-05;
					
					// split in those smaller than feature's value at split column, and above 
					ArrayList<Integer> smaller = new ArrayList<Integer>();
					ArrayList<Integer> larger = new ArrayList<Integer>();
					for (int i = 0; i <  matrix.getColumnDimension(); i++) {
						if (matrix.getEntry(splitFeature, i) < tree.splitFeatureColumnAt) {
							smaller.add(tree.validColumns[i]);
						} else {
							larger.add(tree.validColumns[i]);
						}
					}
					if (smaller.size() == 0) {
						tree.logger.fine("No split possible < "+ tree.splitFeatureColumnAt);
						tree.recordLeaf(tree.validColumns.length);  
						doSplit = false;
					} else if (larger.size() == 0){
						tree.logger.fine("No split possible > "+ tree.splitFeatureColumnAt);
						tree.recordLeaf(tree.validColumns.length);  
						doSplit = false;
					} else {	
						// we can now build the dataset for both children and the matrix they use
						int[] x = smaller.stream().mapToInt(Integer::intValue).toArray();
						int[] y = larger.stream().mapToInt(Integer::intValue).toArray();
						tree.left = createDecisionTree(tree.dataMatrix, tree.root, true, tree, x,tree.curDepth+1);       
						tree.right = createDecisionTree(tree.dataMatrix, tree.root, false, tree, y,tree.curDepth+1);
					}
				}  // end not consecutive
			} // end more than two points
			
		} else 
			if (splitCriterion == SPLIT_CRITERION.HALFSPACE) {
				tree.logger.fine("Dimensions "+tree.dataMatrix.getRowDimension() + ", "+ tree.dataMatrix.getColumnDimension());
				int splitFeature = random.get().nextInt(tree.dataMatrix.getRowDimension());
				tree.splitFeature = splitFeature;
				// Here the matrix holds per feature a lower bound in column 0 and an upper bound
				// in column 1; bounds 2 and 8 give a cut at 5.
				double v1 = tree.dataMatrix.getEntry(tree.splitFeature, 0);  // fix to entrance
				double v2 = tree.dataMatrix.getEntry(tree.splitFeature, 1);  // fix to entrance
				tree.splitFeatureColumnAt = (v1+v2)/ (double) 2.0;
			
				// Each getData call returns a separate array, so the left child keeps [lower, cut]
				// and the right child [cut, upper] without sharing edits.
				double[][] left = tree.dataMatrix.getData() , right= tree.dataMatrix.getData() ;
				left[splitFeature][1] = tree.splitFeatureColumnAt;
				right[splitFeature][0] = tree.splitFeatureColumnAt;
				logger.fine("Node "+tree.counter + ", splitting feature "+ splitFeature + ", at "+ tree.splitFeatureColumnAt);
				tree.left = createDecisionTree(new Array2DRowRealMatrix(left), tree.root, true, tree, tree.validColumns,tree.curDepth+1);       
				tree.right = createDecisionTree(new Array2DRowRealMatrix(right), tree.root, false, tree, tree.validColumns, tree.curDepth+1);
				
		} else {
			doSplit = false;
			tree.recordLeaf(tree.validColumns.length);  
			logger.severe("Node splitting should not have come here");
		}
		
		// Only the two splitting branches leave doSplit true, and both have set left and right.
		if (doSplit) {
			logger.fine("Go left "+ curDepth);
			left.buildTree(splitCriterion);
			logger.fine("Go right "+ curDepth);
			right.buildTree(splitCriterion);
		} else {
			tree.splitFeature = -1;
		}

	}
	
	/**
	 * @param treeSize
	 */
	private void recordLeaf(int treeSize) {
		// tree is depleted, we record size of isolated partition
		for (int ti:this.validColumns) {
			// Every point of this leaf gets the leaf's depth and point count.
			this.root.depths[ti] = this.curDepth;
			this.root.sizes[ti] = treeSize;
		}
		
		logger.fine("setDepth: "+ this.validColumns[0]+", "+ this.curDepth+",   "+ this.validColumns.length);
		
	}

	/**
	 * @param featureVector
	 * @param rightTree
	 */
	public void updateMass(double[] featureVector, boolean rightTree) {
		// Use BFS to process tree
		Queue<DecisionTree> queue = new LinkedList<DecisionTree>();
		queue.add(this.root==null?this:this.root);
		// The null marks the end of a level; when it comes out of an otherwise empty queue the
		// walk ends, else it is queued again.
		queue.add(null);   // add null to denote end of tree level
		
		while (!queue.isEmpty()) {
			DecisionTree tree = queue.poll();
			if (tree!=null && tree.splitFeature < 0) {
				if (rightTree) {
					tree.rightMass++;
				} else {
					tree.leftMass++;
				}
				logger.fine("Updated "+ tree.counter+" with "+ tree.rightMass);
			
			} 

			if (tree!=null) {
				// A value exactly equal to the cut goes to the right child, as in the build.
				if (tree.left != null && featureVector[tree.splitFeature] < tree.splitFeatureColumnAt) {
					queue.add(tree.left);
				}
			
				if (tree.right != null && featureVector[tree.splitFeature] >= tree.splitFeatureColumnAt) {
					queue.add(tree.right);
				} 
			} else {
				if (queue.isEmpty()) {
					break;
				} else {
					queue.add(null);
				}
			}
		}		
	}
	
	/**
	 * @param moveRight
	 */
	public void updateModel(boolean moveRight) {
		// Use BFS to process tree
		Queue<DecisionTree> queue = new LinkedList<DecisionTree>();
		// Resets the latest mass in every node; with moveRight false the latest window becomes the
		// reference, with true the reference is cleared.
		queue.add(this.root==null?this:this.root);
		queue.add(null);   // add null to denote end of tree level
		
		while (!queue.isEmpty()) {
			DecisionTree tree = queue.poll();
			if (tree!=null) {
				if (moveRight) {
					tree.rightMass = 0;
				} else {
					tree.rightMass = tree.leftMass;
				}
				tree.leftMass = 0;
			} 

			if (tree!=null) {
				if (tree.left != null) {
					queue.add(tree.left);
				}
			
				if (tree.right != null) {
					queue.add(tree.right);
				} 
			} else {
				if (queue.isEmpty()) {
					break;
				} else {
					queue.add(null);
				}
			}
		}		
		
	}

	/**
	 * @return the largest reference mass of any node
	 */
	public double largestMass() {
		int largest = 0;
		// Use BFS to process tree
		Queue<DecisionTree> queue = new LinkedList<DecisionTree>();
		queue.add(this.root==null?this:this.root);
		queue.add(null);   // add null to denote end of tree level
		
		while (!queue.isEmpty()) {
			DecisionTree tree = queue.poll();
			if (tree!=null) {
					// Inner nodes stay at 0 because updateMass only counts leaves; the result is 0
					// while nothing has been recorded.
					largest = (int) FastMath.max(largest, tree.rightMass);
			} 

			if (tree!=null) {
				if (tree.left != null) {
					queue.add(tree.left);
				}
			
				if (tree.right != null ) {
					queue.add(tree.right);
				} 
			} else {
				if (queue.isEmpty()) {
					break;
				} else {
					queue.add(null);
				}
			}
		}		
		return largest;
	}
	
	/**
	 * @param featureVector 
	 * @return reference mass of the leaf the vector falls into
	 */
	public int halfSpaceMass(double[] featureVector) {
		// Use BFS to process tree
		Queue<DecisionTree> queue = new LinkedList<DecisionTree>();
		queue.add(this.root==null?this:this.root);
		queue.add(null);   // add null to denote end of tree level
		
		while (!queue.isEmpty()) {
			DecisionTree tree = queue.poll();
			if (tree!=null && tree.splitFeature < 0) {
				logger.fine("Scored "+ tree.counter+" with "+ tree.rightMass);
				// The first leaf on the vector's path gives its reference mass; a value equal to
				// a cut goes right.
				return tree.rightMass;
			} 

			if (tree!=null) {
				if (tree.left != null && featureVector[tree.splitFeature] < tree.splitFeatureColumnAt) {
					queue.add(tree.left);
				}
			
				if (tree.right != null && featureVector[tree.splitFeature] >= tree.splitFeatureColumnAt) {
					queue.add(tree.right);
				} 
			} else {
				if (queue.isEmpty()) {
					break;
				} else {
					queue.add(null);
				}
			}
		}		
		
		return 0;
	}
	
	/**
	 * Prints the split nodes level by level.
	 */
	public void printDecisionTree() {
		//BFS 
		Queue<DecisionTree> queue = new LinkedList<DecisionTree>();
		queue.add(this.root==null?this:this.root);
		queue.add(null);  // end of level
		
		while (!queue.isEmpty()) {
			DecisionTree tree = queue.poll();
			if (tree !=null) {
				String space = new String(new char [tree.curDepth]).replace('\0', '-');
				String at = tree.isLeft?"L ":"R ";
				System.out.println(at+space+"FeatureSplit: "+ tree.splitFeature+ "  at "+tree.splitFeatureColumnAt);
			}

			if (tree !=null) {
				// Leaves are never queued, so only split nodes print, indented by one dash per
				// depth level.
				if (tree.left != null && tree.left.splitFeature >=0) {
					queue.add(tree.left);
					
				}
				if (tree.right != null  && tree.right.splitFeature >=0) {
					queue.add(tree.right);
				}
			} else {
				System.out.println();  // end of level
				if (queue.isEmpty()) {
					break;
				} else {
					queue.add(null);
				}
			}
		}	
		
	}


}

/*
 * Identifies a lattice point by its per-dimension level vector. Equality and hashing use the array
 * contents, so Nodes can key maps. compare gives the componentwise partial order, and getNodeLevel
 * sums the levels.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

import java.io.Serializable;
import java.util.Arrays;

public class Node implements Serializable {
    private static final long serialVersionUID = -4588774004542279482L;
    public int[] level;
        
    public Node(int[] level) {
        super();
        this.level = level;
    }
    
    /**
     * Builds the bottom node with every level set to 1, the lowest level that Lattice.getChildren
     * produces.
     */
    public Node(int size) {
        this.level = new int[size];
        Arrays.fill(this.level, 1);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof Node)) {
            return false;
        }
        Node node = (Node) obj;
        // Compares array contents; since level is public and mutable, it must not change while the
        // Node is a map key.
        return Arrays.equals(this.level, node.level);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(level);
    }
    
    @Override
    public String toString() {
        return Arrays.toString(level);
    }

    /**
     * gt stays true while no coordinate of this exceeds node's, and lt while none falls below it.
     * Examples: {1,2} against {2,2} gives Lesser, {2,1} against {1,2} gives Incomparable, and
     * equal arrays give Equals. node needs at least as many entries as this.
     */
    public NodeCompare compare(Node node) {
        boolean gt = true;
        boolean lt = true;
        for (int ii = 0; ii < level.length; ii++) {
            if (level[ii] > node.level[ii])
                gt = false;
            if (level[ii] < node.level[ii])
                lt = false;
        }
        if (gt && lt)
            return NodeCompare.Equals;
        else if (!gt && !lt)
            return NodeCompare.Incomparable;
        else if (gt && !lt)
            return NodeCompare.Lesser;
        else
            return NodeCompare.Greater;
    }
    
    /**
     * Sum of all coordinates, for example {2,3} gives 5.
     */
    public int getNodeLevel() {
        int level = 0;
        for (int ii = 0; ii < this.level.length; ii++) {
            level += this.level[ii];
        }
        return level;
    }
}

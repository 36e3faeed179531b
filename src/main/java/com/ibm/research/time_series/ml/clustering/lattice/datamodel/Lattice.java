/*
 * Describes a lattice of level vectors with one maximum level per dimension. It produces the
 * neighbours of a Node by moving one dimension at a time. getParents raises one coordinate by one
 * while it stays within its maximum, and getChildren lowers one coordinate while it stays at least
 * 1. The maximums come either from the constructor or from the first successful setMaxLevels call,
 * and both neighbour methods throw until they are set.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Lattice implements Serializable {
	private static final long serialVersionUID = -617186129119153992L;
	private int[] maxLevels;
	public Lattice() {
		this.maxLevels = null;
	}
	public Lattice(int maxLevels[])
	{
		this.maxLevels = maxLevels;
	}
	/**
	 * Takes effect only while no levels are set: it returns true then and false afterwards,
	 * leaving the existing array in place. synchronized stops two concurrent first calls from both
	 * succeeding.
	 */
	public synchronized boolean setMaxLevels(int[] maxLevels)
	{
		boolean bDef = false;
		if(this.maxLevels == null)
		{
			this.maxLevels = maxLevels;
			bDef = true;
		}
		return(bDef);
	}
	public int getNumDim()
	{
		if(maxLevels == null)
			return 0;
		else
			return(maxLevels.length);
	}
	public List<Node> getParents(Node n)
	{
		if(maxLevels == null)
			throw new IllegalStateException("maxLevels was not set.");
		List<Node> aChildren = new ArrayList<Node>();
		int nLevels[] = n.level;
		for(int i = 0; i < getNumDim(); i++)
		{
			// Example: with maxLevels {3,2} and node {3,1}, only dimension 1 can rise, giving the
			// single parent {3,2}.
			if(nLevels[i] <= maxLevels[i] - 1)
			{
				int nNewLevels[] = new int[getNumDim()];
				System.arraycopy(nLevels, 0, nNewLevels, 0, nLevels.length);
	    		nNewLevels[i]++;
				aChildren.add(new Node(nNewLevels));
			}
		}
		return(aChildren);
	}
	public List<Node> getChildren(Node n)
	{
		if(maxLevels == null)
			throw new IllegalStateException("maxLevels was not set.");
		List<Node> aChildren = new ArrayList<Node>();
		int nLevels[] = n.level;
		for(int i = 0; i < getNumDim(); i++)
		{
			// Level 1 is the floor, so a node at {1,1} has no children and an empty list is
			// returned.
			if(nLevels[i] > 1)
			{
				int nNewLevels[] = new int[getNumDim()];
				System.arraycopy(nLevels, 0, nNewLevels, 0, nLevels.length);
				nNewLevels[i]--;
				aChildren.add(new Node(nNewLevels));
			}
		}
		return(aChildren);
	}
	public int[] getMaxLevels() {
		return maxLevels;
	}
}

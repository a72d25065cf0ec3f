/*
 * Adds to Identifier a public Long lock counter that starts at zero and is included in uniqueHash.
 */
package com.draratro.csx.meta;

/**
 * 
 * Optimistic Lock
 * 
 */
public class OptimisticLock extends Identifier {

	private static final long serialVersionUID = 2481082194896183948L;
	
	public Long optimisticLock = (long) 0;
	
}

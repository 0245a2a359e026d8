package com.brasano.agpressurecalculator;

import com.brasano.agpressurecalculator.utils.Triplet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MultiValueMap<A, B> {

	/** The map that contains data as key/value pairs. Each key has a list of values associated with it. */
	public HashMap<A, List<Triplet<B, B, B>>> entries;

	
	
	/** Constructor for a MultiValueMap. Initializes the map that contains data as key/value pairs. */
	public MultiValueMap() {
		entries = new HashMap<A, List<Triplet<B, B, B>>>();
	}

	
	
	/** Adds an entry to this MultiValueMap.
	 * @param key The key to use in the entry.
	 * @param value The value to associate with the key.
	 */
	public final void addEntry(final A key, final Triplet<B, B, B> value) {
		List<Triplet<B, B, B>> list = entries.get(key);
	    // Lists are created on first add, so a stored key never maps to an empty list. Duplicates
	    // are kept in insertion order.
	    if (list == null) { list = new ArrayList<Triplet<B, B, B>>(); }
	    list.add(value);
	    entries.put(key, list);
	}



	/** Checks if this MultiValueMap contains usable data. */
	public final boolean hasEntries() {
		return entries != null && !entries.isEmpty();
	}

}

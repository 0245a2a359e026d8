package com.brasano.agpressurecalculator;

import com.brasano.agpressurecalculator.AxleLoad.TireConfig;
import com.brasano.agpressurecalculator.utils.Triplet;

import java.util.List;
import java.util.Locale;

public final class TableFilter {

	/** Filters out MultiValueMap entries that are only valid to display when the user enables a setting.
	 * Entries in the MultiValueMap that don't have a positive 3rd element (outer load) are also filtered out.
	 * Only the first matching entry of each key is kept.
	 * @param map The MultiValueMap to filter.
	 * @param minLoad The value a MultiValueMap's element needs to have at least in its 3rd element, so it gets
	 * included in the resulting MultiValueMap.
	 * @param config The TireConfig indicating that the user has a setting enabled for load capacity calculations.
	 * @return A MultiValueMap composed of the elements that were not filtered out.
	 */
	public static MultiValueMap<String, Float> filterEntries(final MultiValueMap<String, Float> map,
													 final double minLoad, final TireConfig config) {

		// A new map is built and the input map is left unchanged.
		MultiValueMap<String, Float> resultMap = new MultiValueMap<String, Float>();

		for (String key : map.entries.keySet()) {
			List<Triplet<Float, Float, Float>> list = map.entries.get(key);

			// Same key filter as CalculationResult.maxLoad; any other config keeps every key.
			if (config == TireConfig.DUAL &&
					!key.toLowerCase(Locale.getDefault()).contains(TireConfig.DUAL.toString().toLowerCase()) ||
					(config == TireConfig.SINGLE &&
							(key.toLowerCase(Locale.getDefault()).contains(TireConfig.DUAL.toString().toLowerCase()) ||
									key.toLowerCase(Locale.getDefault()).contains(TireConfig.TRIPLE.toString().toLowerCase())))) { continue; }

			if (list == null) { continue; }

			// Only the first qualifying entry per key is kept. For example, outer loads [0, 20,
			// 30] with minLoad 25 keep only 30. Keys with no qualifying entry are left out.
			for (Triplet<Float, Float, Float> entry : list) {
				if (entry.third > 0f && entry.third >= minLoad) {
					resultMap.addEntry(key, entry);
					break;
				}
			}
		}

		return resultMap;
	}
}

package com.brasano.agpressurecalculator;

import com.brasano.agpressurecalculator.AxleLoad.TireConfig;
import com.brasano.agpressurecalculator.utils.Triplet;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class CalculationResult {

	/** The tire's range, such as YIELDBIB. */
	public String range;
	/** The tire's width. */
	public float width;
	/** The tire's height-to-width ratio. */
	public String ratio;

	/** The rim diameter in inches. Default is 0. */
	public float rim;
	/** The tire's designation, which looks the tire up. Default is the empty String. */
	public String description;
	private String unitLabel;
	private String unitSymbol;
	/** A table of result entries. */
	public MultiValueMap<String, Float> table;



	public CalculationResult() {
		range = "";
		width = 0;
		rim = 0;
		ratio = "";
		description = "";
		unitLabel = "";
		unitSymbol = "";
		table = null;
	}



	/**
	 * Returns choice1 when range matches rangeText ignoring case, otherwise choice2.
	 */
	public final String choose(final String rangeText, final String choice1, final String choice2) {
		if (range.toLowerCase().equals(rangeText.toLowerCase())) { return choice1; }
		else { return choice2; }
	}



	@Override
	public final String toString() {
		return super.toString();
	}



	/**
	 * Checks if this CalculationResult's table contains usable data.
	 * @return True if the table has entries.
	 */
	public final boolean hasEntries() {
		return table != null && table.hasEntries();
	}


	/** Calculates the maximum outer load rating provided by this CalculationResult.
	 * @param config The AxleLoad.TireConfig indicating if the CalculationResult has a settings filter for load capacity calculations.
	 * @return The maximum outer load to display for this CalculationResult.
	 */
	public final float maxLoad(final TireConfig config) {

		// Starts at 0, so an empty table, fully filtered keys or only negative outer loads all
		// return 0.
		float result = 0f;

		if (!hasEntries()) {
			return result;
		}

		HashMap<String, List<Triplet<Float, Float, Float>>> entries = table.entries;

		for (String key : entries.keySet()) {
			List<Triplet<Float, Float, Float>> list = entries.get(key);

			// && binds tighter than ||. The key is skipped when config is DUAL and the key lacks
			// the dual text, or when config is SINGLE and the key contains the dual or triple
			// text. Any other config keeps every key.
			if (config == TireConfig.DUAL &&
					!key.toLowerCase(Locale.getDefault()).contains(TireConfig.DUAL.toString().toLowerCase()) ||
					(config == TireConfig.SINGLE &&
							(key.toLowerCase(Locale.getDefault()).contains(TireConfig.DUAL.toString().toLowerCase()) ||
									key.toLowerCase(Locale.getDefault()).contains(TireConfig.TRIPLE.toString().toLowerCase())))) { continue; }

			if (list == null) { continue; }

			for (Triplet<Float, Float, Float> entry : list) {
				if (entry.third >= result) {
					result = entry.third;
				}
			}
		}

		return result;

	}

}

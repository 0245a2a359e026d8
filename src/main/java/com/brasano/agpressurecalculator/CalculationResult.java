package com.brasano.agpressurecalculator;

import com.brasano.agpressurecalculator.AxleLoad.TireConfig;
import com.brasano.agpressurecalculator.utils.Triplet;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class CalculationResult {

	/** The type of calculation result. */
	public String type;
	/** The numerical value of the result */
	public float minValue;
	/** The text of the result's label. */
	public String label;

	/** The upper range value of the calculation. Default is 0. */
	public float maxValue;
	/** The text of the result's description. Default is the empty String. */
	public String description;
	private String unitLabel;
	private String unitSymbol;
	/** A table of result entries. */
	public MultiValueMap<String, Float> table;



	public CalculationResult() {
		type = "";
		minValue = 0;
		maxValue = 0;
		label = "";
		description = "";
		unitLabel = "";
		unitSymbol = "";
		table = null;
	}



	/**
	 * Returns choice1 when type matches typeText ignoring case, otherwise choice2.
	 */
	public final String choose(final String typeText, final String choice1, final String choice2) {
		if (type.toLowerCase().equals(typeText.toLowerCase())) { return choice1; }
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
	public final float maxPressure(final TireConfig config) {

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

package com.brasano.agpressurecalculator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasano.agpressurecalculator.database.DatabaseManager;
import com.brasano.agpressurecalculator.database.TireTypeQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/** This class implements a repository pattern for storing the data obtained from lookups in
 * the local SQLite database. The distinct values of five result columns are cached in
 * instances of this class.
 */
public final class LookupRepository {

	private SortedSet<String> ranges = new TreeSet<String>();
	private SortedSet<String> widths = new TreeSet<String>();
	private SortedSet<String> ratios = new TreeSet<String>();
	private SortedSet<String> rims = new TreeSet<String>();
	private SortedSet<String> designations = new TreeSet<String>();

	/**
	 * A single shared instance is created on the first getInstance call, so the cached sets
	 * persist between lookups.
	 */
	private static LookupRepository instance;
	private LookupRepository() { }

	/**
	 * Gets an instance of this Repository.
	 * @return A repository containing lookup information.
	 */
	public static LookupRepository getInstance() {
		if (instance == null) { instance = new LookupRepository(); }
		return instance;
	}



	/**
	 * Loads this LookupRepository's contents from the database.
	 * @param c The context used to open the database.
	 * @param range The tire range selected.
	 * @param width The tire width selected.
	 * @param ratio The tire's height-to-width ratio selected.
	 * @param rim The tire's rim size selected.
	 * @param designation The tire's designation selected.
	 */
	public final void loadFromDatabase(final Context c,
									   final String range, final String width,
									   final String ratio, final String rim,
									   final String designation) {

		DatabaseManager dm = new DatabaseManager(c);

		String rawQuery = TireTypeQuery.buildQuery(range, width, ratio, rim, designation);

		if (ranges != null && widths != null && ratios != null &&
				rims != null && designations != null) {

			// The sets are cleared before querying, so a query with no rows leaves every set empty
			// instead of holding earlier results.
			ranges.clear();
			widths.clear();
			ratios.clear();
			rims.clear();
			designations.clear();

			SQLiteDatabase db = dm.helper.openDatabase();
			Cursor res = db.rawQuery(rawQuery, null);

			// The cursor and database must be closed on this early return as well as after the
			// loop.
			if (res.getCount() <= 0) {
				res.close();
				db.close();
				return;
			}

			res.moveToFirst();

			do {
				// Column positions follow the query from TireTypeQuery; columns 0 and 4 are not
				// cached. TreeSet drops duplicates and keeps values sorted, but it rejects null,
				// so a NULL in any of these columns throws.
				ranges.add(res.getString(1));
				widths.add(res.getString(2));
				ratios.add(res.getString(3));
				rims.add(res.getString(5));
				designations.add(res.getString(6));
			} while (res.moveToNext());

			res.close();
			db.close();

		}

	}



	/**
	 * Gets the list of distinct ranges stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getRanges() {
		// A new list is returned on each call, so callers can change it without touching the
		// cache.
		List<String> sortedList = new ArrayList<String>(ranges);

		// The empty string sorts before all others, so if it is stored it is already at index 0.
		// Otherwise one blank entry is prepended, so the list always has at least one element.
		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct widths stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getWidths() {
		// Same blank-first rule as getRanges.
		List<String> sortedList = new ArrayList<String>(widths);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct tire ratios stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getRatios() {
		// Same blank-first rule as getRanges.
		List<String> sortedList = new ArrayList<String>(ratios);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct rim sizes stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getRims() {
		// Same blank-first rule as getRanges.
		List<String> sortedList = new ArrayList<String>(rims);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct designations stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getDesignations() {
		// Same blank-first rule as getRanges.
		List<String> sortedList = new ArrayList<String>(designations);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}

}

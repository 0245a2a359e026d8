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

	private SortedSet<String> names = new TreeSet<String>();
	private SortedSet<String> categories = new TreeSet<String>();
	private SortedSet<String> groups = new TreeSet<String>();
	private SortedSet<String> codes = new TreeSet<String>();
	private SortedSet<String> descriptions = new TreeSet<String>();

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
	 * @param rad The tire name selected.
	 * @param rac The tire category selected.
	 * @param rasection The tire section selected.
	 * @param racode The tire's code selected.
	 * @param radesc The tire's description selected.
	 */
	public final void loadFromDatabase(final Context c,
									   final String rad, final String rac,
									   final String rasection, final String racode,
									   final String radesc) {

		DatabaseManager dm = new DatabaseManager(c);

		String rawQuery = TireTypeQuery.buildQuery(rad, rac, rasection, racode, radesc);

		SortedSet<String> selectionList1 = names;
		SortedSet<String> selectionList2 = categories;
		SortedSet<String> selectionList3 = groups;
		SortedSet<String> selectionList4 = codes;
		SortedSet<String> selectionList5 = descriptions;

		if (selectionList1 != null && selectionList2 != null && selectionList3 != null &&
				selectionList4 != null && selectionList5 != null) {

			// The sets are cleared before querying, so a query with no rows leaves every set empty
			// instead of holding earlier results.
			selectionList1.clear();
			selectionList2.clear();
			selectionList3.clear();
			selectionList4.clear();
			selectionList5.clear();

			SQLiteDatabase db = dm.helper.open2();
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
				selectionList1.add(res.getString(1));
				selectionList2.add(res.getString(2));
				selectionList3.add(res.getString(3));
				selectionList4.add(res.getString(5));
				selectionList5.add(res.getString(6));
			} while (res.moveToNext());

			res.close();
			db.close();

		}

	}



	/**
	 * Gets the list of distinct names stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getNames() {
		// A new list is returned on each call, so callers can change it without touching the
		// cache.
		List<String> sortedList = new ArrayList<String>(names);

		// The empty string sorts before all others, so if it is stored it is already at index 0.
		// Otherwise one blank entry is prepended, so the list always has at least one element.
		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct categories stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getCategories() {
		// Same blank-first rule as getNames.
		List<String> sortedList = new ArrayList<String>(categories);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct tire groups stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getGroups() {
		// Same blank-first rule as getNames.
		List<String> sortedList = new ArrayList<String>(groups);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct codes stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getCodes() {
		// Same blank-first rule as getNames.
		List<String> sortedList = new ArrayList<String>(codes);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}



	/**
	 * Gets the list of distinct descriptions stored.
	 * @return A sorted list of values, starting with an empty entry.
	 */
	public final List<String> getDescriptions() {
		// Same blank-first rule as getNames.
		List<String> sortedList = new ArrayList<String>(descriptions);

		if (sortedList.size() == 0 || !sortedList.get(0).equals("")) {
			sortedList.add(0, "");
		}

		return sortedList;
	}

}

package com.brasano.agpressurecalculator.mytractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds one axle's saved values as display strings. Every field starts non-null (empty strings and
 * an empty row list), so callers such as the viewer can test note.length() without a null check.
 */
public final class Axle
{
	public String           load;
	public String           implWeight;
	public String           tireFitting;
	public String           tireModel;
	public String           tireLoad;
	public List<PressureRow> rows;
	public String           note;

	public Axle()
	{
		this.load = "";
		this.implWeight = "";
		this.tireFitting = "";
		this.tireModel = "";
		this.tireLoad = "";
		this.rows = new ArrayList<>();
		this.note = "";
	}

	/**
	 * Joins the rows, counted from 1. Even rows use whiteRowFormat and odd rows use grayRowFormat.
	 * Each format receives velocity then pressure and uses the US locale. No rows gives "".
	 */
	public final String formatRows(String whiteRowFormat, String grayRowFormat)
	{
		String text = "";
		int    rowIndex = 1;
		for (PressureRow row : this.rows)
		{
			if ((rowIndex % 2) == 0)
			{
				text += String.format(Locale.US, whiteRowFormat, row.velocity, row.pressure);
			}
			else
			{
				text += String.format(Locale.US, grayRowFormat, row.velocity, row.pressure);
			}

			rowIndex += 1;
		}

		return text;
	}

	@Override
	public final String toString()
	{
		String description = "" +
							 this.load + "\n" +
							 this.implWeight + "\n" +
							 this.tireFitting + "\n" +
							 this.tireModel + "\n" +
							 this.tireLoad + "\n";
		for (PressureRow row : this.rows)
		{
			description += row.toString() + "\n";
		}

		return description;
	}
}

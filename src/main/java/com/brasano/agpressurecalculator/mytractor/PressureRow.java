/*
 * Holds one speed label and one pressure label as plain strings; toString joins them with a space,
 * e.g. "10 km/h 1.2 bar".
 */
package com.brasano.agpressurecalculator.mytractor;

/**
 * One speed and its pressure, as shown in a results row.
 */
public final class PressureRow
{
	public String velocity;
	public String pressure;

	public PressureRow()
	{
		this("", "");
	}

	public PressureRow(String velocity, String pressure)
	{
		this.velocity = velocity;
		this.pressure = pressure;
	}

	@Override
	public final String toString()
	{
		return this.velocity + " " + this.pressure;
	}
}

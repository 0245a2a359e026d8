/*
 * Holds one tractor record: brand, model, id, a date string the viewer fills from the file's
 * modification time, an image path, and front and rear axles. Every field starts non-null, and
 * toString joins them one per line after a header.
 */
package com.brasano.agpressurecalculator.mytractor;

public final class Tractor
{
	public String brand;
	public String model;
	public String id;
	String         date;
	public String imagePath;

	public Axle frontAxle;
	public Axle rearAxle;

	public Tractor()
	{
		this.brand = "";
		this.model = "";
		this.id = "";
		this.date = "";
		this.imagePath = "";

		this.frontAxle = new Axle();
		this.rearAxle = new Axle();
	}

	@Override
	public final String toString()
	{
		return "*** MyTractor *** \n" +
			   this.brand + "\n" +
			   this.model + "\n" +
			   this.id + "\n" +
			   this.date + "\n" +
			   this.imagePath + "\n" +
			   this.frontAxle.toString() + "\n" +
			   this.rearAxle.toString() + "\n";
	}
}

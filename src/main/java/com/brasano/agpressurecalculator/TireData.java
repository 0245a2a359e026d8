package com.brasano.agpressurecalculator;

/**
 * Strings default to empty and factors to 1.0 until a subclass sets them, so the getters never
 * return null unless a subclass assigns it.
 */
public class TireData {

    protected String name = "";
    protected String code = "";
    protected String type = "";
    protected String label = "";

    public double baseFactor = 1.0;
    public double loadFactor = 1.0;
    double widthFactor = 1.0;
    double ratioFactor = 1.0;
    public double speedFactor = 1.0;
    double tempFactor = 1.0;
    double altitudeFactor = 1.0;
    double dualFactor = 1.0;

    public TireData() {
    }

    public final String getName() { return name; }

    public final String getCode() { return code; }

    public final String getType() { return type; }

    public final String getLabel() { return label; }

}

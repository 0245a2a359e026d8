/*
 * Sets the inherited unit symbols to metric when built and changes nothing else of TireData.
 */
package com.brasano.agpressurecalculator;

/**
 * Metric unit symbols; the conversion factors keep TireData's 1.0.
 */
public final class ImplementProfile extends TireData {

    public ImplementProfile() {
        lengthUnit = "m";
        weightUnit = "kg";
        speedUnit = "km/h";
        pressureUnit = "bar";
    }
}

package com.brasano.agpressurecalculator;

/**
 * Metric unit symbols; the conversion factors keep TireData's 1.0.
 */
public final class ImplementProfile extends TireData {

    public ImplementProfile() {
        name = "m";
        code = "kg";
        type = "km/h";
        label = "bar";
    }
}

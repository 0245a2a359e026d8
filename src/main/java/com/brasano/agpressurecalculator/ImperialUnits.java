package com.brasano.agpressurecalculator;

/**
 * Imperial unit symbols and their conversion factors.
 */
public final class ImperialUnits extends TireData {

    /**
     * Constructor which will initialize its required/related variables
     */
    public ImperialUnits() {
        // Each instance assigns the same fixed set of TireData fields.
        lengthUnit = "ft";
        weightUnit = "lbs";
        speedUnit = "mph";
        pressureUnit = "psi";
        lengthToMetric = 0.3047999902464003;
        weightToMetric = 0.45359237;
        speedToMetric = 1.6093444978925633;
        pressureToMetric = 0.06894757280343135;
        lengthFromMetric = 3.28084;
        weightFromMetric =  2.2046226218487757;
        speedFromMetric = 0.621371;
        pressureFromMetric = 14.5037738;
    }
}

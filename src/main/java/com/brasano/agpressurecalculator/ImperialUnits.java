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
        name = "ft";
        code = "lbs";
        type = "mph";
        label = "psi";
        baseFactor = 0.3047999902464003;
        loadFactor = 0.45359237;
        widthFactor = 1.6093444978925633;
        ratioFactor = 0.06894757280343135;
        speedFactor = 3.28084;
        tempFactor =  2.2046226218487757;
        altitudeFactor = 0.621371;
        dualFactor = 14.5037738;
    }
}

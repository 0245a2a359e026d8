/*
 * Base holder for unit labels and to-metric and from-metric factors. The defaults are empty labels
 * and factors of 1.0, so an unconfigured instance converts nothing; subclasses overwrite the
 * protected and package fields.
 */
package com.brasano.agpressurecalculator;

public class TireData {

    protected String lengthUnit = "";
    protected String weightUnit = "";
    protected String speedUnit = "";
    protected String pressureUnit = "";

    public double lengthToMetric = 1.0;
    public double weightToMetric = 1.0;
    double speedToMetric = 1.0;
    double pressureToMetric = 1.0;
    public double lengthFromMetric = 1.0;
    double weightFromMetric = 1.0;
    double speedFromMetric = 1.0;
    double pressureFromMetric = 1.0;

    public TireData() {
    }

    /**
     * The getters are final, so subclasses change units only through the fields.
     */
    public final String getLengthUnit() { return lengthUnit; }

    public final String getWeightUnit() { return weightUnit; }

    public final String getSpeedUnit() { return speedUnit; }

    public final String getPressureUnit() { return pressureUnit; }

}

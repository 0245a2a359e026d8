/*
 * Base for input validators: holds bounds, defaulting to 0 and Double.MAX_VALUE, that subclasses
 * set directly or through the two-argument constructor and check in validate.
 */
package com.brasano.agpressurecalculator.validation;

import com.brasano.agpressurecalculator.TireData;

public abstract class RangeValidator
{
    protected double lowerBound = 0.0;
    protected double upperBound = Double.MAX_VALUE;
    
    public RangeValidator()
    {
    }
    
    public RangeValidator(double minimum, double maximum)
    {
        lowerBound = minimum;
        upperBound = maximum;
    }

    public abstract boolean validate(String aString, TireData aTireData, boolean aAllowNull);
}

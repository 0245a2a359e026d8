package com.brasano.agpressurecalculator.validation;

import com.brasano.agpressurecalculator.TireData;

/**
 * Accepts input whose product with weightToMetric is at least 0.001; "NaN" and "Infinity" parse
 * but fail the bounds.
 */
public final class RatioValidator extends RangeValidator
{
    private static final float[] limits =
    {
        0.001f, Float.MAX_VALUE
    };
    
    public RatioValidator()
    {
        lowerBound = limits[0];
        upperBound = limits[1];
    }
    
    @Override
    public final boolean validate(final String aString, final TireData aTireData, final boolean aAllowNull)
    {
        if (aString.length() > 0)
        {
            float value = 0.0f;
            
            try
            {
                value = Float.parseFloat(aString);
            }
            catch (final Exception err)
            {
                // Unparsable text is invalid even when aAllowNull is true.
                return false;
            }

            return ((value * aTireData.weightToMetric >= lowerBound) && (value * aTireData.weightToMetric <= upperBound));
        }
        
        //empty input is valid only when allowed
        return aAllowNull;
    }
}

/*
 * Parses the input as a float, multiplies it by aTireData.weightToMetric and checks the product
 * against the bounds the constructor copies from limits. Text that fails to parse is rejected, and
 * empty text passes only when aAllowNull is true.
 */
package com.brasano.agpressurecalculator.validation;

import com.brasano.agpressurecalculator.TireData;

/**
 * Accepts input whose product with weightToMetric is at least 0.001.
 */
public final class MinimumFactorValidator extends RangeValidator
{
    private static final float[] limits =
    {
        0.001f, Float.MAX_VALUE
    };
    
    public MinimumFactorValidator()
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
                return false;
            }

            // "NaN" parses but fails both comparisons; with weightToMetric 0.5, "0.001" gives
            // 0.0005 and fails, while "0.004" gives 0.002 and passes.
            return ((value * aTireData.weightToMetric >= lowerBound) && (value * aTireData.weightToMetric <= upperBound));
        }
        
        //empty input is valid only when allowed
        return aAllowNull;
    }
}

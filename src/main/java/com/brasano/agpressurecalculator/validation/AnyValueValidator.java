/*
 * Validator that sets bounds of 0 to Float.MAX_VALUE but never compares against them: any
 * non-empty string passes without being parsed, and an empty string passes only when aAllowNull is
 * true.
 */
package com.brasano.agpressurecalculator.validation;

import com.brasano.agpressurecalculator.TireData;

public final class AnyValueValidator extends RangeValidator
{
    private static final float[] limits =
    {
        0.0f, Float.MAX_VALUE
    };
    
    public AnyValueValidator()
    {
        lowerBound = limits[0];
        upperBound = limits[1];
    }
    
    @Override
    public final boolean validate(final String aString, final TireData aTireData, final boolean aAllowNull)
    {
        if (aString.length() > 0)
        {
            //any non-empty value is accepted
            return true;

        }
        
        //empty input is valid only when allowed
        return aAllowNull;
    }
}

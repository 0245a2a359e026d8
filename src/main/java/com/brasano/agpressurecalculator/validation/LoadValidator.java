package com.brasano.agpressurecalculator.validation;

import com.brasano.agpressurecalculator.TireData;

/**
 * Valid when the input times lengthToMetric lies in 1.0 to 5.0 inclusive; with lengthToMetric 2,
 * "2.5" gives 5.0 and passes.
 */
public final class LoadValidator extends RangeValidator
{
    private static final float[] limits =
    {
        1.0f, 5.0f
    };
    
    public LoadValidator()
    {
        lowerBound = limits[0];
        upperBound = limits[1];
    }
    
    
    /**
     * Scaled by lengthFromMetric rather than lengthToMetric; lengthFromMetric 0.8 turns the default
     * range into 0.8 to 4.0.
     */
    public final double scaleLower(TireData aTireData)
    {
        return lowerBound * aTireData.lengthFromMetric;
    }
    
    public final double scaleUpper(TireData aTireData)
    {
        return upperBound * aTireData.lengthFromMetric;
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
            
            return ((value * aTireData.lengthToMetric >= lowerBound) && (value * aTireData.lengthToMetric <= upperBound));
        }
        
        //empty input is valid only when allowed
        return aAllowNull;
    }
}

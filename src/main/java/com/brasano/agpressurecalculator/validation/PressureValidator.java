package com.brasano.agpressurecalculator.validation;

import com.brasano.agpressurecalculator.TireData;

/**
 * Valid when the input times lengthToMetric lies in 1.0 to 5.0 inclusive; with lengthToMetric 0.5,
 * "4" gives 2.0 and passes, while "12" gives 6.0 and fails.
 */
public final class PressureValidator extends RangeValidator
{
    private static final float[] limits =
    {
            1.0f, 5.0f
    };
    
    public PressureValidator()
    {
        lowerBound = limits[0];
        upperBound = limits[1];
    }

    public PressureValidator(double minimum, double maximum)
    {
        super(minimum, maximum);
    }
    
    /**
     * Scales by lengthFromMetric, not lengthToMetric; with lengthFromMetric 1.2 the default range
     * becomes 1.2 to 6.0.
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
            
            // "NaN" parses but fails both comparisons, so it is rejected.
            return ((value * aTireData.lengthToMetric >= lowerBound) && (value * aTireData.lengthToMetric <= upperBound));
        }
        
        //empty input is valid only when allowed
        return aAllowNull;
    }
}

package com.brasano.agpressurecalculator;

/**
 * This is the helper class for summing values.
 */
public final class MathUtils {
    // rear tool load, in kg, that a trailer starts with
    public static double defaultTrailerLoad = 3600;

    /**
     * This function will return the resulted sum
     *
     * @param operand1  This is the first value in summation.
     * @param operand2  This is the second value in summation.
     *
     * @return double Resulted sum
     */
    public static double add(double operand1, double operand2) {
        return operand1 + operand2;
    }

    /**
     * This function will return operand1 + operand2, plus operand2 scaled by
     * scaleOperand1 / scaleOperand2 (nothing is added when scaleOperand2 is 0).
     *
     * @param operand1  This is the first value in summation.
     * @param operand2  This is the second value in summation.
     * @param scaleOperand1  This is the numerator of the scale.
     * @param scaleOperand2  This is the denominator of the scale.
     *
     * @return double Resulted sum
     */
    public static double addScaled(double operand1, double operand2,
                                   double scaleOperand1, double scaleOperand2) {
        // Example: addScaled(10, 4, 1, 2) = 10 + 4 + 0.5 * 4 = 16. A zero denominator makes it
        // equal to add(10, 4).
        return operand1 + operand2 + ((scaleOperand2 != 0.0) ? (scaleOperand1 / scaleOperand2) : 0.0) * operand2;
    }
}

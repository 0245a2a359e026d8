/*
 * Builds a SELECT statement string for the tire-type table from up to five optional filter values.
 * Each value is written as a single-quoted literal compared for equality with its column, so the
 * result is plain SQL text rather than a statement with bound parameters.
 */
package com.brasano.agpressurecalculator.database;

public final class TireTypeQuery
{
    private static final String TABLE_MICHELIN_TIRE_TYPE = "TABLE_MichelinTireType";
    private static final String RANGE_COLUMN_NAME        = "Range";
    private static final String WIDTH_COLUMN_NAME        = "Width";
    private static final String RATIO_COLUMN_NAME        = "H2W";
    private static final String RIM_COLUMN_NAME          = "Rim";
    private static final String SIGN_COLUMN_NAME         = "Sign";

    /**
     * Each non-null argument adds an exact-match condition, joined by AND, and null skips that
     * column; width filters Width and ratio filters H2W.
     */
    public static String buildQuery(String range, String width, String ratio, String rim, String sign)
    {
        // The all-null case returns before WHERE is appended, so the result never ends in a bare
        // WHERE.
        if (range == null && width == null && ratio == null && rim == null && sign == null) return "SELECT * FROM " + TABLE_MICHELIN_TIRE_TYPE;
        String queryResult = "SELECT * FROM " + TABLE_MICHELIN_TIRE_TYPE;
        // needAnd turns true once the first condition is written, and each later condition is
        // preceded by AND; with only width "650" and rim "38", the result is SELECT * FROM
        // TABLE_MichelinTireType WHERE Width='650' AND Rim='38'.
        boolean needAnd = false;
        
        queryResult+= " WHERE";
        
        //single quotes in the values are doubled so they stay inside the SQL literals
        if (range!= null)
        {
            queryResult+= " " + RANGE_COLUMN_NAME + "='" + range.replace("'", "''") + "'";
            needAnd = true;
        }
        
        if (width != null)
        {
            if (needAnd) queryResult+= " AND"; else needAnd = true;
            queryResult+= " " + WIDTH_COLUMN_NAME + "='" + width.replace("'", "''") + "'";
        }
        if (ratio!= null)
        {
            if (needAnd) queryResult+= " AND"; else needAnd = true;
            queryResult+= " " + RATIO_COLUMN_NAME + "='" + ratio.replace("'", "''") + "'";
        }
        if (rim!= null)
        {
            if (needAnd) queryResult+= " AND"; else needAnd = true;
            queryResult+= " " + RIM_COLUMN_NAME + "='" + rim.replace("'", "''") + "'";
        }
        if (sign!= null)
        {
            if (needAnd) queryResult+= " AND"; else needAnd = true;
            queryResult+= " " + SIGN_COLUMN_NAME + "='" + sign.replace("'", "''") + "'";
        }
        return queryResult;
    }
}

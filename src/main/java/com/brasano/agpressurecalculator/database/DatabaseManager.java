package com.brasano.agpressurecalculator.database;

import android.content.Context;

public final class DatabaseManager
{
    //Holds the tractor database helper and closes it when finalized

    public TractorDatabaseHelper helper = null;

    public DatabaseManager(Context context)
    {
        helper= new TractorDatabaseHelper(context);
    }

    /**
     * This runs only when the collector finalizes this object, which may be late or never.
     */
    @Override
    protected final void finalize() throws Throwable
    {
        helper.close();
        super.finalize();
    }
}

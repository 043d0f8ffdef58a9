package com.cg.cgsw.dmp.databaseConsolidation.dao;

import java.util.Calendar;

/**
 * Date and boolean constants used when binding values to SQL statements.
 */
public class CDaoSqlInjection
{

    public static final long DATE_NULL = -5364666000000L;
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    /**
     * Long literals are needed: 86,400,000 ms per day times 52 is 4,492,800,000, which is beyond
     * int range.
     */
    public static long DATE_DISPATCH_DAYS()
    {
        // current time plus 52 days
        return ( Calendar.getInstance().getTimeInMillis() + (3600000L * 24L * 52L) );
    }

    public static long DATE_CURRENT()
    {
        return Calendar.getInstance().getTimeInMillis();
    }
}

/*
 * Empty interface that declares no methods and so requires nothing of implementers.
 */
package com.cg.cgsw.dmp.databaseConsolidation.api;

public interface ICalendar {

}

/*
 * Holds a reference to a ConsolidationView and declares no methods.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.panels.dev.ConsolidationView;

public class FileSystem 
{

	private ConsolidationView view;
	
}

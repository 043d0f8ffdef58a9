package com.cg.cgsw.dmp.databaseConsolidation.logger;

import com.cg.cgsw.dmp.databaseConsolidation.api.ILogger;
import com.cg.cgsw.dmp.databaseConsolidation.common.EPath;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * Singleton adapter over log4j. Each call logs under a logger named after the caller's class, so
 * per-package settings in the property file apply to it.
 */
public final class Logger implements ILogger {

    /**
     * Must stay declared above INSTANCE. Static fields are set in textual order, and this field is
     * not a constant, so moving it below would leave it null when the constructor reads it.
     */
    private static String rootLoggerName = "com.cg";

    private org.apache.log4j.Logger logger;
    private File propFile = new File(EPath.PATH_LOGGER_PROPERTY_FILE.getPath());

    /** Singleton treatment **/
    private static final Logger INSTANCE = new Logger();

    private Logger() {
	super();
	this.logger = org.apache.log4j.Logger.getLogger(rootLoggerName);
	this.configurePropertyFile();
    }

    /**
     * A regular file at the configured path wins. A missing path or a directory falls back to
     * log4j's default console setup. The constructor runs this once.
     */
    void configurePropertyFile() {
	if (propFile.exists() && !propFile.isDirectory()) {
	    PropertyConfigurator.configure(this.propFile.getAbsolutePath());
	} else {
	    BasicConfigurator.configure();
	}
    }

    public static Logger getInstance() {
	return INSTANCE;
    }

    /**
     * A null caller logs under the root name "com.cg". Otherwise the logger is named after the
     * runtime class, so a subclass logs under its own name. The result is also kept in
     * this.logger, and the one returned is this call's, whatever another thread sets meanwhile.
     */
    private org.apache.log4j.Logger getLogger(Object caller) {
	org.apache.log4j.Logger callerLogger;
	if (caller != null) {
	    String className = null;
	    try {
		className = caller.getClass().getName();
	    } catch (NullPointerException e) {
		/* Funktioniert nur, weil Object diese Methode getClass() hat.
		 * Sonst wuerde es einen Compilerfehler geben :-) */
	    }
	    callerLogger = org.apache.log4j.Logger.getLogger(className);
	} else {
	    callerLogger = org.apache.log4j.Logger.getLogger(rootLoggerName);
	}
	this.logger = callerLogger;
	return callerLogger;
    }

    @Override
    public void trace(Object caller, Object message) {
	this.getLogger(caller).trace(message);
    }

    @Override
    public void trace(Object caller, Object message, Throwable t) {
	this.getLogger(caller).trace(message, t);
    }

    @Override
    public void debug(Object caller, Object message) {
	this.getLogger(caller).debug(message);
    }

    @Override
    public void debug(Object caller, Object message, Throwable t) {
	this.getLogger(caller).debug(message, t);
    }

    @Override
    public void info(Object caller, Object message) {
	this.getLogger(caller).info(message);
    }

    @Override
    public void info(Object caller, Object message, Throwable t) {
	this.getLogger(caller).info(message, t);
    }

    @Override
    public void warn(Object caller, Object message) {
	this.getLogger(caller).warn(message);
    }

    @Override
    public void warn(Object caller, Object message, Throwable t) {
	this.getLogger(caller).warn(message, t);
    }

    @Override
    public void error(Object caller, Object message) {
	this.getLogger(caller).error(message);
    }

    @Override
    public void error(Object caller, Object message, Throwable t) {
	this.getLogger(caller).error(message, t);
    }

    @Override
    public void fatal(Object caller, Object message) {
	this.getLogger(caller).fatal(message);
    }

    @Override
    public void fatal(Object caller, Object message, Throwable t) {
	this.getLogger(caller).fatal(message, t);
    }

    public String getPropFilePath() {
	return this.propFile.getAbsolutePath();
    }

}
// vim: set shiftwidth=4 tabstop=4 noexpandtab:

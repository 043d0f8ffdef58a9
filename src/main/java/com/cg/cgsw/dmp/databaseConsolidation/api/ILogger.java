/*
 * Declares a logging contract with six severity levels, from trace up to fatal. Each level comes
 * in two forms: sender plus message, or sender, message and a Throwable. Sender and message are
 * both typed Object, so any value may be passed.
 */
package com.cg.cgsw.dmp.databaseConsolidation.api;

/**
 * EN: Interface for the Logger
 * DE: Schnittstelle fuer das Loggen von Meldungen
 */
public interface ILogger {

  public void trace(Object sender, Object message);

  public void trace(Object sender, Object message, Throwable t);

  public void debug(Object sender, Object message);

  public void debug(Object sender, Object message, Throwable t);

  public void info(Object sender, Object message);

  public void info(Object sender, Object message, Throwable t);

  public void warn(Object sender, Object message);

  public void warn(Object sender, Object message, Throwable t);

  public void error(Object sender, Object message);

  public void error(Object sender, Object message, Throwable t);

  public void fatal(Object sender, Object message);

  public void fatal(Object sender, Object message, Throwable t);

}

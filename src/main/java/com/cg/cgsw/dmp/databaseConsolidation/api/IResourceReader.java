package com.cg.cgsw.dmp.databaseConsolidation.api;

import com.cg.cgsw.dmp.databaseConsolidation.common.EPath;

import java.util.Locale;

/**
 * Looks up values by resource key, depending on the current locale and the property path set.
 */
public interface IResourceReader {

  /**
   * Get the value defined by the resource key.
   *
   * @param key the resource key for the requested value
   * @return the value defined by the resource key
   */
  String getValue(String key);

  /**
   * Gets the actual locale.
   *
   * @return the actual locale
   */
  Locale getLocale();

  /**
   * Sets the actual locale.
   *
   * @param actuelLocale the new actual locale
   */
  void setLocale(Locale actuelLocale);

  /**
   * Sets the property path.
   *
   * @param ePath the path
   */
  void setPropertyPath(EPath ePath);
  
  /**
   * Overload of setPropertyPath that takes a plain path string instead of an EPath.
   */
  public void setPropertyPath(String propertyPath);

}

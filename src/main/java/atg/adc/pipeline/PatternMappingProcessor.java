package atg.adc.pipeline;

import atg.core.util.PagePattern;
import atg.service.cache.Cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//------------------------------------------------------------------------------
/**
 *
 * This class is intended to be used as the basis of ADC data processors
 * which need to match the request to patterns configured on the component.
 *
 */

public abstract class PatternMappingProcessor
  extends ADCPipelineProcessor
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/PatternMappingProcessor.java#2 $$Change: 651448 $";
  
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  //
  //  Method Group:  Helper Methods
  //

  /**
   * Create the set of mappings from pattern to value.
   * The <code>PagePattern</code> class is used
   * to actually do the pattern matching.
   * The value of each pattern key is assumed to be a
   * <code>String</code> containing the value to be
   * used in reporting.
   */
  public PatternMapping[] createPatternMappings (Map pMappings)
  {
    // A null map yields a null array, which findMappingForPath treats as "no match".
    PatternMapping[] patternMappings = null;

    if (pMappings != null) {
      // The key iteration order becomes the match order, and findMappingForPath uses the first
      // matching pattern.
      patternMappings = new PatternMapping[pMappings.size()];

      Set keys = pMappings.keySet ();
      Iterator keyIter = keys.iterator ();
      int i = 0;
      while (keyIter.hasNext()) {
        String url = (String) keyIter.next();
        // Each key is compiled once here, so request handling only runs matches.
        PagePattern pattern = PagePattern.compile (url);
        // Values must be Strings; any other type throws ClassCastException while mappings are
        // being created.
        String value = (String) pMappings.get (url);
        patternMappings[i] = new PatternMapping (pattern, value);
        i++;
      }
    }

    return patternMappings;
  }

  /**
   * Find the mapping for a page name given a path.  The purpose
   * of this method is to return a value given the pattern
   * mappings associated with this processor and a path.
   * @param pPath Path to match patterns against.
   * @param pMappings Pattern mappings.
   * @param pCache Cache used to store mappings of paths to
   * values.  If the path is found in the cache, then the
   * cached value is returned immediately.
   */
  public String findMappingForPath (String pPath, PatternMapping[] pMappings, Cache pCache)
    throws Exception
  {
    if (pMappings == null) {
      return null;
    }

    // contains is used instead of a null check on get, because a cached null records "no match"
    // and must also skip the scan. The cache must be non-null whenever mappings exist.
    if (pCache.contains(pPath)) {
      return (String) pCache.get (pPath);
    }

    boolean found = false;
    int i = 0;
    // Linear scan that stops at the first matching pattern, so earlier entries win.
    while (!found && i<pMappings.length) {
      found = pMappings[i].pattern.matches (pPath);
      if (!found) {
        i++;
      }
    }

    String mapping = null;
    if (found) {
      mapping = pMappings[i].value;
    }

    // Misses are cached as null too, so a URI that matches nothing is scanned only once.
    pCache.put (pPath, mapping);
    return mapping;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  Inner Classes
  //

  /**
   * Used to hold pattern mapping information.
   */
  static class PatternMapping
  {
    /**
     * Both fields are final, so a mapping cannot change after doStartService builds it.
     */
    final PagePattern pattern;
    final String value;

    /**
     * Only the enclosing processor can create mappings, through createPatternMappings.
     */
    private PatternMapping (PagePattern pPattern, String pValue)
    {
      pattern = pPattern;
      value = pValue;
    }
  }

}  // end of PatternMappingProcessor class

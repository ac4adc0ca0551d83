package atg.adc.pipeline;

import atg.adc.ADCRequestData;
import atg.core.util.OrderedHashtable;
import atg.core.util.PagePattern;
import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;
import atg.service.cache.Cache;
import atg.servlet.DynamoHttpServletRequest;

/**
 * 
 * This component processor sets the category of the current request.
 * The order of determining the category is as follows:
 * <ol>
 *    <li>If a category is already set in the request data, it is used.</li>
 *    <li>If the <code>{@link #getCategoryPages categoryPages}</code>
 *        property has patterns and the current request URI matches one of
 *        them, or if it has no patterns, the value of the category
 *        may be the ID of a product or perhaps a category ID on the site.  The
 *        value is taken from a request parameter using the parameter names
 *        given by the
 *        <code>{@link #getCategoryIdQueryArgs categoryIdQueryArgs}</code> property.
 *        If no such parameter is non-empty within the request,
 *        processing continues.</li>
 *    <li>At this point, the URI is searched for a category name which
 *        in turn is used as a category id.</li>
 *    <li>Lastly, if no match is found, the request is assumed to
 *        be for a site page and <code>{@link #getDefaultCategory defaultCategory}</code>
 *        is set to the category.</li>
 * </ol>
 *
 *
 */

public class SetCategoryProcessor
  extends PatternMappingProcessor
{
  //-------------------------------------
  /** Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/SetCategoryProcessor.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** Default constant for DefaultCategory. */
  private static final String DEFAULT_CATEGORY = "";

  /** constant for category ID query argument. */
  public final static String CATEGORY_ID = "CATEGORY_ID";
  
  /** constant for category name query argument. */
  public final static String CATEGORY_NAME = "CATEGORY_NAME";
  
  private final static String CATEGORY_ID_VAR   = "{" + CATEGORY_ID + "}";
  private final static String CATEGORY_NAME_VAR = "{" + CATEGORY_NAME + "}";
  
  //---------------------------------------------------------------------------

  //-------------------------------------
  // Property:  CategoryIdQueryArgs
  //-------------------------------------

  /**
   * Holds array of category ID query argument names.
   * An object representing a category has an ID which
   * uniquely identifies the object on the site.  The
   * purpose of this array is to define the names of
   * request parameters which contain category
   * IDs.  The values of these parameters are used in
   * association with the given request.
   * @see #getCategoryIdQueryArgs
   */
  private String[] mCategoryIdQueryArgs;

  /**
   * Set the query argument names for finding the category
   * ID given the current request.
   */
  public void setCategoryIdQueryArgs (String[] pCategoryIdQueryArgs) {
    mCategoryIdQueryArgs = pCategoryIdQueryArgs;
  }

  /**
   * @see #setCategoryIdQueryArgs
   */
  public String[] getCategoryIdQueryArgs () {
    return mCategoryIdQueryArgs;
  }

  //-------------------------------------
  // Property:  CategoryPagesCache
  //-------------------------------------

  /**
   * Cache for URI to category page match results.
   * @see #getCategoryPagesCache
   */
  private Cache mCategoryPagesCache;

  /**
   * Map of URIs to category page match results.  This is used to
   * speed up pattern matching after the first time
   * a URI is encountered.  See
   * <code>{@link #pathMatchesPattern pathMatchesPattern}</code>.
   * @see #getCategoryPagesCache
   */
  public void setCategoryPagesCache (Cache pCategoryPagesCache) {
    mCategoryPagesCache = pCategoryPagesCache;
  }

  /**
   * @see #setCategoryPagesCache
   */
  public Cache getCategoryPagesCache () {
    return mCategoryPagesCache;
  }

  //-------------------------------------
  // Property:  CategoryPagePatterns
  // Property saves PagePattern instances
  // for category pages using the patterns
  // in <code>{@link #getCategoryPages categoryPages}</code>.
  //-------------------------------------

  /**
   * Patterns for general category pages.
   * The array of strings comes from the <code>categoryPages</code>
   * property.
   * @see PagePattern
   * @see #getCategoryPages
   */
  private PagePattern[] mCategoryPagePatterns;

  /**
   * Set the page patterns for category pages on the site.
   */
  public void setCategoryPagePatterns (PagePattern[] pCategoryPagePatterns) {
    mCategoryPagePatterns = pCategoryPagePatterns;
  }

  /**
   * @see #setCategoryPagePatterns
   */
  public PagePattern[] getCategoryPagePatterns () {
    return mCategoryPagePatterns;
  }

  //-------------------------------------
  // Property:  CategoryPages
  //-------------------------------------

  /**
   * If this property is not specified, then the
   * URI is used to find the category based on the
   * pattern to category ID mapping.  Otherwise,
   * this property contains a list of patterns which
   * are used to match the current request URI
   * to determine if the request URI is an actual
   * category page.  This is useful when URLs for
   * category pages might contain query arguments
   * referring to category IDs and the same arguments
   * might come up on a non-category page.  Generally
   * speaking, this property is used in combination with
   * the <code>{@link #getCategoryIdQueryArgs categoryIdQueryArgs}</code>
   * property.
   * @see #setCategoryPages
   */
  private String[] mCategoryPages = new String[0];

  /**
   * Set the list of patterns for category pages.
   */
  public void setCategoryPages (String[] pCategoryPages) {
    mCategoryPages = pCategoryPages;
  }

  /**
   * @see #setCategoryPages
   */
  public String[] getCategoryPages () {
    return mCategoryPages;
  }

  //-------------------------------------
  // Property:  DefaultCategory
  //-------------------------------------

  /**
   * Assume that the current request is for a site
   * page or some other request which is not associated
   * with a category and is not processed through
   * this processor.  Instead of assigning a category
   * value of null, the default category is assigned.
   * The default value is an empty string.
   * @see #setDefaultCategory
   */
  private String mDefaultCategory = DEFAULT_CATEGORY;

  /**
   * Set the DefaultCategory property.
   * @see #getDefaultCategory
   */
  public void setDefaultCategory (String pDefaultCategory) {
    mDefaultCategory = pDefaultCategory;
  }

  /**
   * Returns the DefaultCategory property.
   * @see #setDefaultCategory
   */
  public String getDefaultCategory () {
    return mDefaultCategory;
  }

  //-------------------------------------
  // Property: PageCategories
  //-------------------------------------

  /**
   * @see #getPageCategories
   */
  private OrderedHashtable mPageCategories;

  /**
   * Set the page categories map.  URIs are matched against the
   * patterns in the page category map to find the category name.
   * The map value is a String representing the category of the page.
   * @see #getPageCategories
   */
  public void setPageCategories (OrderedHashtable pPageCategories) {
    mPageCategories = pPageCategories;
  }

  /**
   * Return value of the PageCategories property.
   * @see #setPageCategories
   */
  public OrderedHashtable getPageCategories () {
    return mPageCategories;
  }

  //-------------------------------------
  // Property: PageCategoryCache
  // Caches URI to category mappings.
  //-------------------------------------

  /** Cache for URI to page category mappings. */
  private Cache mPageCategoryCache;

  /**
   * Map of URIs to page categories.  This is used to skip pattern
   * matching after a URI is first encountered.  A value of
   * <code>null</code> means the URI does not match any pattern in
   * the <code>{@link #getPageCategories pageCategories}</code> property.
   * @see #getPageCategories
   */
  public void setPageCategoryCache (Cache pPageCategoryCache) {
    mPageCategoryCache = pPageCategoryCache;
  }

  /**
   * Return value of the PageCategoryCache property.
   * @see #setPageCategoryCache
   */
  public Cache getPageCategoryCache () {
    return mPageCategoryCache;
  }

  //-------------------------------------
  // Property: PageCategoryPatternMappings
  // Property used internally to convert the pattern key
  // values on the PageCategories Hashtable into PatternMapping
  // objects which can then be matched against a path
  // using PagePattern.
  // The path is the only value used in finding a category.
  //-------------------------------------

  /**
   * This array is set in doStartService.
   * @see #setPageCategoryPatternMappings
   */
  private PatternMapping[] mPageCategoryPatternMappings;

  /**
   * Set this value to reset the mapping of patterns to page
   * categories.
   */
  public void setPageCategoryPatternMappings (PatternMapping[] pPageCategoryPatternMappings) {
    mPageCategoryPatternMappings = pPageCategoryPatternMappings;
  }

  /**
   * Return value of the PageCategoryPatternMappings property.
   */
  public PatternMapping[] getPageCategoryPatternMappings () {
    return mPageCategoryPatternMappings;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  Service Methods
  //

  //-------------------------------------
  // Method:  doStartService
  //-------------------------------------

  /**
   * @exception ServiceException if an exception is thrown.
   */
  public void doStartService () throws ServiceException {
    // Built once at start; a null pageCategories gives null mappings, so URI mapping never finds a
    // category.
    setPageCategoryPatternMappings (createPatternMappings (getPageCategories()));

    String[] categoryPages = getCategoryPages();
    // A null categoryPages leaves the category page patterns as they were.
    if (categoryPages != null) {
      PagePattern[] pagePatterns = new PagePattern[categoryPages.length];

      // Patterns are compiled once here so request handling does not recompile them.
      for (int i=0; i<categoryPages.length; i++) {
        pagePatterns[i] = PagePattern.compile (categoryPages[i]);
      }


      // Empty arrays are not set, so that the current
      // value of mCategoryPagePatterns is kept.
      if (pagePatterns.length != 0) {
        // With the default empty categoryPages the patterns stay null, and findCategoryId then
        // reads the query arguments on every request.
        setCategoryPagePatterns (pagePatterns);
      }
    }
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  ADC Methods
  //

  /**
   * Set the category associated with the current request.
   * @param pArgs If the category in the ADC request data
   * on the parameter is non-null, the search for a matching category is skipped.
   * @return NO_CHANGE.
   */
  public int updateADCData (ADCPipelineArgs pArgs)
  {
    ADCRequestData requestData = pArgs.getADCRequestData ();
    // findCategory never returns a preset category unchanged only to replace it, so an earlier
    // value set on the request data is kept.
    String category = findCategory (pArgs);
    requestData.setCategory (category);
    return NO_CHANGE;
  }

  /**
   * Find the category ID matching the current request.
   * All of the category ID query parameters as specified
   * in <code>{@link #getCategoryIdQueryArgs categoryIdQueryArgs}</code>
   * are checked and the value is returned if non-empty.
   * All <code>null</code> return paths imply that the current request
   * has an empty category.
   * @param pArgs Pipeline arguments.  The request information is taken
   * from the <code>{@link ADCPipelineArgs#getADCRequestData ADCRequestData}</code>
   * property on this parameter.
   */
  public String findCategoryId (ADCPipelineArgs pArgs)
  {
    DynamoHttpServletRequest request = pArgs.getADCRequestData ().getRequest ();
    PagePattern[] categoryPagePatterns = getCategoryPagePatterns ();

    // Null patterns mean every page counts as a category page.
    if (categoryPagePatterns != null) {
      String url = request.getRequestURI ();

      try {
        // The match result for each URI is cached as a Boolean in categoryPagesCache.
        if (!pathMatchesPattern (url, categoryPagePatterns, getCategoryPagesCache ())) {
          return null;
        }
      } catch (Exception e) {
        // A matching error is logged and the page is treated as a non-category page. Query
        // arguments are then ignored, and findCategory moves on to the URI mapping.
        logError (e);
        return null;
      }
    }

    // At this point, the current page is a category page
    // or the category pages patterns are null.
    return findQueryArgument (request, getCategoryIdQueryArgs());

  }

  /**
   * Find the category name for the request.
   * The following order is used to find the category.
   * <br/>
   * <ol>
   * <li>If the category in the <code>{@link ADCRequestData}</code> is not null,
   * use it.</li>
   * <li>
   * Use {@link #findCategoryId} to check for a category ID.  If it is
   * not null, then use it as the category name.
   * </li>
   * <li>Map the request URI
   * to a category name using the category page map
   * as given by <code>{@link #getPageCategories pageCategories}</code>.
   * The first matching entry is used.</li>
   * <li>If the result is still null, then
   * the category name is set to
   * <code>{@link #getDefaultCategory defaultCategory}</code>.
   * </ol>
   * @see #findCategoryId
   */
  protected String findCategory (ADCPipelineArgs pArgs)
  {
    ADCRequestData requestData = pArgs.getADCRequestData ();

    // If a category is already associated with request, use that category.

    String category = requestData.getCategory();
    // Any non-null value, including an empty string, ends the search.
    if (category != null) {
      return category;
    }

    // A non-empty query argument takes precedence over the URI mapping.
    category = findCategoryId (pArgs);

    // Use the first non-null value of the category ID.

    if (category != null) {
      return category;
    }

    DynamoHttpServletRequest request = requestData.getRequest ();
    String url = request.getRequestURI ();

    try {
      // Errors are logged and treated as no mapping, so the default category is used.
      category = findMappingForPath (url, getPageCategoryPatternMappings(), getPageCategoryCache());
    } catch (Exception e) {
      logError (e);
    }

    // The result is null only if defaultCategory was set to null.
    if (category == null) {
      if (isLoggingDebug()) {
        logDebug ("Using default category");
      }
      // With the default of "", every request ends with a non-null category.
      category = getDefaultCategory();
    }

    return category;
  }

  /**
   * Go through the list of query arguments in <code>pQueryArgs</code>
   * and find the value of the first non-empty query argument.  If none
   * exists, return <code>null</code>.
   * @param pRequest Servlet request.
   * @param pQueryArgs Array of query argument names.  May be null.
   */
  protected String findQueryArgument (DynamoHttpServletRequest pRequest, String[] pQueryArgs)
  {
    // Null names mean no query arguments are checked.
    if (pQueryArgs == null) {
      return null;
    }

    String arg = null;
    for (int i=0; i<pQueryArgs.length; i++) {
      // Names are tried in array order, and the first non-empty value wins. For example,
      // {"catId","id"} with catId empty and id=42 gives "42".
      arg = pRequest.getQueryParameter (pQueryArgs[i]);
      if (!StringUtils.isEmpty (arg)) {
        return arg;
      }
    }

    return null;
  }

  //-------------------------------------
  // Method:  pathMatchesPattern
  //-------------------------------------

  /**
   * Find out if the path matches one of the patterns in <code>pPatterns</code>.
   * If an entry for <code>pPath</code> is found in <code>pCache</code>, the
   * cached result is returned.  Otherwise, the patterns are matched and the
   * result is added to the cache.
   * @param pPath Path to match.
   * @param pPatterns Array of patterns.  If null, then <code>false</code> is
   * returned.
   * @param pCache Cache used to store mappings of paths to values.
   * If null, then no caching is done.  The value of the cache entry is assumed
   * to be a Boolean instance.
   * @return true if the current page matches one of the patterns.
   * Otherwise, return false.
   */
  public boolean pathMatchesPattern (String pPath, PagePattern[] pPatterns, Cache pCache)
    throws Exception
  {
    // findCategoryId already checks for null, so this guard covers only other callers.
    if (pPatterns == null) {
      return false;
    }

    // Unlike findMappingForPath, caching is optional here and a null cache just skips it.
    if ((pCache != null) && pCache.contains(pPath)) {
      // The cast requires that this cache holds only Booleans. Sharing it with a String-valued
      // mapping cache would throw ClassCastException.
      return ((Boolean) pCache.get (pPath)).booleanValue();
    }

    boolean found = false;
    int i = 0;
    while (!found && i<pPatterns.length) {
      found = pPatterns[i].matches (pPath);
      if (!found) {
        i++;
      }
    }

    if (pCache != null) {
      // Both hits and misses are stored, so each path is scanned only once.
      pCache.put (pPath, new Boolean(found));
    }

    return found;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

}  // end of SetCategoryProcessor class

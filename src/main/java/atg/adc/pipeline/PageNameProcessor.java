package atg.adc.pipeline;

import atg.adc.ADCRequestData;
import atg.core.util.OrderedHashtable;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;
import atg.service.cache.Cache;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 
 * This pipeline processor sets the page name associated with the
 * current ADC request.  Please see
 * <a href="ADCDataReporter.java#PageName">this section</a> for
 * information about the page name.
 *
 * If the page name is already set in the <code>ADCRequestData</code>
 * instance for the current request, nothing is done.  Otherwise,
 * this processor attempts to find the page name using the following
 * algorithm:
 * <ol>
 *   <li>Match the URI from the current request against a list of patterns
 *       (<code>{@link #getPageNames pageNames}</code> property).  The first
 *       match found is the page name.  The result of the matching is
 *       stored in the <code>{@link #getPageNameCache pageNameCache}</code>.
 *   <li>If a match is found, the variables <code>{CATEGORY_ID}</code>
 *       and <code>{CATEGORY_NAME}</code> in the page name are replaced
 *       with the category ID and its user-friendly name.
 *   <li>If no match is found, the page name is the
 *       <code>{@link #getDefaultPageName defaultPageName}</code> if
 *       the property <code>{@link #isUseDefaultPageName useDefaultPageName}</code>
 *       is true or the URI with the first <code>/</code> character stripped off 
 *       otherwise.
 * </ol>
 *
 * @see #findMappingForPath
 */

public class PageNameProcessor
  extends PatternMappingProcessor
{
  //-------------------------------------
  /** Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/PageNameProcessor.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** ResourceBundle information. */
  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";

  /** Resources for this class. */
  protected static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Property: DefaultPageName
  //-------------------------------------

  /** Default constant for DefaultPageName. */
  private static final String DEFAULT_PAGE_NAME = "DefaultPage";

  /** constant for category ID query argument */
  public final static String CATEGORY_ID = "CATEGORY_ID";
  
  /** constant for category name query argument */
  public final static String CATEGORY_NAME = "CATEGORY_NAME";
  
  /**
   * Tokens searched for in page name templates, e.g. "Shoes {CATEGORY_ID}" contains
   * "{CATEGORY_ID}".
   */
  private final static String CATEGORY_ID_VAR   = "{" + CATEGORY_ID + "}";
  private final static String CATEGORY_NAME_VAR = "{" + CATEGORY_NAME + "}";
  
  /** Value for DefaultPageName. */
  private String mDefaultPageName = DEFAULT_PAGE_NAME;

  /**
   * Set the DefaultPageName property.  Please see
   * <code>{@link #getDefaultPageName getDefaultPageName}</code>
   * for an explanation of this property's use.  The default
   * value is <code>DefaultPage</code>.
   * @param pDefaultPageName New page name.
   * @see #getDefaultPageName
   */
  public void setDefaultPageName (String pDefaultPageName) {
    mDefaultPageName = pDefaultPageName;
  }

  /**
   * Returns the DefaultPageName property.  If this property
   * is to be used (see <code>{@link #isUseDefaultPageName isUseDefaultPageName}</code>),
   * then the value is used as the page name.
   * The default value is <code>DefaultPage</code>.
   * @see #setUseDefaultPageName
   */
  public String getDefaultPageName () {
    return mDefaultPageName;
  }

  //-------------------------------------
  // Property: PageNameCache
  // Caches URI to page name mappings.
  //-------------------------------------

  /** Cache for URI to page name mappings. */
  private Cache mPageNameCache;

  /**
   * Map of URIs to page names.  This is used to skip pattern
   * matching after a URI is first encountered.  A value of
   * <code>null</code> means the URI does not match any pattern in the
   * <code>{@link #getPageNames pageNames}</code> property.
   * @see #setPageNames
   */
  public void setPageNameCache (Cache pPageNameCache) {
    mPageNameCache = pPageNameCache;
  }

  /**
   * Return value of the PageNameCache property.
   * @see #getPageNames
   */
  public Cache getPageNameCache () {
    return mPageNameCache;
  }

  //-------------------------------------
  // Property: PageNames
  //-------------------------------------

  /**
   * The page names are used to find the page name for the
   * requested URI.
   * @see #getPageNames
   */
  private OrderedHashtable mPageNames;

  /**
   * Set the page names map.  URIs are matched against the
   * patterns in the page name map to find the page name.
   * @see #getPageNames
   */
  public void setPageNames (OrderedHashtable pPageNames) {
    mPageNames = pPageNames;
  }

  /**
   * Return value of the PageNames property.
   * @see #getPageNames
   */
  public OrderedHashtable getPageNames () {
    return mPageNames;
  }

  //-------------------------------------
  // Property: PagePatternMappings
  // Property used internally to convert the pattern key
  // values on the PageNames Hashtable into PatternMapping
  // objects which can then be matched against a path
  // using PagePattern.
  // The path is the only value used in finding a page name.
  //-------------------------------------

  /**
   * This array is set in doStartService.
   * @see #setPagePatternMappings
   */
  private PatternMapping[] mPagePatternMappings;

  /**
   * Set this value to reset the mapping of patterns to page
   * names.
   */
  public void setPagePatternMappings (PatternMapping[] pPagePatternMappings) {
    mPagePatternMappings = pPagePatternMappings;
  }

  /**
   * Return value of the PagePatternMappings property.
   */
  public PatternMapping[] getPagePatternMappings () {
    return mPagePatternMappings;
  }

  //-------------------------------------
  // Property: UseDefaultPageName
  //-------------------------------------

  /**
   * If there is no entry in the page names map matching the
   * URI and this is true, then the page name is the value
   * of the <code>{@link #getDefaultPageName defaultPageName}</code> property.
   * Otherwise, the page name is the same as the URI, but with
   * the first <code>/</code> character removed if it exists.
   * The default value is <code>false</code>.
   * @see #setUseDefaultPageName
   */
  private boolean mUseDefaultPageName;

  /**
   * Set the internal "useDefaultPageName" value.
   * @param pUseDefaultPageName If <code>true</code> and no page name mapping
   * is found, then the page name will be the {@link #getDefaultPageName defaultPageName}
   * value; otherwise, the page name will be the URI with the first <code>/</code>
   * character removed from the beginning of the URI.
   * @see #setUseDefaultPageName
   */
  public void setUseDefaultPageName (boolean pUseDefaultPageName) {
    mUseDefaultPageName = pUseDefaultPageName;
  }

  /**
   * Return true if and only if the page name should defaulted to the
   * value of the DefaultPageName property if no mapping is found in the
   * PageNames property.
   * @see #setUseDefaultPageName
   */
  public boolean isUseDefaultPageName () {
    return mUseDefaultPageName;
  }

  //-------------------------------------
  // Property: VirtualCategories
  //-------------------------------------
    
  /**
   * This allows one to define a user-friendly name for
   * the virtual category concept.  Please see
   * <code>{@link #compileVirtualCategoryMap}</code> for a description of the format.
   */
  private String[] mVirtualCategories = new String[0];

  /**
   * @see #getVirtualCategories
   */
  public void setVirtualCategories (String[] pVirtualCategories) {
    mVirtualCategories = pVirtualCategories;
  }

  /**
   * @see #setVirtualCategories
   */
  public String[] getVirtualCategories () {
    return mVirtualCategories;
  }

  //-------------------------------------
  // Property: VirtualCategoryMap
  // This is set in doStartService.
  //-------------------------------------
    
  // maps category IDs to user-friendly names
  private Map mVirtualCategoryMap;

  /**
   * @see #getVirtualCategoryMap
   */
  public void setVirtualCategoryMap (Map pVirtualCategoryMap) {
    mVirtualCategoryMap = pVirtualCategoryMap;
  }

  /**
   * @see #setVirtualCategoryMap
   */
  public Map getVirtualCategoryMap () {
    return mVirtualCategoryMap;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  Service Methods
  //

  //-------------------------------------
  // Method:  doStartService
  // Throws:  ServiceException if an exception was raised.
  //-------------------------------------

  /**
   * Set pattern mappings based on the URI to page name
   * map.
   */
  public void doStartService ()
    throws ServiceException
  {
    // Patterns are compiled once at start, so a later setPageNames call has no effect until
    // mappings are rebuilt. A null pageNames gives null mappings, and every URI then falls back to
    // the default or URI-based name.
    setPagePatternMappings (createPatternMappings (getPageNames()));

    // Runs after the mappings are built. A null or badly sized virtualCategories leaves the
    // previous map in place, which may be null, so findCategoryName returns null.
    compileVirtualCategoryMap ();
  }

  /**
   * Compiles the <code>{@link #getVirtualCategories virtualCategories}</code>
   * property into a <Map> instance.  This map
   * will then be used to get the user-friendly name
   * of the category ID.
   * The <code>virtualCategories</code> array
   * must contain groups of three strings.  The first
   * string of each group is the virtual category ID.
   * The second string is the user-friendly name.
   * The third string is not used here.
   */
  public void compileVirtualCategoryMap ()
  {
    String[] virtualCategories = getVirtualCategories ();

    // A null array leaves the current map unchanged rather than clearing it.
    if (virtualCategories == null) {
      return;
    }

    // Entries come in groups of three, so the length must be a multiple of 3. For example, 6
    // entries give 2 categories, while 5 entries log an error and build no map.
    if (virtualCategories.length % 3 != 0) {
      logError (ResourceUtils.getMsgResource
                ("VirtualCategoriesImproperFormat",
                 MY_RESOURCE_NAME,
                 sResourceBundle));
      return;
    }

    HashMap virtualCategoryMap = new HashMap ();
    // For {"c1","Shoes","x","c2","Hats","y"} this maps c1 to Shoes and c2 to Hats, and the third
    // string of each group is skipped. A repeated ID keeps the name from its last group.
    for (int i=0; i<virtualCategories.length; i+=3) {
      virtualCategoryMap.put (virtualCategories[i], virtualCategories[i+1]);
    }

    // The whole map is replaced, so categories from an earlier compile do not survive.
    setVirtualCategoryMap (virtualCategoryMap);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  ADC Methods
  //

  //-------------------------------------
  //-------------------------------------

  /**
   * Do nothing if the page name has already been set for this request
   * by another process.  Otherwise, perform the algorithm described
   * in the class description to set the page name.
   * @param pArgs Pipeline arguments holding the ADC request data.
   * @return NO_CHANGE.
   * @see #setPageNames
   */
  public int updateADCData (ADCPipelineArgs pArgs) {
    ADCRequestData requestData = pArgs.getADCRequestData ();
    // findPageName returns any name already on the request data, so setting it again leaves that
    // name unchanged.
    String pageName = findPageName (pArgs);
    requestData.setPageName (pageName);
    return NO_CHANGE;
  }

  /**
   * Find the page name.  The rules are as follows.  First, use any value
   * already stored in the PageName property of the ADC request data.  Second,
   * if the value is <code>null</code>, use the name as configured in the
   * <code>{@link #setPageNames pageNames}</code> property.  Third, if
   * any classification variables are in the name, replace them with
   * their values.  The variables processed are <code>{@link #CATEGORY_ID}</code>
   * and <code>{@link #CATEGORY_NAME}</code>.
   */
  protected String findPageName (ADCPipelineArgs pArgs) {
    ADCRequestData requestData = pArgs.getADCRequestData ();

    // If the name is set, use it and ignore other configuration
    // information.
    String pageName = requestData.getPageName ();
    // A preset name is returned as is, without variable replacement.
    if (pageName != null) {
      return pageName;
    }

    DynamoHttpServletRequest request = pArgs.getADCRequestData().getRequest ();
    String url = request.getRequestURI ();

    // Any failure while matching or using the cache is logged and treated as no match, so the
    // fallback name is used.
    try {
      // getRequestURI excludes the query string, so the match and its cached result depend only on
      // the path. The cache holds the unreplaced template, so per-request category values never
      // end up in it.
      pageName = findMappingForPath (url, getPagePatternMappings(), getPageNameCache());
    } catch (Exception e) {
      logError (e);
    }

    if (pageName != null) {
      // Replacement runs after the cache lookup so each request gets its own category ID and name.
      pageName = replaceVariables (pArgs, pageName);
    }
    else if (isUseDefaultPageName()) {
      // Used only when no pattern matched; a matched template always takes precedence.
      pageName = getDefaultPageName();
    } else {
      // Should work, since the URI must start with a "/"
      // Just in case, though...
      if (url.startsWith("/")) {
        // For example, "/shop/item.jsp" becomes "shop/item.jsp".
        pageName = url.substring (1);
      } else {
        pageName = url;
      }
    }

    return pageName;
  }

  /**
   * Replace the value of the following variables in the
   * page name:
   * <br/>
   * <ul>
   * <li><code>{@link #CATEGORY_ID}</code>: this will be replaced with
   * the category ID associated with the current request.</li>
   * <li><code>{@link #CATEGORY_NAME}</code>: this will be replaced with
   * the user-friendly name of that category, if one is known.</li>
   * </ul>
   */
  protected String replaceVariables (ADCPipelineArgs pArgs, String pTemplate) {
    if (isLoggingDebug()) {
      logDebug ("Replacing variables in name: " + pTemplate);
    }

    String pageName = pTemplate;
    String categoryId = pArgs.getADCRequestData ().getCategory ();

    // The ID is replaced before the name, and both read the same category ID from the request
    // data.
    if (pageName.indexOf (CATEGORY_ID_VAR) > -1) {
      if (categoryId == null) {
        if (isLoggingDebug()) {
          logDebug ("Could not find category ID.");
        }
        // With no category ID the token is removed, so "Category {CATEGORY_ID}" becomes "Category
        // ".
        pageName = StringUtils.replace(pageName, CATEGORY_ID_VAR, "");
      }
      else {
        if (isLoggingDebug()) {
          logDebug ("Setting CATEGORY_ID to " + categoryId);
        }
        pageName = StringUtils.replace(pageName, CATEGORY_ID_VAR, categoryId);
      }
    }

    if (pageName.indexOf (CATEGORY_NAME_VAR) > -1) {
      if (categoryId == null) {
        if (isLoggingDebug()) {
          logDebug ("Could not find category ID.");
        }
        // Removal takes the token together with the space after it, so "{CATEGORY_NAME} Page"
        // becomes "Page".
        pageName = StringUtils.replace(pageName, CATEGORY_NAME_VAR + " ", "");
      }
      else {
        // The name comes only from the virtual category map compiled at start.
        String categoryName = findCategoryName (pArgs, categoryId);
        if (isLoggingDebug()) {
          logDebug ("Setting CATEGORY_NAME to " + categoryName);
        }
        if (categoryName != null) {
          pageName = StringUtils.replace(pageName, CATEGORY_NAME_VAR, categoryName);
        }
        else {
          // An ID with no known name is handled like a missing ID: the token and its trailing
          // space are removed.
          pageName = StringUtils.replace(pageName, CATEGORY_NAME_VAR + " ", "");
        }
      }
    }
    
    return pageName;
  }

  /**
   * Find the virtual category name given the category ID.
   */
  protected String findCategoryName (ADCPipelineArgs pArgs, String pCategoryId)
  {
    Map virtualCategoryMap = getVirtualCategoryMap ();
    // Returns null when the ID is null, the map was never compiled, or the ID has no entry.
    return (pCategoryId == null || virtualCategoryMap == null) ? null : (String) virtualCategoryMap.get (pCategoryId);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

}  // end of PageNameProcessor class

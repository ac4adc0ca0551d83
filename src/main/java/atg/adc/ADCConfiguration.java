package atg.adc;

import atg.core.util.OrderedHashtable;
import atg.nucleus.GenericService;
import atg.service.cache.Cache;

/**
 * <p/>Houses the basic ADC data necessary to identify pages, products and
 * categories.
 */
public class ADCConfiguration extends GenericService
{
  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  private static final String DEFAULT_PAGE_NAME = "DefaultPage";
  /**
   * An empty string rather than null, so getDefaultCategory returns a non-null value until null is
   * set explicitly.
   */
  private static final String DEFAULT_CATEGORY = "";


  //-------------------------------------
  /** Change to true to turn on development mode. */
  private boolean mDevMode;

  
  //-------------------------------------
  /**
   * @beandoc
   *          Change to true to turn on development mode for this component.
   */                   
  public void setDevMode(boolean pDevMode)
  {
    mDevMode = pDevMode;
  }
  
  //-------------------------------------
  public boolean isDevMode()
  {
    return mDevMode;
  }

  
  //-------------------------------------
  /** Toggles simulation mode. */
  private boolean mSimulationMode;

  
  //-------------------------------------
  /**
   * @beandoc
   *          To enable simulation mode, set the value to true.
   */                   
  public void setSimulationMode(boolean pSimulationMode)
  {
    mSimulationMode = pSimulationMode;
  }
  
  //-------------------------------------
  public boolean isSimulationMode()
  {
    return mSimulationMode;
  }
  
  
  //-------------------------------------
  /**
   * The page categories.
   */                   
  public void setPageCategories(OrderedHashtable pPageCategories)
  {
    // The table is kept by reference, so changes made through the getter's result change this
    // configuration.
    mPageCategories = pPageCategories;
  }
  
  //-------------------------------------
  public OrderedHashtable getPageCategories()
  {
    return mPageCategories;
  }
  /**
   * Null until configured; no default table is created.
   */
  private OrderedHashtable mPageCategories;
  
  
  //-------------------------------------
  /**
   * <p/>Name of the page to use if no name can be determined.
   * Defaults to "DefaultPage".
   */                   
  public void setDefaultPageName(String pDefaultPageName)
  {
    mDefaultPageName = pDefaultPageName;
  }
  
  //-------------------------------------
  public String getDefaultPageName()
  {
    return mDefaultPageName;
  }
  /**
   * Starts at DEFAULT_PAGE_NAME. Setting null stores null; the default is not restored.
   */
  private String mDefaultPageName = DEFAULT_PAGE_NAME;

  
  //-------------------------------------
  /**
   * The page names.
   */                   
  public void setPageNames(OrderedHashtable pPageNames)
  {
    mPageNames = pPageNames;
  }
  
  //-------------------------------------
  public OrderedHashtable getPageNames()
  {
    return mPageNames;
  }
  
  /**
   * Null until configured, like mPageCategories.
   */
  private OrderedHashtable mPageNames;

  

  //-------------------------------------
  /**
   * <p/>The default product category. Defaults to "" (empty string).
   */                   
  public void setDefaultCategory(String pDefaultCategory)
  {
    mDefaultCategory = pDefaultCategory;
  }
  
  //-------------------------------------
  public String getDefaultCategory()
  {
    return mDefaultCategory;
  }
  private String mDefaultCategory = DEFAULT_CATEGORY;


  //-------------------------------------
  /**
   * <p/>Cache for category pages.
   */                   
  public void setCategoryPagesCache(Cache pCategoryPagesCache)
  {
    mCategoryPagesCache = pCategoryPagesCache;
  }
  
  //-------------------------------------
  public Cache getCategoryPagesCache()
  {
    return mCategoryPagesCache;
  }
  /**
   * No cache is created here; this and the other cache properties stay null until configured.
   */
  private Cache mCategoryPagesCache;

  
  //-------------------------------------
  /**
   * The category pages.
   */                   
  public void setCategoryPages(String[] pCategoryPages)
  {
    mCategoryPages = pCategoryPages;
  }
  
  //-------------------------------------
  public String[] getCategoryPages()
  {
    return mCategoryPages;
  }
  /**
   * Starts as an empty array rather than null, so a loop over it needs no null check unless null
   * is set explicitly.
   */
  private String[] mCategoryPages = new String[0];

  
  //-------------------------------------
  /**
   * <p/>Cache for page names.
   */                   
  public void setPageNameCache(Cache pPageNameCache)
  {
    mPageNameCache = pPageNameCache;
  }
  
  //-------------------------------------
  public Cache getPageNameCache()
  {
    return mPageNameCache;
  }
  private Cache mPageNameCache;

  
  //-------------------------------------
  /**
   * <p/>Cache for page categories.
   */                   
  public void setPageCategoryCache(Cache pPageCategoryCache)
  {
    mPageCategoryCache = pPageCategoryCache;
  }
  
  //-------------------------------------
  public Cache getPageCategoryCache()
  {
    return mPageCategoryCache;
  }
  private Cache mPageCategoryCache;
  
  
  //-------------------------------------
  /**
   * <p/>The query arguments holding the category id.
   */                   
  public void setCategoryIdQueryArgs(String[] pQueryArgs)
  {
    mCategoryIdQueryArgs = pQueryArgs;
  }
  
  //-------------------------------------
  public String[] getCategoryIdQueryArgs()
  {
    return mCategoryIdQueryArgs;
  }
  /**
   * Null until configured, unlike mCategoryPages, which starts empty.
   */
  private String[] mCategoryIdQueryArgs;


  //-------------------------------------
  /**
   * <p/>The query arguments holding the product id.
   */                   
  public void setProductIdQueryArgs(String[] pQueryArgs)
  {
    mProductIdQueryArgs = pQueryArgs;
  }
  
  //-------------------------------------
  public String[] getProductIdQueryArgs()
  {
    return mProductIdQueryArgs;
  }
  /**
   * Null until configured; callers must handle a missing array.
   */
  private String[] mProductIdQueryArgs;

  
  //-------------------------------------
  /**
   * <p/>
   *   Whether the product category id of a previous request is kept when
   *   none is set in the current request.
   * </p>
   */ 
  public void setUsePreviousRequestCategoryId(boolean pUsePreviousRequestCategoryId)
  {
    mUsePreviousRequestCategoryId = pUsePreviousRequestCategoryId;
  }

  
  //-------------------------------------
  public boolean isUsePreviousRequestCategoryId()
  {
    return mUsePreviousRequestCategoryId;
  }
  
  /**
   * Defaults to false, so the category id of a previous request is not kept unless this is turned
   * on.
   */
  private boolean mUsePreviousRequestCategoryId;
  
  //-------------------------------------
  /**
   * <p/> Whether tagging is enabled for Web Apps. Defaults to false.
   */ 
  public void setTagWebApps(boolean pEnabled)
  {
    mTagWebApps = pEnabled;
  }
  
  //-------------------------------------
  public boolean isTagWebApps()
  {
    return mTagWebApps;
  }
  private boolean mTagWebApps = false;

} // ADCConfiguration.java

package atg.adc;

import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * <p/>
 * Receives messages and stores them in the current ADCRequestData.  When
 * ADCPrintWriter finds a closing </head> or </body> tag, ADCEventMonitor
 * collects the output of the matching data reporters.
 **/
public class ADCEventMonitor extends GenericService
  implements MessageSink
{
  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCEventMonitor.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------------------------

  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";
  /**
   * Loaded once at class initialisation with the licensed default locale. A missing bundle makes
   * loading this class fail.
   */
  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Both maps are rebuilt each time the matching reporter array is set. They serve the lookups by
   * client name and stay null until the setter is called.
   */
  protected Map mHeadDataReporterMap;
  protected Map mBodyDataReporterMap;

  //-------------------------------------
  private String mRequestDataPath;

  
  //-------------------------------------
  /**
   * @beandoc The Nucleus path of the ADCRequestData component of the
   *          current request.
   */                   
  public void setRequestDataPath(String pRequestDataPath)
  {
    mRequestDataPath = pRequestDataPath;
  }
  
  //-------------------------------------
  /**
   * @return the path to the ADCRequestData service.
   */
  public String getRequestDataPath()
  {
    return mRequestDataPath;
  }

  private ADCDataReporter[] mHeadDataReporters;
  
  //-------------------------------------
  /**
   * The data reporters whose output is written before the closing </head> tag.
   */                   
  public void setHeadDataReporters(ADCDataReporter[] pHeadDataReporters)
  {
    mHeadDataReporters = pHeadDataReporters;
    // The map is built from the array as it is now. Elements replaced in the array later are not
    // reflected in the map. A null array gives an empty map.
    mHeadDataReporterMap = generateDataReporterMap (pHeadDataReporters);
  }
  
  //-------------------------------------
  public ADCDataReporter[] getHeadDataReporters()
  {
    return mHeadDataReporters;
  }

  private ADCDataReporter[] mBodyDataReporters;
  
  //-------------------------------------
  /**
   * The data reporters whose output is written before the closing </body> tag.
   */                   
  public void setBodyDataReporters(ADCDataReporter[] pBodyDataReporters)
  {
    mBodyDataReporters = pBodyDataReporters;
    mBodyDataReporterMap = generateDataReporterMap (pBodyDataReporters);
  }
  
  //-------------------------------------
  public ADCDataReporter[] getBodyDataReporters()
  {
    return mBodyDataReporters;
  }

  
  //---------------------------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------------------------

  //-------------------------------------
  public void doStartService()
    throws ServiceException
  {
    // getCurrentRequestData resolves the request component by this path, so start-up is refused
    // without it.
    if (getRequestDataPath() == null)
      throw new ServiceException(ResourceUtils.getMsgResource("NullRequestDataPath", MY_RESOURCE_NAME, sResourceBundle));
  }

  
  //-------------------------------------
  /**
   * MessageSink implementation.
   */
  public void receiveMessage(String pPortName, Message pMessage)
    throws JMSException
  {
    // With no request bound to the current thread, the message is dropped and only logged at debug
    // level.
    ADCRequestData currentRequestData = getCurrentRequestData();
    if (currentRequestData != null)
    {
      if (isLoggingDebug ())
        logDebug ("Adding message " + pMessage + " to ADCRequestData");
      currentRequestData.addEvent(pMessage);
    }
    else
      if (isLoggingDebug ())
        logDebug ("ADCRequestData is null, message not stored");
  }

  
  //-------------------------------------
  /**
   * <p/>Build the data. For each data reporter in the list, fetch the tag data for the request
   * and aggregate it to the string.
   * Return the aggregated tag data.
   */
  public String processADCData(ADCDataReporter[] pDataReporters)
  {
    // logging
    if (isLoggingDebug()) 
      logDebug("Beginning to process the ADCData");
            
    // Format the data.
    ADCRequestData currentRequestData = getCurrentRequestData ();

    // Any exception from any reporter, including a null array element, discards everything already
    // gathered, and an empty string is returned.
    try
    {
      StringBuffer aggregatedData = new StringBuffer();

      // A null array yields an empty string. This is what an unknown client name leads to, since
      // findDataReporter returns null then.
      if (pDataReporters != null) {
        for (int i = 0, n = pDataReporters.length; i < n; i++)
        {
          ADCDataReporter reporter = pDataReporters[i];
          
          // currentRequestData is null outside a request, and reporters receive that null as is.
          String data = reporter.processADCData(currentRequestData);
          // A null result is appended as the text "null".
          aggregatedData.append(data);
        }
      }
      return aggregatedData.toString();
    }
    catch (Exception e)
    {
      if (isLoggingError ())
        logError (e);
      
      if (isLoggingDebug()) 
        logDebug("There was a problem. Returning \"\"");
      return "";
    }
        
  }

  
  //-------------------------------------
  /**
   * <p/>Collects the output of all body data reporters for the request.
   *
   * @return The string containing the tag for all activity monitored during the request.
   **/                 
  public String processBodyData()
  {
    if (isLoggingDebug()) 
      logDebug("processBodyData for all clients");
    return processADCData(getBodyDataReporters());
  }

  //-------------------------------------
  /**
   * <p/>Collects the output of the body data reporter of the given client,
   * or of all body data reporters if the name is null.
   *
   * @return The string containing the tag for all activity monitored during the request.
   **/                 
  public String processBodyData(String pClientName)
  {
    // A null name means all reporters, not none.
    if (pClientName == null)
      return processBodyData();
      
    if (isLoggingDebug()) 
      logDebug("processBodyData for client " + pClientName);
    // An unknown name is logged as an error by findDataReporter and gives empty output.
    return processADCData(findDataReporter (mBodyDataReporterMap, pClientName));
  }

  //-------------------------------------
  /**
   * <p/>Collects the output of all head data reporters for the request.
   *
   * @return The string containing the tag for all activity monitored during the request.
   **/                 
  public String processHeadData()
  {
    if (isLoggingDebug()) 
      logDebug("processHeadData for all clients");
    return processADCData(getHeadDataReporters());
  }

  //-------------------------------------
  /**
   * <p/>Collects the output of the head data reporter of the given client,
   * or of all head data reporters if the name is null.
   *
   * @return The string containing the tag for all activity monitored during the request.
   **/                 
  public String processHeadData(String pClientName)
  {
    if (pClientName == null)
      return processHeadData();
      
    if (isLoggingDebug()) 
      logDebug("processHeadData for client " + pClientName);
    return processADCData(findDataReporter (mHeadDataReporterMap, pClientName));
  }

  //-------------------------------------
  /**
   * <p/>
   *  Returns the current ADCRequestData as indicated by getRequestDataPath(),
   *  or null if there is none.
   */
  public ADCRequestData getCurrentRequestData ()
  {
    DynamoHttpServletRequest currentRequest = ServletUtil.getCurrentRequest ();
    // Outside a request this returns null rather than throwing.
    if (null == currentRequest)
      return null;
    
    // A component of another type at this path throws ClassCastException.
    return (ADCRequestData)currentRequest.resolveName (getRequestDataPath ());
  }
    
  //-------------------------------------
  /**
   * <p/>
   *  Searches the map of ADCDataReporters for a given reporter matching pClientName.
   *
   *  @param pDataReporters  A map of ADCDataReporters.
   *  @param pClientName The name of the ADCDataReporter being searched for.
   *  @return An array containing the data reporter matching the name, otherwise null.
   */                   
  protected ADCDataReporter[] findDataReporter (Map pDataReporters, String pClientName)
  {
    ADCDataReporter[] result = null;
    // A null map, which means the setter was never called, returns null without logging.
    if (pDataReporters != null)
    {
      ADCDataReporter found = (ADCDataReporter)pDataReporters.get (pClientName);
      if (found != null)
        result = new ADCDataReporter[] {found};
      else
        if (isLoggingError ())
        {
          Object[] lArgs = new Object[1];
          lArgs[0] = pClientName;
          logError (ResourceUtils.getMsgResource("UnknownClientName", MY_RESOURCE_NAME, sResourceBundle, lArgs));
        }
    }

    return result;
  }

  
  //-------------------------------------
  /**
   * <p/>
   * Creates a Map of ADCDataReporters keyed by client name.
   */                   
  protected Map generateDataReporterMap (ADCDataReporter[] pDataReporters)
  {
    Map result = new HashMap ();

    if (pDataReporters != null)
    {
      for (int i = 0, n = pDataReporters.length; i < n; i++)
      {
        ADCDataReporter reporter = pDataReporters[i];
        String clientName = reporter.getADCClientName ();
        
        // With a duplicate client name the later reporter replaces the earlier one in the map.
        // Both stay in the array and both run for the all-clients calls. A null element throws
        // NullPointerException above, so the setter fails.
        result.put (clientName, reporter);
      }
    }
    return result;
  }

} // ADCEventMonitor.java

package atg.adc;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * <p/>Houses the page-based information regarding product, category and page name,
 * and the events (JMS messages) received during the request.
 */
public class ADCRequestData extends GenericService
{
  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCRequestData.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * <p/>
   * Storage for events (JMS messages) from this request.
   *
   * Key type: String (= JMSType)
   * Value: List of Message
   */
  private Map mEvents = new HashMap();

  
  //-------------------------------------
  /**
   * Sets the category.
   */                   
  public void setCategory(String pCategory)
  {
    mCategory = pCategory;
  }
  
  //-------------------------------------
  public String getCategory()
  {
    return mCategory;
  }
  private String mCategory;

  
  //-------------------------------------
  /**
   * Sets the client-specific request data.
   */                   
  public void setClientRequestData(ServiceMap pClientRequestData)
  {
    mClientRequestData = pClientRequestData;
  }
  
  //-------------------------------------
  public ServiceMap getClientRequestData()
  {
    return mClientRequestData;
  }
  /**
   * The map is stored by reference as given.
   */
  private ServiceMap mClientRequestData;

  
  //-------------------------------------
  /**
   * Sets the extra tags.
   */                   
  public void setExtraTags(String pExtraTags)
  {
    mExtraTags = pExtraTags;
  }
  
  //-------------------------------------
  public String getExtraTags()
  {
    return mExtraTags;
  }
  private String mExtraTags;

  
  /**
   * Defaults to false, so a page is tagged unless this is set.
   */
  private boolean mNoTagForCurrentPage = false;

  //-------------------------------------
  /**
   * @beandoc Usage:
   *          Set to true to suppress the tag for the current page.
   */                   
  public void setNoTagForCurrentPage(boolean pNoTagForCurrentPage)
  {
    mNoTagForCurrentPage = pNoTagForCurrentPage;
  }
  
  //-------------------------------------
  public boolean isNoTagForCurrentPage()
  {
    return mNoTagForCurrentPage;
  }

   
  //-------------------------------------
   /**
    * <p/>The ADC page name of the current request.
    */                   
   private String mPageName;
   public void setPageName(String pPageName)
   {
     mPageName = pPageName;
   }
   public String getPageName()
   {
     return mPageName;
   }
   
   //-------------------------------------
   private String mProductCategory;
   
   /**
    * <p/>The category of the current product.
    */ 
   public void setProductCategory(String pProductCategory)
   {
     mProductCategory = pProductCategory;
   }
   
   //-------------------------------------
   public String getProductCategory()
   {
     return mProductCategory;
   }
   
   //-------------------------------------
   private Profile mProfile;
   
   /**
    * The profile of the current user.
    */  
   public void setProfile(Profile pProfile)
   {
     mProfile = pProfile;
   }
   
   //-------------------------------------
   public Profile getProfile()
   {
     return mProfile;
   }
   
   
   //-------------------------------------
   private DynamoHttpServletRequest mRequest;
   
   /**
    * The DynamoHttpServletRequest associated with this request data.
    * If not set, the current request is used.
    */  
   public void setRequest(DynamoHttpServletRequest pRequest)
   {
     mRequest = pRequest;
   }
   
   //-------------------------------------
   public DynamoHttpServletRequest getRequest()
   {
     if (mRequest == null) {
       // Filled lazily from the current request. With no current request it stays null, and the
       // lookup is repeated on the next call.
       setRequest (ServletUtil.getCurrentRequest());
     }
     return mRequest;
   }
   
   //-------------------------------------
   private ADCSessionData mSessionData;

   /**
    * The ADC Session Data associated with this request data.
    */  
   public void setSessionData(ADCSessionData pSessionData)
   {
     mSessionData = pSessionData;
   }
   
   //-------------------------------------
   public ADCSessionData getSessionData()
   {
     return mSessionData;
   }
   

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * <p/>Add a message (Event) to the request data, grouped by its JMS type.
   * @param pEvent The message to be added.
   */
  public void addEvent(Message pEvent) {
    try {
      // A message without a JMS type gives a null key. HashMap accepts that, so such messages are
      // grouped together under null.
      String key = pEvent.getJMSType();
      // A null message throws NullPointerException above. Only JMSException is caught below.
      if (isLoggingDebug())
        logDebug("Saw event: " + key);
      List events = (List)mEvents.get(key);
      if (events == null) {
        events = new ArrayList();
        mEvents.put(key, events);
      }
      events.add(pEvent);
    } catch (JMSException jmsE) {
      if (isLoggingError())
        logError(jmsE);
    }
  }

  //-------------------------------------
  /**
   * <p/>Gets all JMSType messages saved during this request
   *
   * @param pJMSType The type of message.
   * @return List of Messages. Null value returned if this type of message did not occur this request.
   */
  public List getEvents(String pJMSType) {
    // Returns the stored list itself, so a caller that changes it changes the recorded events.
    // Returns null when no message of this type arrived.
    return (List)mEvents.get(pJMSType);
  }

  //-------------------------------------
  /**
   * <p/>Gets all events, regardless of type.
   * @return A collection of the lists of JMS Messages from this request.
   */
  public Collection getAllEvents() {
    // A live view of the stored lists, not a copy; each element is a List of Message.
    return mEvents.values();
  }

  //-------------------------------------
  /**
   * <p/>
   * Indicates if any messages were received of the given type.
   *
   * @param pJMSType The type of message.
   * @return true if such messages have previously been received.
   */
  public boolean hasEvent(String pJMSType) {
    // Once a type has been seen this stays true, since nothing removes entries.
    return mEvents.containsKey(pJMSType);
  }

} // ADCRequestData.java

package atg.adc.servlet;

import atg.adc.ADCEventMonitor;
import atg.adc.ADCServletOutputStream;
import atg.core.util.PagePattern;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * 
 * <p>
 * This is the ADC data insert servlet.
 * <p>
 * It determines if the current servlet 
 * request is configured to be transformed or not. If yes, 
 * it wraps the response output stream in an ADCServletOutputStream 
 * before passing the request on down the pipeline.
 * 
 */
public class ADCDataInsertServlet extends InsertableServletImpl {

  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/servlet/ADCDataInsertServlet.java#2 $$Change: 651448 $";

  /**
   * Operation group name under which the timing of service() is recorded.
   */
  private static final String PERFORM_MONITOR_NAME =
      "ADCDataInsertServlet";

  
  //----------------------------------------
  // Property: ADCEventMonitor
  //----------------------------------------
  private ADCEventMonitor mADCEventMonitor;

  /**
   * Sets property ADCEventMonitor
   */
  public void setADCEventMonitor (ADCEventMonitor pADCEventMonitor) {
    mADCEventMonitor = pADCEventMonitor;
  }

  /**
   * Returns property ADCEventMonitor
   */
  public ADCEventMonitor getADCEventMonitor () {
    return mADCEventMonitor;
  }
  
  //----------------------------------------
  // Property: TagWebApps
  //----------------------------------------
  private boolean mTagWebApps = false;

  /**
   * Sets property TagWebApps
   *   
   * @param pTagWebApps
   */
  public void setTagWebApps (boolean pTagWebApps) {
    mTagWebApps = pTagWebApps;
  }

  /**
   * Returns property TagWebApps
   */
  public boolean isTagWebApps () {
    return mTagWebApps;
  }

  
  
  //----------------------------------------
  // Property: Enabled
  //----------------------------------------

  private boolean mEnabled = true;

  /**
   * Set the property Enabled
   * 
   * @beaninfo
   *   description: Is this module enabled
   * 
   * @param pEnabled a <code>boolean</code> value
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * @return the Enabled property
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  //----------------------------------------
  // Property: MimeTypes
  //----------------------------------------

  private String[] mMimeTypes;

  /**
   * Set the property MimeTypes
   * 
   * @beaninfo
   *   description: a list of configured mime types.
   * 
   * @param pMimeTypes a <code>String[]</code> value
   */
  public void setMimeTypes(String[] pMimeTypes) {
    mMimeTypes = pMimeTypes;
  }

  /**
   * @return the MimeTypes property
   */
  public String[] getMimeTypes() {
    return mMimeTypes;
  }

  //----------------------------------------
  // Property: TaggablePages
  //----------------------------------------

  private String[] mTaggablePages;

  /**
   * Set the property TaggablePages. Each entry is compiled as a
   * <code>PagePattern</code> and matched against the request URI.
   * 
   * @beaninfo
   *   description: a list of configured taggable pages.
   * 
   * @param pTaggablePages a <code>String[]</code> value
   */
  public void setTaggablePages(String[] pTaggablePages) {
    mTaggablePages = pTaggablePages;
  }

  /**
   * @return the TaggablePages property
   */
  public String[] getTaggablePages() {
    return mTaggablePages;
  }

  //-------------------------------------
  // method: service()
  //-------------------------------------
  /**
   * This is the actual service method that will be invoked and used to test if
   * the current request should be handled by this module or not.
   * 
   * @param pRequest the http request.
   * @param pResponse the servlet response object.
   * @exception IOException if an error occurred reading or writing the 
   * response.
   * @exception ServletException if an error occurred during the servicing of 
   * the page.
   */ 
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {

    String perfName = "service";
    PerformanceMonitor.startOperation(PERFORM_MONITOR_NAME, perfName);
    boolean perfCancelled = false;
    
    try {
      
      // Concatenation turns a null path info into the text "null", so such a request never counts
      // as ending in a slash.
      String pageName = pRequest.getServletPath()+pRequest.getPathInfo();
      // A trailing slash marks a directory request, which qualifies for wrapping even when its
      // mime type is not configured.
      boolean endsWithSlash = pageName.endsWith("/");
      
      // Only transform when enabled and the page has a configured mime type
      // or is a directory request.
      if (isEnabled() && 
          (isConfiguredMimeType(pRequest.getMimeType()) || endsWithSlash)) {

        // The page has a configured mime type, so we can continue on and make
        // sure the page is taggable. First, check that if we're supposed to be
        // ignoring this webapp.
        boolean tagPage = true;
        // On a Dynamo J2EE server, requests that belong to a web application are left untagged
        // unless TagWebApps is true; on other servers this check never applies.
        if (ServletUtil.isDynamoJ2EEServer() && !isTagWebApps () &&
            pRequest.getWebApplication() != null) { 
          tagPage = false;
        }

        // Check if the page is taggable.
        if (tagPage && isPageTaggable(pRequest)) {
          // Wrapping must happen before passRequest so that everything written further down the
          // pipeline goes through the ADCServletOutputStream, which is handed the current stream.
          pResponse.setOutputStream (new ADCServletOutputStream
              (pResponse.getOutputStream(), getADCEventMonitor()));
        }
      }
      
      // Always called, wrapped or not, so this servlet never ends the pipeline itself.
      passRequest(pRequest, pResponse);

    } finally {
      try {
        // Runs in finally so the startOperation above is always paired with an end, even when
        // passRequest throws.
        if (! perfCancelled) {
          PerformanceMonitor.endOperation(PERFORM_MONITOR_NAME, perfName);
          perfCancelled = true;
        }
      } catch (PerfStackMismatchException psme) {
        
      }
    }
  }
  
  /**
   * This will check if the mime type of the page being requested is a 
   * configured one or not.
   * 
   * @param pRequestedMimeType the mime type of the page requested.
   * @return if the mime type of the page is one of the configured ones or not.
   */
  protected boolean isConfiguredMimeType(String pRequestedMimeType) {

    String[] mimeTypes = getMimeTypes();
    // A null configuration or a null request mime type gives false, leaving a trailing slash as
    // the only way to get the response wrapped.
    if (mimeTypes != null && pRequestedMimeType != null) {
      for (int i=0; i<mimeTypes.length; i++) {
        // Exact, case-sensitive comparison; every configured entry must be non-null or this throws
        // NullPointerException.
        if (mimeTypes[i].equals(pRequestedMimeType)) {
          if (isLoggingDebug()) {
            logDebug("The requested mime type of the file is: " +
                       pRequestedMimeType + " and it is present " + 
                       "in the configured mimeTypes");
          }       
          return true;
        }
      }
    }
    
    if (isLoggingDebug()){
      logDebug("The requested mime type of the file is: " + 
          pRequestedMimeType + " and it is  NOT present " +
          "in the configured mimeTypes");
    }
    return false;
  } 
  
  /**
   * This will check if the current request url matches one of the configured 
   * taggable page patterns.
   * 
   * @param pRequest the current request object.
   * @return <code>true</code> if the page is taggable, <code>false</code> if it
   * isn't.
   */
  protected boolean isPageTaggable (DynamoHttpServletRequest pRequest) {
    
    // Only null means every page is taggable; an empty array matches no page at all.
    String[] taggablePages = getTaggablePages();
    
    // If no pages are specified in the component, then assume that 
    // everything is taggable.
    if (taggablePages == null) {
      return true;
    }
    
    // Get the current request URL.
    String url = pRequest.getRequestURI();

    // We have the URL.
    if (url != null) {

      // Cycle through our taggable pages to see if the current page matches.
      for (int i=0; i<taggablePages.length; i++) {
        PagePattern p;
        // Matched against the full request URI, which, unlike pageName, includes the context path.
        // Each pattern is compiled anew on every request, and the first match wins.
        p = PagePattern.compile (taggablePages[i]);
        if (p.matches (url)) {
          if (isLoggingDebug()) {
            logDebug("The URL of the request is: " + url + " and the path " +
              taggablePages[i]+ " is present " + "in the configured " +
                "taggablePages");
          }
          return true;
        }
      }
    }
    if (isLoggingDebug()){
      logDebug("The URL of the request is: " + url +
          " and it is  NOT present " + "in the configured taggablePages");
    }
    // Reached when nothing matched or when the request URI is null.
    return false;
  }
  
}

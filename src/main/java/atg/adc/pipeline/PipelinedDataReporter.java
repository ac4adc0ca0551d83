package atg.adc.pipeline;

import atg.adc.ADCDataReporter;
import atg.adc.ADCException;
import atg.adc.ADCRequestData;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;
import atg.service.pipeline.PipelineManager;
import atg.service.pipeline.PipelineResult;
import atg.service.pipeline.RunProcessException;

import java.util.ResourceBundle;

/**
 * 
 * This class is an implementation of <code>ADCDataReporter</code>
 * which will defer ADC data processing to a <code>PipelineManager</code>.
 * See the <code>{@link ADCDataReporter}</code> interface for a description
 * of how this class must behave.
 *
 */

public class PipelinedDataReporter extends GenericService implements ADCDataReporter {
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/PipelinedDataReporter.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** ResourceBundle information. */
  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";

  /** Resources for this class. */
  protected static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Property:  ADCClientName
  //-------------------------------------

  private String mADCClientName;

  /**
   * Set this property to the ADC client name
   * to which the request data will be sent.
   */
  public void setADCClientName (String pADCClientName) {
    mADCClientName = pADCClientName;
  }

  /**
   * @see #setADCClientName */
  public String getADCClientName () {
    return mADCClientName;
  }

  //-------------------------------------
  // Property:  PipelineManager
  //-------------------------------------

  private PipelineManager mPipelineManager;
  
  /**
   * This is the pipeline manager that runs the chain processes.
   */
  public void setPipelineManager (PipelineManager pPipelineManager) {
    mPipelineManager = pPipelineManager;
  }

  /** @see #setPipelineManager */
  public PipelineManager getPipelineManager () {
    return mPipelineManager;
  }

  //-------------------------------------
  // Property:  ProcessADCDataChainName
  //-------------------------------------

  /**
   * The <code>ADCRequestData</code> is passed to
   * the <code>ProcessADCData</code> chain for processing
   * into resultant data to be sent to ADC client instance.
   * @see #getProcessADCDataChainName
   */
  private String mProcessADCDataChainName;

  /**
   * Set the ProcessADCData chain name.
   * @see #getProcessADCDataChainName
   */
  public void setProcessADCDataChainName (String pName) {
    mProcessADCDataChainName = pName;
  }

  /**
   * Return the ProcessADCData chain name.
   * @see #setProcessADCDataChainName
   */
  public String getProcessADCDataChainName () {
    return mProcessADCDataChainName;
  }

  //-------------------------------------
  // Property:  PipelineArgsClass
  //-------------------------------------

  /**
   * This is the class that will be created for the pipeline
   * processing of the ADC data.
   * @see #getPipelineArgsClass
   */
  private String mPipelineArgsClass = DEFAULT_PIPELINE_ARGS_CLASS;

  /**
   * Sets the pipeline arguments class.
   * @param pClassName Class name.
   * @see #getPipelineArgsClass
   */
  public void setPipelineArgsClass (String pClassName) {
    mPipelineArgsClass = pClassName;
  }

  /**
   * Return the pipeline arguments class.  This class must extend
   * <code>ADCPipelineArgs</code>.
   * The default is <code>atg.adc.pipeline.ADCPipelineArgs</code>.
   */
  public String getPipelineArgsClass () {
    return mPipelineArgsClass;
  }

  //---------------------------------------------------------------------------

  /** Default constant for PipelineArgsClass property. */
  private static final String DEFAULT_PIPELINE_ARGS_CLASS = "atg.adc.pipeline.ADCPipelineArgs";

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  Interface Methods
  //

  //-------------------------------------
  // Method:  processADCData
  // Returns: The ADC data string, or null if the chain returned no result.
  //-------------------------------------

  /**
   * This implementation of <code>processADCData</code> creates
   * the pipeline processor arguments and runs the pipeline manager
   * with the chain name given by
   * <code>{@link #getProcessADCDataChainName processADCDataChainName}</code>.
   * @param pRequestData Request data.
   * @exception ADCException If an exception is raised.
   */
  public String processADCData (ADCRequestData pRequestData)
    throws ADCException
  {
    // Arguments are built before the chain runs. A creation failure throws ADCException and no
    // processor runs.
    ADCPipelineArgs args = createPipelineArgs (pRequestData);
    PipelineManager pm = getPipelineManager ();
    PipelineResult result = null;

    try {
      if (isLoggingDebug()) {
        logDebug ("Executing the " + getProcessADCDataChainName() + " chain");
      }
      // Every processor in the chain shares this args object, and the result string is read from
      // it afterwards.
      result = pm.runProcess (getProcessADCDataChainName(), args);

      // A null result returns null without reading any data from the args.
      if (result == null) {
        return null;
      }

      if (result.hasErrors()) {
        // Chain errors are reported with the whole result, so callers can see every processor
        // error.
        throw new ADCPipelineException (result);
      }
    }
    catch (RunProcessException e) {
      // Failures in running the chain reach callers only as ADCException.
      throw new ADCException (e);
    }

    // Reached only when the chain finished without errors.
    return args.getADCDataString ();
  }

  //-------------------------------------
  // Method:  createPipelineArgs
  // Parameters:  ADCRequestData for the request.
  // Returns:  A new pipeline arguments object.
  // Throws:  ADCException if an exception is raised.
  //-------------------------------------

  /**
   * Create pipeline arguments object and set some properties:
   * <br/>
   * <ul>
   *   <li><code>{@link ADCPipelineArgs#setADCDataReporter ADCDataReporter}</code>
   *       is set to this processor.</li>
   *   <li><code>{@link ADCPipelineArgs#setADCClientName ADCClientName}</code>
   *       is set to this as configured in the property
   *       <code>{@link #getADCClientName ADCClientName}</code>.</li>
   *   <li><code>{@link ADCPipelineArgs#setADCRequestData ADCRequestData}</code>
   *       is set to the request data.</li>
   *   <li><code>{@link ADCPipelineArgs#setADCSessionData ADCSessionData}</code>
   *       is set to the session data of the request data, if any.</li>
   * </ul>
   * Subclasses should override this method to create a new instance of
   * <code>{@link ADCPipelineArgs}</code> if a subclass of that class
   * is more suitable for the processing done in this component.  For example,
   * a new method on the <code>ADCPipelineArgs</code> subclass could be
   * called from some other component within the pipeline chain.
   * @param pRequestData May be null.  The request data for the ADC request.
   * @exception ADCException If an exception is raised.
   */

  public ADCPipelineArgs createPipelineArgs (ADCRequestData pRequestData)
    throws ADCException
  {
    Object args;
    // The configured class must be loadable by Class.forName and have an accessible no-argument
    // constructor, or newInstance fails.
    String className = getPipelineArgsClass();
    if (isLoggingDebug()) {
      logDebug ("Creating new pipeline arguments of type " + className);
    }

    try {
      // The three reflection failures below are each wrapped unchanged in ADCException.
      args = Class.forName(className).newInstance();
    }
    catch (java.lang.InstantiationException e) {
      throw new ADCException (e);
    }
    catch (java.lang.IllegalAccessException e) {
      throw new ADCException (e);
    }
    catch (java.lang.ClassNotFoundException e) {
      throw new ADCException (e);
    }

    // The class name is configurable, so its type is checked before any ADC setter is called.
    if (args instanceof ADCPipelineArgs) {
      ADCPipelineArgs adcArgs = (ADCPipelineArgs) args;
      adcArgs.setADCDataReporter (this);
      adcArgs.setADCRequestData (pRequestData);

      // Request data may be null; session data is then left unset, and processors that read it
      // must allow for that.
      if (pRequestData != null) {
        adcArgs.setADCSessionData (pRequestData.getSessionData());
      }
      // The client name is read on every call, so a changed property applies to the next request.
      adcArgs.setADCClientName (getADCClientName());
      return adcArgs;
    } 
    else {
      // The class name is passed as the only argument of the resource message.
      Object[] messageArgs = new Object[1];
      messageArgs[0] = className;
      throw new ADCException (ResourceUtils.getMsgResource
                              ("NotADCPipelineArgs",
                               MY_RESOURCE_NAME,
                               sResourceBundle,
                               messageArgs));
    }
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

}  // end of PipelinedDataReporter class

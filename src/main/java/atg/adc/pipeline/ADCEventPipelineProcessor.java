package atg.adc.pipeline;

import atg.adc.ADCException;
import atg.adc.ADCRequestData;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * This is an abstract superclass for all concrete EventPipelineProcessors
 * implementation.
 */

public abstract class ADCEventPipelineProcessor extends ADCPipelineProcessor {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/ADCEventPipelineProcessor.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";

  /**
   * Loaded once, when the class loads, for the licensed default locale. It supplies the
   * NotObjectMessage error text.
   */
  protected static ResourceBundle sResourceBundle = ResourceBundle
      .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  private String[] mJMSTypes;

  /**
   * Set the JMSTypes
   * 
   * @beaninfo description: The list of jms message types for which this
   *           processor should be called.
   */
  public void setJMSTypes(String[] pJMSTypes) {
    mJMSTypes = pJMSTypes;
  }

  public String[] getJMSTypes() {
    return mJMSTypes;
  }

  /**
   * Add any ADC Data to the given ADCPipelineArgs instance.
   * 
   * This method controls the ADC Data update process. It, in turn, calls
   * processEvent() on the subclass.
   * 
   **/
  public int updateADCData(ADCPipelineArgs pArgs) {
    // MADE_CHANGE if any event of any configured type reported it, else NO_CHANGE. A null type
    // list, or types with no events, give NO_CHANGE.
    int change = NO_CHANGE;
    String[] jmsTypes = getJMSTypes();
    if (jmsTypes != null) {
      for (int i = 0; i < jmsTypes.length; i++) {
        String jmsType = jmsTypes[i];
        if (isLoggingDebug()) {
          logDebug("Getting events of type " + jmsType);
        }
        ADCRequestData data = pArgs.getADCRequestData();
        List events = data.getEvents(jmsType);
        if (events != null && events.size() > 0) {
          // Empty or null lists are skipped, so processEvents only sees non-empty lists.
          int returnValue = processEvents(pArgs, events);
          if (returnValue == MADE_CHANGE) {
            change = MADE_CHANGE;
          }
        }
        else {
          if (isLoggingDebug()) {
            logDebug("No events found");
          }
        }
      }
    }
    else {
      if (isLoggingDebug()) {
        logDebug("No configured jms types.");
      }
    }

    return change;
  }

  /**
   * handles the processing of given list of message events.
   * 
   * @param pArgs
   *          - information about the ADC data gathering pipeline
   * @param pEvents
   *          - the list of message events
   * @return MADE_CHANGE or NO_CHANGE
   **/
  public int processEvents(ADCPipelineArgs pArgs, List pEvents) {
    // Every event is processed with no early exit. The result is sticky: one MADE_CHANGE among
    // three events returns MADE_CHANGE.
    int change = NO_CHANGE;
    Iterator eventerator = pEvents.iterator();
    while (eventerator.hasNext()) {
      // Every list element must be a javax.jms.Message or this cast throws ClassCastException.
      Message msg = (Message) eventerator.next();
      int returnValue = processEvent(pArgs, msg);
      if (returnValue == MADE_CHANGE) {
        change = MADE_CHANGE;
      }
    }

    return change;
  }

  /**
   * Process a specific message event from the pipeline.
   * 
   * @param pArgs
   *          - information about the ADC data gathering pipeline
   * @param pMessage
   *          - the event being processed
   * @return MADE_CHANGE or NO_CHANGE
   **/
  public abstract int processEvent(ADCPipelineArgs pArgs, Message pMessage);

  /**
   * Gives the payload of an ObjectMessage. Any other message type raises ADCException whose
   * localized text includes the message.
   */
  protected Object getObjectFromMessage(Message pMessage) throws ADCException,
                                        JMSException {
    if (pMessage instanceof ObjectMessage)
      return ((ObjectMessage) pMessage).getObject();
    else {
      Object[] args = new Object[1];
      args[0] = pMessage;
      throw new ADCException(ResourceUtils.getMsgResource("NotObjectMessage",
          MY_RESOURCE_NAME, sResourceBundle, args));
    }
  }
}

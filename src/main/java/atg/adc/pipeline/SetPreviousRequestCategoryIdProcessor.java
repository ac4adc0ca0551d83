/*
 * Records the current request's product category as the session's previous-request category ID,
 * reading from the request data and writing to the session data held by the same pipeline
 * arguments.
 */
package atg.adc.pipeline;

import atg.adc.ADCRequestData;
import atg.adc.ADCSessionData;

//-------------------------------------------------------------------------
/**
 *
 * This processor sets the value of
 * <code>{@link atg.adc.ADCRequestData#setProductCategory productCategory}</code>
 * in the
 * <code>{@link atg.adc.ADCSessionData#setPreviousRequestCategoryId previousRequestCategoryId}</code>
 * session property.
 *
 *
 */

public class SetPreviousRequestCategoryIdProcessor
  extends ADCPipelineProcessor
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/SetPreviousRequestCategoryIdProcessor.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  ADC Methods
  //

  public int updateADCData (ADCPipelineArgs pArgs)
  {
    ADCRequestData requestData = pArgs.getADCRequestData ();
    ADCSessionData sessionData = pArgs.getADCSessionData ();
    // This reads the product category, not the category that SetCategoryProcessor fills in, and a
    // null value is passed on unchanged.
    String categoryId = requestData.getProductCategory ();
    sessionData.setPreviousRequestCategoryId (categoryId);
    // Only session state changes here; the ADC data itself is untouched, so NO_CHANGE is returned.
    return NO_CHANGE;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

}  // end of SetPreviousRequestCategoryIdProcessor class

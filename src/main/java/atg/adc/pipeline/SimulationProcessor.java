package atg.adc.pipeline;

import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * <p>
 * This processor transforms the ADC data representation to an HTML comment.
 * This is useful when large amounts of testing is needed and ADC data should
 * be excluded from the response.
 *
 * 
 */

public class SimulationProcessor
  extends ADCPipelineProcessor
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/SimulationProcessor.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------

  /** Name for performance monitor feature records */
  private static final String PERFORM_MONITOR_NAME = "SimulationProcessor";
  
  /** Begin and end of HTML comment tags */
  private static final String HTML_COMMENT_BEGIN = "<!--";
  private static final String HTML_COMMENT_END = "-->";
  
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  Properties
  //

  //-------------------------------------
  // Property:  SimulationMode
  //-------------------------------------

  /**
   * <p>If this is true, then the ADC data is output in an HTML comment.
   * A new comment begin string is inserted after every HTML comment
   * end string (<code>--&gt;</code>) within the data.
   * The default is false.
   **/
  private boolean mSimulationMode;

  /**
   * Turn on simulation mode.
   **/
  public void setSimulationMode (boolean pSimulationMode) {
    mSimulationMode = pSimulationMode;
  }

  /**
   * @see #setSimulationMode
   **/
  public boolean isSimulationMode () {
    return mSimulationMode;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  //  Method Group:  ADC Methods
  //

  //-------------------------------------
  // Method:  updateADCData
  // Returns: MADE_CHANGE in simulation mode, NO_CHANGE otherwise
  //-------------------------------------

  /**
   * Wrap the ADC data in an HTML comment.  An HTML comment begin
   * string is inserted after each comment end string found in the
   * data, so that the whole data stays commented out.
   **/
  public int updateADCData (ADCPipelineArgs pArgs) {
    String perfName = "updateADCData";
    // Each start is paired with the endOperation in the finally block, so the early return also
    // ends the operation.
    PerformanceMonitor.startOperation (PERFORM_MONITOR_NAME, perfName);
    boolean perfCancelled = false;
    int status = NO_CHANGE;

    try {
      if (!isSimulationMode() ) {
        // With simulation off, the data is left untouched and NO_CHANGE is returned.
        return status;
      }

      // The buffer is edited in place, so later processors see the commented form.
      StringBuffer data = pArgs.getCurrentADCData ().getData ();
      int commentEndLength = HTML_COMMENT_END.length();
      // The opening tag goes in before the scan starts; it contains no "-->", so the scan cannot
      // match it.
      data.insert (0, HTML_COMMENT_BEGIN);
      String dataString = data.toString();
      int index = dataString.indexOf (HTML_COMMENT_END);

      while (index != -1) {
        // Reopens the comment after every embedded end tag. For example, "a-->b" becomes
        // "<!--a--><!--b-->" once the final "-->" is appended.
        data.insert (index + commentEndLength, HTML_COMMENT_BEGIN);
        dataString = data.toString();
        // The search resumes after the end tag just handled, and the inserted "<!--" cannot form
        // "-->", so the loop always ends.
        index = dataString.indexOf (HTML_COMMENT_END, index+commentEndLength);
      }

      data.append (HTML_COMMENT_END);
      // MADE_CHANGE is returned only when the data was wrapped.
      status = MADE_CHANGE;
    } finally {
      try {
        // The flag makes sure endOperation runs only once for this start.
        if (!perfCancelled) {
          PerformanceMonitor.endOperation (PERFORM_MONITOR_NAME, perfName);
          perfCancelled = true;
        }
      } catch (PerfStackMismatchException e) {
        // A stack mismatch is only logged, so the computed status is still returned.
        if (isLoggingWarning()) {
          logWarning (e);
        }
      }
    }

    return status;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

}  // end of SimulationProcessor class

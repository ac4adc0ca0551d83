package atg.adc.pipeline;

import atg.adc.ADCData;
import atg.adc.ADCRequestData;
import atg.adc.ADCSessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a subclass of HashMap that represents the parameter object for the
 * ADC data gathering pipeline.
 * 
 */

public class ADCPipelineArgs extends HashMap {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/ADCPipelineArgs.java#2 $$Change: 651448 $";

  //-------------------------------------
  // instance variables
  //-------------------------------------
  private String mADCClientName;
  private ADCRequestData mADCRequestData;
  private PipelinedDataReporter mADCDataReporter;
  private ADCData mADCData;

  /**
   * Constructor
   * 
   * This constructor takes initial args to build the backing HashMap. See the
   * javadoc for java.util.HashMap.HashMap(int, float) for details on arguments.
   * 
   * @param pRequestData
   *          initial value of ADCRequestData
   * @param pDataReporter
   *          initial value of ADCDataReporter
   * @param pInitialCapacity
   *          the initial capacity.
   * @param pLoadFactor
   *          the load factor.
   */
  public ADCPipelineArgs(ADCRequestData pRequestData,
                         PipelinedDataReporter pDataReporter, int pInitialCapacity,
                         float pLoadFactor) {
    // Capacity and load factor go straight to HashMap, which rejects a negative capacity or a
    // non-positive load factor.
    super(pInitialCapacity, pLoadFactor);
    this.setADCRequestData(pRequestData);
    this.setADCDataReporter(pDataReporter);
    // Every constructor ends by starting a segment, so getCurrentADCData is non-null after
    // construction. The segment list also holds at least one entry.
    this.startNewADCData();
  }

  public ADCPipelineArgs(ADCRequestData pRequestData,
                         PipelinedDataReporter pDataReporter, int pInitialCapacity) {
    super(pInitialCapacity);
    this.setADCRequestData(pRequestData);
    this.setADCDataReporter(pDataReporter);
    this.startNewADCData();
  }

  /**
   * Constructor
   * 
   * This constructor uses the default HashMap() constructor to build the backing
   * HashMap
   * 
   * @param pRequestData
   *          initial value of ADCRequestData
   * @param pDataReporter
   *          initial value of ADCDataReporter
   */
  public ADCPipelineArgs(ADCRequestData pRequestData,
                         PipelinedDataReporter pDataReporter) {
    this.setADCRequestData(pRequestData);
    this.setADCDataReporter(pDataReporter);
    this.startNewADCData();
  }

  /**
   * Constructor
   * 
   * This constructor passes the given Map to the backing HashMap constructor as
   * the initial set of values.
   * 
   * @param pRequestData
   *          initial value of ADCRequestData
   * @param pDataReporter
   *          initial value of ADCDataReporter
   * @param pMap
   *          initial values
   */
  public ADCPipelineArgs(ADCRequestData pRequestData,
                         PipelinedDataReporter pDataReporter, Map pMap) {
    super(pMap);
    this.setADCRequestData(pRequestData);
    this.setADCDataReporter(pDataReporter);
    this.startNewADCData();
  }

  /**
   * Constructor
   * 
   * This constructor doesn't take any args. It builds the object with the
   * default HashMap() constructor, no request data, no data reporter, no
   * ADCClientName and a fresh ADCData instance.
   * 
   */
  public ADCPipelineArgs() {
    // Request data, reporter and client name stay null here. Set them before running processors
    // that read them.
    super();
    this.startNewADCData();
  }

  /**
   * ADC Client Name property
   */
  public void setADCClientName(String pADCClientName) {
    mADCClientName = pADCClientName;
  }

  public String getADCClientName() {
    return mADCClientName;
  }

  /**
   * ADC Client Data property
   */
  public void setADCRequestData(ADCRequestData pADCRequestData) {
    mADCRequestData = pADCRequestData;
  }

  public ADCRequestData getADCRequestData() {
    return mADCRequestData;
  }

  /**
   * ADC Data Reporter property
   * 
   * This is a generic facility for cordinating the flow of ADC data through the
   * pipeline.
   */
  public void setADCDataReporter(PipelinedDataReporter pADCDataReporter) {
    mADCDataReporter = pADCDataReporter;
  }

  public PipelinedDataReporter getADCDataReporter() {
    return mADCDataReporter;
  }

  /**
   * ADC Data property
   * 
   * This property is not settable.
   * 
   * Initially, a fresh ADCData instance. Other segments of the data flow are
   * created with startNewADCData().
   **/
  private List mAllData = new ArrayList();

  /**
   * The most recently started segment; processors append to this one.
   */
  public ADCData getCurrentADCData() {
    return mADCData;
  }

  /**
   * Session Data property
   */
  private ADCSessionData mADCSessionData;

  public void setADCSessionData(ADCSessionData pADCSessionData) {
    mADCSessionData = pADCSessionData;
  }

  public ADCSessionData getADCSessionData() {
    return mADCSessionData;
  }

  /**
   * Starts a new ADC data source. This method creates a new ADCData source, makes
   * it the current ADCData source, and adds it to the collection of ADC data
   * sources.
   * 
   * @return the newly started ADC data source.
   **/
  public ADCData startNewADCData() {
    // mAllData is a field initializer, which Java runs after super() and before the constructor
    // body, so the list exists when constructors call this. Earlier segments stay in the list and
    // still appear in getADCDataString.
    ADCData data = createNewADCData();
    mAllData.add(data);
    mADCData = data;
    return data;
  }

  /**
   * Returns a String with all the ADC Data of this class.
   * 
   * @return toString with all ADC data from this class.
   **/
  public String getADCDataString() {
    // Segments are concatenated in start order with no separator; segments "a" and "b" give "ab".
    Iterator daterator = mAllData.iterator();
    StringBuffer dataString = new StringBuffer();
    while (daterator.hasNext()) {
      ADCData data = (ADCData) daterator.next();
      dataString.append(data.toString());
    }

    return dataString.toString();
  }

  /**
   * Override hook for a custom ADCData type. It runs from the constructors, before any subclass
   * fields are initialized.
   */
  protected ADCData createNewADCData() {
    return new ADCData();
  }
}

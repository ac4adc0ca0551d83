/*
 * Runs the ADC pipeline processors one at a time on args that args() builds from a URI and query.
 * The category() and pageName() helpers configure a processor, start it, run updateADCData once
 * and return the field it set. The other tests cover SimulationProcessor's comment wrapping,
 * CheckForNoInsertProcessor ending a chain, the enabled switch, and the check on event messages.
 * mCategoryPagesCache and mPageName are fields so that a test can change them before calling a
 * helper; JUnit makes a new instance for each test, so these changes do not carry over to other
 * tests.
 */
package atg.adc.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.adc.ADCClientRequestData;
import atg.adc.ADCException;
import atg.adc.ADCTestSupport;
import atg.core.util.OrderedHashtable;
import atg.service.cache.Cache;
import atg.service.pipeline.PipelineManager;
import atg.service.pipeline.PipelineProcessor;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;

/**
 * The rules of the processors.
 */
public class ProcessorsTest
{
  private static ADCPipelineArgs args(String pUri, String pQuery)
  {
    ADCPipelineArgs args = new ADCPipelineArgs(
      ADCTestSupport.bind(ADCTestSupport.request(pUri, pQuery)), null);
    // The client name is set so that the processors look up the same client entry that
    // testNoInsertForClientEndsChain reads with ADCTestSupport.CLIENT_NAME.
    args.setADCClientName(ADCTestSupport.CLIENT_NAME);
    return args;
  }

  private static AppendStringProcessor append(String pValue)
  {
    AppendStringProcessor processor = new AppendStringProcessor();
    processor.setValue(pValue);
    return processor;
  }

  //-------------------------------------
  private Cache mCategoryPagesCache = new Cache();

  private String category(String pUri, String pQuery, String pPreset)
    throws Exception
  {
    SetCategoryProcessor processor = new SetCategoryProcessor();
    processor.setCategoryPages(new String[] {"/catalog/*"});
    processor.setCategoryIdQueryArgs(new String[] {"catId", "categoryId"});
    processor.setCategoryPagesCache(mCategoryPagesCache);
    OrderedHashtable pageCategories = new OrderedHashtable();
    pageCategories.put("/about/*", "about");
    processor.setPageCategories(pageCategories);
    processor.setPageCategoryCache(new Cache());
    processor.setDefaultCategory("site");
    // Started only after every setter has run, and before updateADCData.
    processor.doStartService();
    ADCPipelineArgs args = args(pUri, pQuery);
    args.getADCRequestData().setCategory(pPreset);
    processor.updateADCData(args);
    return args.getADCRequestData().getCategory();
  }

  @Test
  public void testCategoryOrder()
    throws Exception
  {
    // A preset category is kept, even on a catalog page whose query names categoryId=c1.
    assertEquals("preset", category("/catalog/a.jsp", "categoryId=c1", "preset"));
    // catId is present but empty, so the processor moves on to categoryId and returns c1.
    assertEquals("c1", category("/catalog/a.jsp", "catId=&categoryId=c1", null));
    // /about/us.jsp is not a category page, so its query is ignored and the page category "about"
    // applies.
    assertEquals("about", category("/about/us.jsp", "categoryId=c1", null));
    // No pattern matches /index.jsp, so the default "site" applies.
    assertEquals("site", category("/index.jsp", "categoryId=c1", null));
  }

  @Test
  public void testCategoryPagesCacheDecides()
    throws Exception
  {
    mCategoryPagesCache.put("/index.jsp", Boolean.TRUE);
    assertEquals("c1", category("/index.jsp", "categoryId=c1", null));
  }

  //-------------------------------------
  private PageNameProcessor mPageName = new PageNameProcessor();

  private String pageName(String pUri, String pCategory, String pPreset)
    throws Exception
  {
    OrderedHashtable pageNames = new OrderedHashtable();
    pageNames.put("/catalog/*", "Catalog {CATEGORY_NAME} {CATEGORY_ID}");
    mPageName.setPageNames(pageNames);
    // Each call gets a new page name cache, so a name stored by an earlier call cannot hide a
    // setting changed in between. Settings made on mPageName itself persist between calls.
    mPageName.setPageNameCache(new Cache());
    mPageName.doStartService();
    ADCPipelineArgs args = args(pUri, null);
    args.getADCRequestData().setCategory(pCategory);
    args.getADCRequestData().setPageName(pPreset);
    mPageName.updateADCData(args);
    return args.getADCRequestData().getPageName();
  }

  @Test
  public void testPageName()
    throws Exception
  {
    // The entries come in groups of three: an id, its name, and an empty third value. c1 is named
    // "Shoes" and c2 is named "Hats".
    mPageName.setVirtualCategories(new String[] {"c1", "Shoes", "", "c2", "Hats", ""});
    // A preset page name is returned exactly as given; its {CATEGORY_ID} is not filled in.
    assertEquals("Preset {CATEGORY_ID}", pageName("/catalog/a.jsp", "c1", "Preset {CATEGORY_ID}"));
    assertEquals("Catalog Hats c2", pageName("/catalog/a.jsp", "c2", null));
    // c9 is not in the list, so it has no name; the expected "Catalog c9" shows the empty name
    // leaves no doubled space. A null category in the next line gives "Catalog ".
    assertEquals("Catalog c9", pageName("/catalog/a.jsp", "c9", null));
    assertEquals("Catalog ", pageName("/catalog/a.jsp", null, null));
    // /other/a.jsp matches no pattern, so the result is the URI without its leading slash, until
    // useDefaultPageName switches it to "DefaultPage".
    assertEquals("other/a.jsp", pageName("/other/a.jsp", "c1", null));
    mPageName.setUseDefaultPageName(true);
    assertEquals("DefaultPage", pageName("/other/a.jsp", "c1", null));
  }

  @Test
  public void testVirtualCategoriesNotInThrees()
    throws Exception
  {
    // Two entries do not make a group of three. The processor logs a warning about this and does
    // not name c1, so only the id is filled in.
    mPageName.setVirtualCategories(new String[] {"c1", "Shoes"});
    String[] name = new String[1];
    // The lambda writes through a one-element array because it can only capture effectively final
    // locals.
    String log = ADCTestSupport.log(() -> name[0] = pageName("/catalog/a.jsp", "c1", null));
    assertEquals("Catalog c1", name[0]);
    assertTrue(log, log.contains("groups of three"));
  }

  //-------------------------------------
  @Test
  public void testSimulationReopensCommentAfterEmbeddedEnd()
  {
    SimulationProcessor processor = new SimulationProcessor();
    processor.setSimulationMode(true);
    ADCPipelineArgs args = args("/index.jsp", null);
    // The data contains its own "-->". In simulation mode the comment is closed at that point and
    // reopened, which gives two comments.
    args.getCurrentADCData().getData().append("a-->b");
    processor.updateADCData(args);
    assertEquals("<!--a--><!--b-->", args.getADCDataString());
  }

  @Test
  public void testNoInsertForClientEndsChain()
    throws Exception
  {
    PipelineManager manager = new PipelineManager();
    // The first run appends "x". The second marks the client with no tag for the current page;
    // CheckForNoInsertProcessor then ends the chain, which the manager does on a return code of 0,
    // so "x" is never appended.
    manager.setChain("chain", new PipelineProcessor[] {new CheckForNoInsertProcessor(), append("x")});
    ADCPipelineArgs args = args("/index.jsp", null);
    manager.runProcess("chain", args);
    assertEquals("x", args.getADCDataString());
    args = args("/index.jsp", null);
    ((ADCClientRequestData) args.getADCRequestData().getClientRequestData()
      .get(ADCTestSupport.CLIENT_NAME)).setNoTagForCurrentPage(true);
    manager.runProcess("chain", args);
    assertEquals("", args.getADCDataString());
  }

  @Test
  public void testDisabledProcessorMakesNoChange()
    throws Exception
  {
    AppendStringProcessor processor = append("x");
    processor.setEnabled(false);
    ADCPipelineArgs args = args("/index.jsp", null);
    // A disabled processor returns NO_CHANGE without touching the data; the PipelineResult can be
    // null here.
    assertEquals(ADCPipelineProcessor.NO_CHANGE, processor.runProcess(args, null));
    assertEquals("", args.getADCDataString());
  }

  @Test
  public void testEventThatIsNotObjectMessage()
    throws Exception
  {
    // processEvent is implemented only so the abstract class can be instantiated; the test targets
    // getObjectFromMessage, which gets a text message.
    ADCEventPipelineProcessor processor = new ADCEventPipelineProcessor() {
      public int processEvent(ADCPipelineArgs pArgs, Message pMessage)
      {
        return NO_CHANGE;
      }
    };
    try {
      processor.getObjectFromMessage(new ActiveMQTextMessage());
      fail();
    }
    catch (ADCException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith(" is not an ObjectMessage."));
    }
  }
}

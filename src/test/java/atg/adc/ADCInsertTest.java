/*
 * Checks that ADCServletOutputStream and ADCPrintWriter insert head data before </head> and body
 * data before </body> as HTML passes through them, with the same result for bytes and for chars.
 * The reporters answer "[H]" and "[B]", so each expected string shows where insertion happened.
 * The cases cover tags split across writes, char-by-char writes, case and spaces inside tags,
 * near-miss tags, repeated tags, and a monitor with no body reporters.
 */
package atg.adc;

import static org.junit.Assert.assertEquals;

import atg.servlet.ServletUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of ADCServletOutputStream and ADCPrintWriter, each case checked on both.
 */
public class ADCInsertTest
{
  private ADCEventMonitor mMonitor;

  @Before
  public void setUp()
  {
    ServletUtil.setCurrentRequest(null);
    mMonitor = new ADCEventMonitor();
    mMonitor.setHeadDataReporters(new ADCDataReporter[] {new ADCTestSupport.Reporter("a", "[H]")});
    mMonitor.setBodyDataReporters(new ADCDataReporter[] {new ADCTestSupport.Reporter("a", "[B]")});
  }

  /**
   * Writes the chunks as arrays through both, or char by char with pSingle, and checks the
   * output of each.
   */
  private void assertInserted(String pExpected, boolean pSingle, String... pChunks)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ADCServletOutputStream stream = new ADCServletOutputStream(new ServletOutputStream() {
      public void write(int pByte)
      {
        bytes.write(pByte);
      }
    }, mMonitor);
    StringWriter chars = new StringWriter();
    ADCPrintWriter writer = new ADCPrintWriter(new PrintWriter(chars), mMonitor);
    for (String chunk : pChunks) {
      if (pSingle) {
        for (char c : chunk.toCharArray()) {
          stream.write(c);
          writer.write(c);
        }
      }
      else {
        stream.write(chunk.getBytes());
        writer.print(chunk);
      }
    }
    // The writer is flushed before its output is read; the stream's bytes are read as they stand.
    writer.flush();
    assertEquals("stream", pExpected, bytes.toString());
    assertEquals("writer", pExpected, chars.toString());
  }

  //-------------------------------------
  @Test
  public void testTagsSplitAcrossWrites()
    throws IOException
  {
    // Tags broken across chunks, as in "</he" + "ad>" and "<" + "/bo" + "dy>", are still found;
    // the second case puts head and body data right next to each other.
    assertInserted("<html><head>x[H]</head><body>y[B]</body></html>", false,
                   "<html><head>x</he", "ad><body>y<", "/bo", "dy></html>");
    assertInserted("x[H]</head>[B]</body>z", false, "x", "</head></body>z");
  }

  @Test
  public void testPrintlnKeepsOrder()
  {
    StringWriter chars = new StringWriter();
    ADCPrintWriter writer = new ADCPrintWriter(new PrintWriter(chars), mMonitor);
    writer.println("a <");
    writer.print("</body>");
    writer.flush();
    // The line separator from println must stay ahead of the "<" held over into the next print,
    // and the body data still lands before </body>.
    assertEquals("a <" + System.lineSeparator() + "[B]</body>", chars.toString());
  }

  @Test
  public void testSingleCharWrites()
    throws IOException
  {
    assertInserted("<head><b>[H]</head><body>[B]</body>", true, "<head><b></head><body></body>");
  }

  @Test
  public void testUpperCaseAndSpaces()
    throws IOException
  {
    // Tag matching ignores case and allows spaces, as in "< / HEAD >" and "</BODY >".
    assertInserted("<HEAD>[H]< / HEAD ><Body>[B]</BODY ></html>", false, "<HEAD>< / HEAD ><Body></BODY ></html>");
  }

  @Test
  public void testNoBodyReportersStopsAfterHead()
    throws IOException
  {
    mMonitor.setBodyDataReporters(null);
    // With no body reporters only head data is inserted, and </body> passes through as written,
    // even when split across writes.
    assertInserted("[H]</head><body></body>", false, "</head><body></body>");
    assertInserted("<head><title>t</title>[H]</head>\n<body>hi</body>", false,
                   "<head><title>t</title>", "</head>", "\n<body>hi</body>");
    assertInserted("a[H]</head> </body>", false, "a</head> <", "/body>");
  }

  @Test
  public void testNearMissIsWrittenUnchanged()
    throws IOException
  {
    // Partial names such as </bod> and </hea> are written unchanged; only the full </body> gets
    // data.
    assertInserted("<p></bod></hea></p>[B]</body>", false, "<p></bod></hea></p></body>");
  }

  @Test
  public void testPassesThroughAfterBody()
    throws IOException
  {
    // After the first </body> all text passes through unchanged: neither the second </body> nor
    // the late </head> gets data.
    assertInserted("[B]</body></body></head>", false, "</body></body></head>");
  }
}

package atg.nucleus;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's component registry: global components by path, as the example
 * registers them.
 */
public class Nucleus
{
  private static final Nucleus sGlobalNucleus = new Nucleus();

  private Map mComponents = new HashMap();

  public static Nucleus getGlobalNucleus()
  {
    return sGlobalNucleus;
  }

  //-------------------------------------
  /**
   * Registers a component under its path, replacing any earlier one.
   */
  public synchronized void addComponent(String pPath, Object pComponent)
  {
    mComponents.put(pPath, pComponent);
  }

  /**
   * @return the component at the path, or null if there is none
   */
  public synchronized Object resolveName(String pPath)
  {
    return mComponents.get(pPath);
  }
}

/*
 * Demonstration action attached to CoreSystemStatistic. getConfig offers four attributes: a
 * boolean, a string and two buttons, each seeded with Boolean true and given the inherited
 * configValues. runActionImpl ignores which button was pressed and spends about eleven seconds
 * stepping lastMessage through progress texts, while runActionSync does nothing.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemActionException;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemStatistic;

import java.util.LinkedHashMap;
import java.util.Map;

public class TestSystemAction extends SystemAction {

  /**
   * RoiStatistics.getInstance does not reference this class, so the instance exists only once the
   * class is loaded some other way.
   */
  private final static TestSystemAction instance = new TestSystemAction("CoreSystem.TestAction", CoreSystemStatistic.getInstance());

  protected TestSystemAction(final String name, final SystemStatistic parent) {
    super(name, parent);
  }

  public static TestSystemAction getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "Test action";
  }

  @Override
  public String getShortDescription() {
    return "Test action";
  }

  @Override
  public Map<String, SystemConfigAttribute> getConfig() {
    // LinkedHashMap keeps insertion order, so the attributes appear as boolean, string, button 1,
    // button 2.
    Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<String, SystemConfigAttribute>();

    SystemConfigAttribute testAttr = new SystemConfigAttribute("testAttrBool", Boolean.valueOf(true), SystemConfigAttribute.ConfigDataType.BOOL, configValues);
    testAttr.setDescription("Testattribute boolean");
    configTypes.put(testAttr.getName(), testAttr);

    SystemConfigAttribute testAttr2 = new SystemConfigAttribute("testAttrString", Boolean.valueOf(true), SystemConfigAttribute.ConfigDataType.STRING, configValues);
    testAttr2.setDescription("Testattribute string");
    configTypes.put(testAttr2.getName(), testAttr2);

    SystemConfigAttribute testAttr3 = new SystemConfigAttribute("testAttrButton1", Boolean.valueOf(true), SystemConfigAttribute.ConfigDataType.BUTTON, configValues);
    testAttr3.setDescription("Button 1");
    configTypes.put(testAttr3.getName(), testAttr3);

    SystemConfigAttribute testAttr4 = new SystemConfigAttribute("testAttrButton2", Boolean.valueOf(true), SystemConfigAttribute.ConfigDataType.BUTTON, configValues);
    testAttr4.setDescription("Button 2");
    configTypes.put(testAttr4.getName(), testAttr4);
    return configTypes;
  }

  @Override
  public void runActionImpl(final String button) throws SystemActionException {
    try {
      lastMessage = "Starting testaction";
      // One second before the loop plus ten inside it makes about eleven seconds, and each
      // progress text stays in lastMessage for about a second.
      Thread.sleep(1000);

      for (int i = 0; i < 10; i++) {
        // The texts run from "Doing things 0" to "Doing things 9".
        lastMessage = "Doing things " + i;
        Thread.sleep(1000);
      }
      lastMessage = "Finished";
    }
    catch (Exception e) {
      // An InterruptedException from a sleep is also caught here and wrapped with an empty
      // message.
      throw new SystemActionException("", e);
    }
  }

  /**
   * Empty, so a synchronous run does no work and leaves lastMessage unchanged.
   */
  @Override
  public void runActionSync(final String button) {

  }

}

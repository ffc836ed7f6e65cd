/*
 * Bundles the program's settings, which for now is one GeneralConfigBean, and passes save and load
 * straight through to it.
 */
package ru.dz.roomteem.setup;

import ru.dz.roomteem.setup.beans.GeneralConfigBean;

public class Configuration {

  private GeneralConfigBean general;

  /**
   * The bean starts with whatever defaults its own constructor sets until load() is called.
   */
  public Configuration() {
    general = new GeneralConfigBean();
  }

  public GeneralConfigBean getGeneral () {
    return general;
  }

  public void save() {
    general.save();
  }

  public void load() {
    general.load();
  }

}

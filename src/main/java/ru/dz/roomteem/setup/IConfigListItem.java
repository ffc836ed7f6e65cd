package ru.dz.roomteem.setup;

public interface IConfigListItem {
  /**
   * print some nice name
   */
  public String getName();

  /**
   * Display list entry visually - calls string converter, etc
   */
  public String toString();

  /**
   * Display properties dialog for this item It should call out to property querying dialog and return
   */
  public void displayPropertiesDialog();
}

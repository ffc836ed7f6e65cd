/*
 * Generic settings tab, typed by list item, that keeps only the tab name and tooltip passed to its
 * constructor.
 */
package ru.dz.roomteem.setup.panel;

import java.util.Vector;

import ru.dz.roomteem.setup.ConfigPanel;
import ru.dz.roomteem.setup.IConfigListItem;

/**
 * One tab of setup dialog.
 */
public class ConfigPanelPropertiesList<ItemType extends IConfigListItem> extends ConfigPanel {


		private final String listObjectName;

    private final String tip;

    public ConfigPanelPropertiesList(String name, String tip, Vector<ItemType> items) {
    	listObjectName = name;
        this.tip = tip;
    }

    public String getName() {
	return listObjectName;
    }

    public String getTip() {
	return this.tip;
    }

}

/*
 * Generic settings tab for a list of IConfigListItem items; it shows a tab name and tooltip given
 * by the caller and keeps the item class.
 */
package ru.dz.roomteem.setup.panel;

import java.util.Vector;

import ru.dz.roomteem.setup.ConfigPanel;
import ru.dz.roomteem.setup.IConfigListItem;

/**
 * One tab of setup dialog.
 */
public class ConfigPanelList<ItemType extends IConfigListItem> extends ConfigPanel {

	private static final long serialVersionUID = -6070158116760077107L;

    private final String listObjectName;

    private final String tip;

    private final Class<ItemType> itemClass;
    
    /**
     * name becomes the tab title returned by getName, and tip becomes the text returned by getTip.
     */
    public ConfigPanelList(String name, String tip, Class<ItemType> itemClass,
    		Vector<ItemType> items, Vector<ItemType> libItems) {

    	listObjectName = name;
        this.tip = tip;
        this.itemClass = itemClass;
    }

    public String getName() {
	return listObjectName;
    }

    public String getTip() {
	return this.tip;
    }
}

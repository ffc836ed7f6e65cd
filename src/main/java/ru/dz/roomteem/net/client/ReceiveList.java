package ru.dz.roomteem.net.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the data items heard from other nodes, by node and item name.
 */
class ReceiveList {

	private final Map<List<String>, ReceiveListItem> items = new HashMap<List<String>, ReceiveListItem>();

	/**
	 * @return the item of this node and name, made on first use
	 */
	public synchronized ReceiveListItem getItem(String nodeName, String itemName) {
		List<String> key = Arrays.asList(nodeName, itemName);
		ReceiveListItem item = items.get(key);
		if( item == null ) {
			item = new ReceiveListItem();
			items.put(key, item);
		}
		return item;
	}

}

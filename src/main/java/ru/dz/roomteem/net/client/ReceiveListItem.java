/*
 * Flags for one received item, recording whether its description info and its data have arrived;
 * both start false.
 */
package ru.dz.roomteem.net.client;

class ReceiveListItem {

	private boolean receivedItemInfo = false;
	private boolean receivedItemData = false;

	public boolean isReceivedItemInfo() {
		return receivedItemInfo;
	}

	public void setReceivedItemInfo(boolean receivedItemInfo) {
		this.receivedItemInfo = receivedItemInfo;
	}

	public boolean isReceivedItemData() {
		return receivedItemData;
	}

	public void setReceivedItemData(boolean receivedItemData) {
		this.receivedItemData = receivedItemData;
	}
	
	

}

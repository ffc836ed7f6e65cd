/*
 * Holds one item that a remote node offered for the clipboard, read from a NetPacket's TYPE, FILE,
 * SIZE and DATA items. putToClipboard does the work on a new thread. Inline DATA text goes
 * straight to ClipboardManager. Otherwise the content is fetched over TCP from the node's address
 * through TcpFileReceiver and placed on the system clipboard as a Transferable. Success and
 * failure are both reported to the user through RoomTeemMain.
 */
package ru.dz.roomteem.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.dz.roomteem.RoomTeemMain;
import ru.dz.roomteem.net.protocol.NetNode;
import ru.dz.roomteem.net.protocol.NetPacket;
import ru.dz.roomteem.tcp.TcpFileReceiver;

public class SharedData {

	static final Logger	log	= Logger.getLogger(SharedData.class.getName());

	private final String dataType;
	private final String fileName;
	private long fileSize = 0;
	private final NetNode node;
	private final String nodeName;
	private final String stringData;
	/**
	 * Only doReceiveTCP sets this field, and it stays null until a TCP transfer finishes.
	 */
	private Transferable transferableData;
	private boolean bigReceived = false;
	
	public SharedData(NetPacket packet, NetNode node) {
		this.node = node;
		nodeName = node.getName();
		dataType = packet.getStringItem("TYPE");
		log.log(Level.SEVERE, String.format("Recv type = %s", dataType));


		fileName = packet.getStringItem("FILE");
		try {
			// If the SIZE lookup or cast throws anything at all, fileSize stays 0.
			fileSize = (long) packet.getNumericItem("SIZE");
		} catch (Throwable th) {
			fileSize = 0;
		}

		stringData = packet.getStringItem("DATA");
	}

	/**
	 * Получает файл все-таки
	 */
	private void doReceiveTCP() throws Exception {
		// Locking the shared NetNode makes transfers from the same node run one at a time, even
		// across SharedData instances. The bigReceived check lets a repeat call on this instance
		// reuse the first result.
		synchronized (node) {
			if (bigReceived)
				return;

			TcpFileReceiver recv = new TcpFileReceiver(node.getAddress(), fileSize);
			transferableData = recv.getData(fileName, node.getName());
			// The flag is set only after getData returns, so if getData throws, a later call
			// retries the transfer.
			bigReceived = true;
		}
	}
	
	public void receiveBigData() throws Exception {
		try {
			doReceiveTCP();
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error receiving big data", e);
			RoomTeemMain.showErrorMessage(Messages.getString("SharedData.UnableRecvMsg"), e.toString()); //$NON-NLS-1$
			// After reporting, this rethrows, so the clipboard thread also catches the failure and
			// reports it again with its own message.
			throw e;
		}
	}

	public void putToClipboard() throws Exception {
		(new Thread() {
			// Every throwable from the transfer or the clipboard is caught, logged and shown here,
			// so none reaches putToClipboard's caller.
			public void run() {
				try {
					doPutToClipboard();
					RoomTeemMain.showMessage(
							Messages.getString("SharedData.ClipRecvHdr"), //$NON-NLS-1$
							dataType+Messages.getString("SharedData.ClipRecvMsg2from")+nodeName+Messages.getString("SharedData.ClipRecvMsg3isHere"));
				} catch (Throwable e) {
					SharedData.log.log(Level.SEVERE, "Error receiving data", e);
					RoomTeemMain.showErrorMessage(Messages.getString("SharedData.ErrRecvMsg"), e.toString()); //$NON-NLS-1$
				}
			}
		}).start();
	}

	protected void doPutToClipboard()
			throws Exception {
		// A non-empty DATA item skips the TCP transfer entirely.
		if (stringData != null && stringData.length() > 0) {
			ClipboardManager.setClipboard(stringData);
			return;
		}

		{
			receiveBigData();
			// If the transfer yields null, nothing goes onto the clipboard, yet putToClipboard
			// still shows its success message.
			if (transferableData != null) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferableData, null);
			}

		}
	}

	public String getDataType() {
		return dataType;
	}

	public String getFileName() {
		return fileName;
	}

	public NetNode getNode() {
		return node;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getStringData() {
		return stringData;
	}

	public Transferable getTransferableData() {
		return transferableData;
	}

	public long getFileSize() {
		return fileSize;
	}
	
	
}

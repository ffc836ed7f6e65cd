/*
 * Receives packets through a NetIO subclass whose receivePacket hook passes each packet to
 * processPacket, and sends requests back out through the same io. Only BROADCAST packets are
 * handled. NODE broadcasts record the sender in nodeList. INFO and DATA broadcasts count only when
 * their source hash matches a recorded node, so a node must announce itself with a NODE packet
 * before its items are processed. DATA packets named Clipboard, Message or Chat go to
 * RoomTeemMain. Other DATA items are checked in receiveList, and an INFO request is sent when the
 * item's description has not been received. Subclasses override newNodeEvent and newItemEvent to
 * react.
 */
package ru.dz.roomteem.net.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.dz.roomteem.RoomTeemMain;
import ru.dz.roomteem.clipboard.SharedData;
import ru.dz.roomteem.net.protocol.NetException;
import ru.dz.roomteem.net.protocol.NetIO;
import ru.dz.roomteem.net.protocol.NetNode;
import ru.dz.roomteem.net.protocol.NetPacket;
import ru.dz.roomteem.net.protocol.NodeHash;
import ru.dz.roomteem.net.protocol.NodeList;
import ru.dz.roomteem.net.protocol.PacketKind;
import ru.dz.roomteem.net.protocol.PacketType;

/**
 * Receives broadcast packets, tracks known nodes and dispatches their data items.
 *
 */
public class NetClient {

	private static final Logger log = Logger.getLogger( NetClient.class.getName() );

	/**
	 * Created in the constructor and shared by packet receiving and by both request methods.
	 */
	protected NetIO io;

	protected NodeList nodeList = new NodeList();
	protected ReceiveList receiveList = new ReceiveList();



	public NetClient() throws SocketException, IOException
	{
	    // The anonymous subclass binds NetIO's receive callback to this instance, so IOException
	    // or NetException thrown by processPacket propagates back into NetIO.
	    io = new NetIO() {
	        @Override
	        protected void receivePacket(NetPacket packet) throws IOException, NetException {
	            NetClient.this.processPacket( packet );
	        }
	    };

	}




	protected void processPacket( NetPacket packet ) throws IOException, NetException
	{
		// Request packets are dropped here, and the next check drops any other non-broadcast kind,
		// so only BROADCAST packets reach the switch.
		if( PacketKind.REQUEST.equals(packet.getKind() ) )
		{
		    log.log(Level.SEVERE, "Request packet ignored");
			return;
		}

		if( !PacketKind.BROADCAST.equals(packet.getKind() ) )
		{
			log.log(Level.WARNING, "Unknown packet ignored, kind = "+packet.getKind());
			return;
		}

	    switch( packet.getType() )
	    {
	    case NODE:
	        String nodeName = packet.getStringItem( "NAME" );
            InetAddress srcAddress = packet.getSrcAddress();
            NodeHash srcNodeHash = packet.getSrcNodeHash();
	        nodeList.updateNodeInfo(srcNodeHash, srcAddress, nodeName);
	        // The event fires for every NODE broadcast, not only for nodes seen for the first
	        // time.
	        newNodeEvent(nodeName);
	        break;


	    case INFO:
	    {
	        packet.getNumericItem( "MINV" );
	        packet.getNumericItem( "MAXV" );
	        packet.getStringItem( "LABL" );
	        packet.getStringItem( "UNIT" );
	        String senderDataSourceName = packet.getStringItem( "NAME" );

	        // Lookup is by source hash, so INFO from a node not yet announced by a NODE packet is
	        // dropped without logging.
	        NetNode node = nodeList.getNode(packet.getSrcNodeHash());

	        if( node != null )
	        {
                ReceiveListItem item = receiveList.getItem( node.getName() , senderDataSourceName);

                boolean needUpdate = !item.isReceivedItemInfo();
                if( needUpdate )
                    newItemEvent(node.getName() , senderDataSourceName);
            }
	        break;
	    }



	    case DATA:
	    {
	        String senderDataSourceName = packet.getStringItem( "NAME" );

            NetNode node = nodeList.getNode(packet.getSrcNodeHash());

            if( node == null )
            {
                log.log(Level.WARNING, "Data packet from unknown node ignored, name = "+senderDataSourceName);
                break;
            }

            // Some data source names are reserved for clipboard, messages and chat
            if( senderDataSourceName.equalsIgnoreCase("Clipboard") ) {
                RoomTeemMain.receive( new SharedData( packet, node ) );
            }    else
            if( senderDataSourceName.equalsIgnoreCase("Message") )
            {
                String text = packet.getStringItem( "TEXT" );
                RoomTeemMain.receiveMessage( node.getName(), text );
            }
            else
            if( senderDataSourceName.equalsIgnoreCase("Chat") )
            {
                String text = packet.getStringItem( "TEXT" );
                RoomTeemMain.receiveChat( node.getName(), text );
            }
            else
            {
                packet.getNumericItem( "DATA" );


                if( node != null )
                {
                    ReceiveListItem item = receiveList.getItem( node.getName() , senderDataSourceName);
                    // Data for an item whose description has not been received triggers an INFO
                    // request naming the sender node and item.
                    if( !item.isReceivedItemInfo() )
                        requestItemDescription( node.getName(), senderDataSourceName );

                }

            }
	        break;
	    }


	    default:
            log.log(Level.WARNING, "Unknown packet ignored, type = "+packet.getType());
	        break;
	    }

	}

    /**
     * Builds a REQUEST packet carrying the item NAME and target NODE host; requestItemDescription
     * differs only in using type INFO instead of DATA.
     */
    public void requestDataUpdate( String hostName, String itemName ) throws NetException {
        NetPacket req = new NetPacket( PacketKind.REQUEST, PacketType.DATA );
        req.setItem( "NAME", itemName);
        req.setItem( "NODE", hostName);
        io.sendPacket( req );
    }


    public void requestItemDescription( String hostName, String itemName ) throws NetException {
        NetPacket req = new NetPacket( PacketKind.REQUEST, PacketType.INFO );
        req.setItem( "NAME", itemName);
        req.setItem( "NODE", hostName);
        io.sendPacket( req );
    }

    /**
     * Empty hooks for subclasses, called from inside processPacket.
     */
    protected void newItemEvent(String senderHostName, String senderDataSourceName){}
    protected void newNodeEvent( String nodeName ){}
}

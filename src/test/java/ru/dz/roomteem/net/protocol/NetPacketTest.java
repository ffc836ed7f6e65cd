/*
 * The tests build a DATA broadcast packet with one text and one numeric item, serialise it, then
 * corrupt or resize the bytes. fromBytes must throw NetException on each bad form. getNumericItem
 * must refuse absent and text items, and toBytes must refuse a packet past MAX_PACKET_SIZE.
 */
package ru.dz.roomteem.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class NetPacketTest {

	private static byte[] bytes() throws NetException {
		NetPacket p = new NetPacket(PacketKind.BROADCAST, PacketType.DATA);
		p.setItem("NAME", "Clipboard");
		p.setItem("SIZE", 42L);
		return p.toBytes(new NodeHash());
	}

	private static void assertRefused(byte[] b) {
		try {
			NetPacket.fromBytes(b, b.length, null);
			fail("accepted " + Arrays.toString(b));
		} catch (NetException e) {
			// refused as it should be
		}
	}

	@Test
	public void otherVersionAndMalformedBytesAreRefused() throws Exception {
		byte[] b = bytes();
		b[0] = ProtocolDefs.VERSION + 1;
		assertRefused(b);

		b = bytes();
		// The length passed is the array length, so these are three bytes short and one trailing
		// zero byte extra.
		assertRefused(Arrays.copyOf(b, b.length - 3));
		assertRefused(Arrays.copyOf(b, b.length + 1));
		// b is still the unpadded array here, since copyOf left it unchanged.
		b[2] = 99; // no such packet type
		assertRefused(b);
	}

	@Test
	public void missingOrTextNumberIsRefused() throws Exception {
		byte[] b = bytes();
		NetPacket p = NetPacket.fromBytes(b, b.length, null);
		// A delta of 0 demands exactly 42.
		assertEquals(42, p.getNumericItem("SIZE"), 0);
		for( String name : new String[] { "GenN", "NAME" } ) {
			try {
				p.getNumericItem(name);
				fail(name);
			} catch (NetException e) {
				// refused as it should be
			}
		}
	}

	@Test(expected = NetException.class)
	public void packetOverMaxSizeIsNotMade() throws Exception {
		NetPacket p = new NetPacket(PacketKind.BROADCAST, PacketType.DATA);
		// The text alone is MAX_PACKET_SIZE characters of x, so with the rest of the packet the
		// serialised form must exceed the limit.
		p.setItem("TEXT", new String(new char[ProtocolDefs.MAX_PACKET_SIZE]).replace('\0', 'x'));
		p.toBytes(new NodeHash());
	}
}

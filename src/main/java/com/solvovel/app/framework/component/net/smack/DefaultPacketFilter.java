/*
 * Accepts every packet unconditionally, so any listener registered with this filter receives all
 * traffic.
 */
package com.solvovel.app.framework.component.net.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class DefaultPacketFilter implements PacketFilter {

	/**
	 * 所有的消息都都接收
	 */
	@Override
	public boolean accept(Packet packet) {
		return true;
	}

}

/*
 * Logs each received packet in its XML form at verbose level, under a tag built from the class's
 * toString value.
 */
package com.solvovel.app.framework.component.net.smack;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class DefaultPacketListener implements PacketListener {
	private String TAG = DefaultPacketListener.class.toString();

	/**
	 * 打印接收到的消息
	 */
	@Override
	public void processPacket(Packet packet) {
		Log.v(TAG, packet.toXML());
	}

}

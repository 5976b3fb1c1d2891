package com.garrarix.parsing;

import android.util.Log;

import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.util.IntegerUtil;

import java.nio.ByteBuffer;

public class DemoPacketBuilder extends Thread{
	private volatile Boolean running = true;
	private int NUM_PACKETS = 2;
	
	protected final Parser.ParserHandler _handler;
	Packet packetArray[];
	
	public DemoPacketBuilder(Parser.ParserHandler handler) {
		_handler = handler;
		packetArray= new Packet[4];
		
		//Packet accepts the type and a payload of its size, one reading a pad in Pad order (LF, RF, RR, LR):
		//weights in hundredths of a pound, 3 bytes each; battery levels, 1 byte each.
		ByteBuffer weights = ByteBuffer.allocate(12).put(IntegerUtil.toBytes(50026)).put(IntegerUtil.toBytes(48000)).put(IntegerUtil.toBytes(49550)).put(IntegerUtil.toBytes(51000));
		byte[] batteries = new byte[]{80, 60, 15, 5};
		packetArray[0] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Weight)), weights.array());
		packetArray[1] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Battery)), batteries);
		packetArray[2] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Weight)), weights.array());
		packetArray[3] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Battery)), batteries);
		
		for (Packet packet : packetArray) {
			String str = packet.bytesToString();
			Log.i("Demo packet payload ",str);
			}
	}

	// Stops our packet builder.
	public void Stop(){
		running = false;	
	}
	
	@Override
	public void run(){

			int currentpacket = 0;
		
		try {
			//Initial sleep before we start
			Thread.sleep(500);
			while(running){
				    
				_handler.reportBack(packetArray[currentpacket]);
				currentpacket++;
				if(currentpacket >= NUM_PACKETS){
					currentpacket=0;
				}
				Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	
		}
}

package com.garrarix.parsing;

import android.util.Log;

import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.types.PacketTypes;

public class DemoPacketBuilder extends Thread{
	private Boolean running = true;
	private int NUM_PACKETS = 2;
	
	protected final Parser.ParserHandler _handler;
	Packet packetArray[];
	
	public DemoPacketBuilder(Parser.ParserHandler handler) {
		_handler = handler;
		packetArray= new Packet[4];
		
		//Packet accepts the type.
		packetArray[0] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Weight)), new byte[]{});
		packetArray[1] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Battery)), new byte[]{});
		packetArray[2] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Weight)), new byte[]{});
		packetArray[3] = Packet.CreatePacket(PacketTypes.getPacketType(PacketTypes.getPacketID(PacketTypes.Types.Battery)), new byte[]{});
		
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

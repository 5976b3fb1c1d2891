/*
 * Turns calibration and heartbeat requests into packets written to the connection, and runs a
 * ProtocolHandler thread that reads the pipe's source and reports parsed packets to the handler.
 * Each command builds a small payload, wraps it with Packet.CreatePacket under a type from
 * PacketTypes, and passes it to sendPacket. startParsing and stopParsing share the running flag
 * and the handler thread.
 */
package com.garrarix.dataparser;

import android.util.Log;

import com.garrarix.parsing.ProtocolHandler;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.parsing.types.Pad;
import com.garrarix.util.IntegerUtil;

import java.nio.channels.Pipe;
import java.util.Arrays;

import garrarix.librarybtproject.connection.Connection;

public class DataParser implements Parser {
	private final ParserHandler _handler;
	private Pipe _iPipe;
	Connection _connection;

	protected ParserHandler handler() {
		return _handler;
	}
	/**
	 * Keeps startParsing from starting a second thread on the same pipe source until stopParsing
	 * clears it.
	 */
	Boolean running = false;
	private ProtocolHandler _protocolHandler;

	public DataParser(ParserHandler handler, Pipe ipipe, Connection connection) {
		_handler = handler;
		_iPipe = ipipe;
		_connection = connection;
	}

	/**
	 * request that the embedded system aborts a running calibration
	 */
	@Override
	public void abortCalibration() {
		int packetID = PacketTypes
				.getPacketID(PacketTypes.Types.CalibrationAbortedByHost);
		// The single payload byte is the packet ID itself rather than a pad index.
		byte[] payload = { (byte) packetID };
		Packet abortCalibrationPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(packetID), payload);
		sendPacket(abortCalibrationPacket);

	}

	@Override
	public void calibrateZero(Pad pad) {

		// The pad is sent as its position in Pad.values(), e.g. the third constant sends 2.
		byte[] payload = { (byte) Arrays.asList(Pad.values()).indexOf(pad) };

		int packetId = PacketTypes.getPacketID(PacketTypes.Types.CalibrateToZero);

		Packet calibrateZeroPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(packetId), payload);

		sendPacket(calibrateZeroPacket);

	}

	@Override
	public void calibrateToWeight(Pad pad) {

		byte[] payload = { (byte) Arrays.asList(Pad.values()).indexOf(pad) };

		int packetId = PacketTypes.getPacketID(PacketTypes.Types.CalibrateToWeight);

		Packet calibrateToWeight = Packet.CreatePacket(
				PacketTypes.getPacketType(packetId), payload);

		sendPacket(calibrateToWeight);

	}

	@Override
	public void setCalibrationFilter(Pad pad, byte filter) {

		// Only the filter byte is sent; the pad argument does not reach the packet.
		byte[] payload = { filter };

		int packetId = PacketTypes.getPacketID(PacketTypes.Types.SetCalibrationFilter);

		Packet calibrationFilter = Packet.CreatePacket(
				PacketTypes.getPacketType(packetId), payload);

		sendPacket(calibrationFilter);

	}

	@Override
	public void calibrate(Pad pad, int grams) {

		Log.i("CALI", "Started calibrate method");

		// Byte 0 holds the pad index and bytes 1 to 3 the weight, so the copy fits only if
		// IntegerUtil.toBytes returns at most three bytes; more makes System.arraycopy throw
		// IndexOutOfBoundsException.
		byte[] payload = new byte[4];
		payload[0] = (byte) Arrays.asList(Pad.values()).indexOf(pad);
		byte[] intToBytes = IntegerUtil.toBytes(grams);

		System.arraycopy(intToBytes, 0, payload, 1, intToBytes.length);

		// The type is looked up from the literal ID 130, not from a PacketTypes.Types constant.
		Packet calibrationPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(130), payload);
		Log.i("CALI", "CalibrationPacket created.");

		sendPacket(calibrationPacket);

	}

	public void connection(Connection connection) {
		_connection = connection;
	}

	protected void sendPacket(Packet packet) {
		// With no connection the packet is dropped without any log or error.
		if (_connection != null) {
			Log.i("DataParser.sendPacket", packet.type.valueType.toString());

			_connection.write(packet.rawBytes());
		}

	}

	@Override
	public void startParsing() {
		if (!running) {
			Pipe.SourceChannel source = _iPipe.source();
			_protocolHandler = new ProtocolHandler(source,
					_handler);

			_protocolHandler.start();
			running = true;
		}

	}

	@Override
	public void stopParsing() {
		running = false;
		// Interrupting a read in progress closes the pipe's source; the service then opens a new pipe.
		if (null != _protocolHandler) {
			_protocolHandler.interrupt();
		}
	}

	@Override
	public void firmwareVersionRequest() {
	}

	@Override
	public void sendHeartbeat() {
		// Send a HeartBeat byte array to the connection.
		int packetID = PacketTypes.getPacketID(PacketTypes.Types.Heartbeat);
		// As in abortCalibration, the only payload byte is the packet ID.
		byte[] payload = { (byte) packetID };
		Packet heartbeatPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(packetID), payload);
		sendPacket(heartbeatPacket);

	}
}

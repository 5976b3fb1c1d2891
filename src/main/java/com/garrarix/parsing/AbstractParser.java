package com.garrarix.parsing;

import android.util.Log;

import com.garrarix.parsing.interfaces.Connection;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.parsing.types.Pad;
import com.garrarix.util.IntegerUtil;

import java.nio.channels.Pipe;
import java.util.Arrays;

/**
 * sets up an input worker and an output ProtocolHandler joined by a pipe
 * to process the incoming data
 */
public abstract class AbstractParser<I extends AbstractTarget, O extends ProtocolHandler>
		implements Parser {
	// Input worker for the parser
	private I _inputWorker;
	// Output worker for the parser
	private O _outputWorker;
	// Parser handler for the device.
	private final ParserHandler _handler;

	// Constructor
	public AbstractParser(ParserHandler handler) {
		_handler = handler;
	}

	protected ParserHandler handler() {
		return _handler;
	}

	/**
	 * request the firmware version from the embedded system
	 */
	public void getStatus() {
		int packetID = PacketTypes
				.getPacketID(PacketTypes.Types.FirmwareVersionRequest);
		byte[] payload = { (byte) packetID };
		Packet firmwareversionRequestPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(packetID), payload);
		sendPacket(firmwareversionRequestPacket);
	}

	/**
	 * request that the embedded system aborts a running calibration
	 */
	@Override
	public void abortCalibration() {
		int packetID = PacketTypes
				.getPacketID(PacketTypes.Types.CalibrationAbortedByHost);
		byte[] payload = { (byte) packetID };
		Packet abortCalibrationPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(packetID), payload);
		sendPacket(abortCalibrationPacket);

	}

	/**
	 * request that the embedded system zeros out the given pad
	 * 
	 * @param pad
	 *            one of A, B, C, D or All
	 */
	@Override
	public void calibrateZero(Pad pad) {

		byte[] payload = { (byte) Arrays.asList(Pad.values()).indexOf(pad) };

		int packetId = PacketTypes.getPacketID(PacketTypes.Types.CalibrateToZero);

		Packet calibrateZeroPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(packetId), payload);

		sendPacket(calibrateZeroPacket);

	}

	/**
	 * request that the embedded system calibrates the given pad to weight
	 * 
	 * @param pad
	 *            one of A, B, C, D or All
	 */
	@Override
	public void calibrateToWeight(Pad pad) {

		byte[] payload = { (byte) Arrays.asList(Pad.values()).indexOf(pad) };

		int packetId = PacketTypes.getPacketID(PacketTypes.Types.CalibrateToWeight);

		Packet calibrateToWeight = Packet.CreatePacket(
				PacketTypes.getPacketType(packetId), payload);

		sendPacket(calibrateToWeight);

	}

	/**
	 * send the calibration filter value to the embedded system; the pad is
	 * not part of the packet
	 * 
	 * @param pad
	 *            one of A, B, C, D or All
	 * @param diff
	 *            filter value
	 */
	@Override
	public void setCalibrationFilter(Pad pad, byte diff) {

		byte[] payload = { diff };

		int packetId = PacketTypes.getPacketID(PacketTypes.Types.SetCalibrationFilter);

		Packet calibrationFilter = Packet.CreatePacket(
				PacketTypes.getPacketType(packetId), payload);

		sendPacket(calibrationFilter);

	}

	/**
	 * make the embedded system remember a given weight for the given pad
	 * 
	 * @param pad
	 *            one of A, B, C, D
	 * @param grams
	 *            grams to remember
	 */
	@Override
	public void calibrate(Pad pad, int grams) {

		Log.i("CALI", "Started calibrate method");

		byte[] payload = new byte[4];
		payload[0] = (byte) Arrays.asList(Pad.values()).indexOf(pad);
		byte[] intToBytes = IntegerUtil.toBytes(grams);

		System.arraycopy(intToBytes, 0, payload, 1, intToBytes.length);

		Packet calibrationPacket = Packet.CreatePacket(
				PacketTypes.getPacketType(130), payload);
		Log.i("CALI", "CalibrationPacket created.");

		sendPacket(calibrationPacket);

	}

	protected void sendPacket(Packet packet) {
		connection().write(packet.rawBytes());
	}

	abstract public Connection connection();

	/**
	 * initialize the protocol handling
	 */
	public void initialize() throws Exception {
		layPipe();
	}

	/**
	 * set up the pair of source target workers to generate and process packets
	 */
	private synchronized void layPipe() throws Exception {
		Pipe sharedPipe = Pipe.open();
		_inputWorker = createInputWorker(sharedPipe.sink());
		_outputWorker = createOutputWorker(sharedPipe.source());
	}

	/**
	 * start up the embedded work threads to process data
	 */
	@Override
	public void startParsing() {
		// Start the input and output worker threads.
		_inputWorker.start();
		_outputWorker.start();
	}

	/**
	 * @return an input worker with the given stream sink to push to
	 */
	protected abstract I createInputWorker(Pipe.SinkChannel sink)
			throws Exception;

	/**
	 * @return an output worker to handle the incoming data
	 */
	protected abstract O createOutputWorker(Pipe.SourceChannel source)
			throws Exception;
}

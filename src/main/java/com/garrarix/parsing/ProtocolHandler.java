package com.garrarix.parsing;

import android.os.SystemClock;

import com.Jaldalix.GarraRix.app.SmartLog;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.packets.PacketChain;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

/**
 * responsible for reading a specific pipe's source and parsing the incoming
 * information translating it into packets and external offerings of
 * information
 */
public class ProtocolHandler extends Thread {

	private final static int CHUNK_SIZE = 32;
	protected final Parser.ParserHandler _handler;
	protected final Pipe.SourceChannel _source;
	protected final ByteBuffer _sourceBuffer;
	protected final ByteBuffer _parsingBuffer;

	/**
	 * Reads from the given pipe source and reports parsed packets
	 * 
	 * @param source
	 *            the input source for the protocol handler
	 * @param handler
	 *            the handler that receives the parsed packets
	 */
	public ProtocolHandler(Pipe.SourceChannel source, Parser.ParserHandler handler) {

		_handler = handler;

		_sourceBuffer = ByteBuffer.allocateDirect(CHUNK_SIZE);
		_parsingBuffer = ByteBuffer.allocateDirect(CHUNK_SIZE);

		// start at 0,0 always
		_sourceBuffer.clear();

		_source = source;
	}

	/**
	 * There may have been remnants of a parsing attempt that are contained
	 * in sourceBuffer. Those need to become part of the parsingBuffer.
	 */
	private void copyToParsingBuffer() {
		int totalBytesInBuffers = _sourceBuffer.position()
				+ _parsingBuffer.position();
		_sourceBuffer.flip();
		if (totalBytesInBuffers > CHUNK_SIZE) {
			// move what fits; the rest stays in sourceBuffer for the next round
			while (_parsingBuffer.hasRemaining()) {
				_parsingBuffer.put(_sourceBuffer.get());
			}
			_sourceBuffer.compact();
		} else {
			_parsingBuffer.put(_sourceBuffer);
			_sourceBuffer.clear();
		}
	}

	/**
	 * Keeps reading from the source pipe and reports every parsed packet
	 * to the handler
	 * 
	 */
	@Override
	public void run() {

		while (!this.isInterrupted() && _source.isOpen()) {

			try {
				SmartLog.i("ProtocolHandler.run",
						"waiting to read pipe");
				int amountRead = _source.read(_sourceBuffer);
				if (-1 == amountRead) {
					continue;
				}
			} catch (IOException ioe) {
				_handler.onException(ioe);
			}
			SmartLog.i("ProtocolHandler.run",
					"completed _source.read()");
			copyToParsingBuffer();

			Packet result;
			if (7 <= _parsingBuffer.position()) {
				// Switch the parsing buffer to reading.
				_parsingBuffer.flip();
				while (_parsingBuffer.hasRemaining()) {
					result = this.doWork();
					if (result != null) {
						SmartLog.fwLog("parsed packet,,"
								+ SystemClock.uptimeMillis()
								+ "\r\n");
						_handler.reportBack(result);
						
						try {
							// Short pause between reported packets.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// Keep the request to stop for the loop's check.
							interrupt();
						}
					}
				}
				// You clear after you have extracted.
				_parsingBuffer.clear();
			}
		}

	}

	/**
	 * An attempt to build a packet from the parsing buffer
	 * 
	 * Returns null if unsuccessful
	 */
	private Packet doWork() {
		// Mark so that incomplete reads can be reset when needed
		_parsingBuffer.mark();

		Packet nextPacket;

		try {

			nextPacket = PacketChain.chain.build(_parsingBuffer);

		} catch (BufferUnderflowException e) {
			// This is our incomplete data
			_parsingBuffer.reset();

			// We compact what we have into the Source Buffer, ahead of
			// the bytes still waiting there
			_sourceBuffer.flip();
			ByteBuffer waiting = ByteBuffer.allocate(_sourceBuffer.remaining()).put(_sourceBuffer);
			waiting.flip();
			_sourceBuffer.clear();
			_sourceBuffer.put(_parsingBuffer);
			_sourceBuffer.put(waiting);

			return null;
		}

		// Nothing could be parsed at this position: skip one byte so the
		// same data is not parsed again.
		if (null == nextPacket) {
			if (_parsingBuffer.hasRemaining()) {
				_parsingBuffer.reset();
				_parsingBuffer.get();
			}
		}

		// If its good, return it
		return nextPacket;

	}

}

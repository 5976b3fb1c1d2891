package com.garrarix.parsing;

import com.garrarix.parsing.interfaces.Connection;
import com.garrarix.parsing.interfaces.Target;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

public class BluetoothTarget extends AbstractTarget {

	private static final int CHUNK_SIZE = 256;

	/**
	 * @param handler
	 *            receives exceptions and interruption notices
	 * @param sink
	 *            target and appender of payloads
	 * @param connection
	 *            connection the bytes are read from
	 */
	public BluetoothTarget(TargetHandler handler, Pipe.SinkChannel sink,
			Connection connection) {
		super(sink, handler);
		_connection = connection;
	}

	protected Connection _connection;

	/**
	 * take input piped by a sink and generate output to be written to the
	 * sink's source by some other worker
	 */
	@Override
	public final ByteBuffer doWork() {

		ByteBuffer parsed_buffer = null;
		byte[] chunk;
		// array to hold all bytes transferred over pipeline

		try {

			chunk = new byte[CHUNK_SIZE];

			int len = _connection.read(chunk);
			if (len > 0) {
				parsed_buffer = ByteBuffer.wrap(chunk, 0, len);
			}
			if (len < 0) {
				ended(true);
			}
		} catch (Exception e) {
			handler().onException(e);
		}
		return parsed_buffer;
	}
}

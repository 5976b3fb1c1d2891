/*
 * Base for a worker thread that repeatedly asks its subclass for a buffer and writes it into a
 * pipe's sink for another thread to read. The loop stops on interrupt, a closed sink or input
 * marked ended; exceptions go to the handler, and onSourceInterrupted is reported on every exit.
 */
package com.garrarix.parsing;

import com.garrarix.parsing.interfaces.Target;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

/**
 * Responsible for pulling from the stream to the sink
 */
public abstract class AbstractTarget extends
		AbstractWorker<ByteBuffer> implements Target {
	// sink channels
	protected final Pipe.SinkChannel _sink;

	// Constructor
	public AbstractTarget(Pipe.SinkChannel sink, TargetHandler handler) {
		super("Source", handler);
		_sink = sink;
	}

	@Override
	public TargetHandler handler() {
		return (TargetHandler) super.handler();
	}

	protected void ended(boolean input) {
		_inputEnded = input;
	}

	protected boolean ended() {
		return _inputEnded;
	}

	protected boolean _inputEnded = false;

	@Override
	protected abstract ByteBuffer doWork();

	@Override
	public final void run() {
		try {

			while (!this.isInterrupted() && _sink.isOpen() && !ended()) {

				pushToSink(doWork());

			}

		} catch (Exception e) {
			handler().onException(e);
		} finally {
			handler().onSourceInterrupted();
		}
	}

	/**
	 * push data to pipe source
	 */
	private void pushToSink(ByteBuffer buffer) throws IOException {
		// A null result means nothing was read this round, so nothing is written.
		if (buffer != null) {
			_sink.write(buffer);
			buffer.clear();
		}
	}
}

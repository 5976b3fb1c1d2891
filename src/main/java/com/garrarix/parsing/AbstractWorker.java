package com.garrarix.parsing;

import com.garrarix.parsing.interfaces.Worker;

public abstract class AbstractWorker<T> extends Thread implements
		Worker<T> {

	private final WorkHandler<T> _handler;

	public AbstractWorker(String name, WorkHandler<T> handler) {
		super(name);
		_handler = handler;
	}

	@Override
	public WorkHandler<T> handler() {
		return _handler;
	}

	/**
	 * take input piped by a sink and generate output to be written to the
	 * sink's source by some other worker
	 */
	protected abstract T doWork();

}

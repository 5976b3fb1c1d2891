package com.garrarix.hardware.TestData;

import com.garrarix.parsing.interfaces.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

/**
 * This class will deal with the incoming / outgoing data from the sending stream.
 * When instantiated, the incoming data will be a simple InputStream. This class 
 * will need to send a Pipe to the device via the begin method, so that the raw
 * incoming data can be parsed via the device's ProtocolHandler.
 *
 */
public class TestDataConnection extends Connection {
	private AcceptThread acceptThread;
	private InputStream _filestream;
	private Pipe sharedReadingPipe;
	
	public Pipe GetPipe() {
		return sharedReadingPipe;
	}
	
	public TestDataConnection(InputStream filestream)
	{
		_filestream = filestream;
	}
	
	public void begin(Pipe iPipe) {
		sharedReadingPipe = iPipe;
		acceptThread = new AcceptThread();
		acceptThread.start();
	}

	private class AcceptThread extends Thread {

		public AcceptThread() {
		}

		@Override
		public void run() {
			try {
				int Endofstream = 0;
				byte[] buffer = new byte[1024];
				boolean done = false;
				Pipe.SinkChannel isink = sharedReadingPipe.sink();
				_filestream.mark(5000);
				while(!done) {
					try{Endofstream = _filestream.read(buffer);}
					catch (IOException e){
					}
					if(-1 != Endofstream){
						ByteBuffer bytebuffer = ByteBuffer.wrap(buffer, 0, Endofstream);
						isink.write(bytebuffer);
						bytebuffer.clear();
					}else{
						// End of the test data: start over from the mark.
						_filestream.reset();
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int read(byte[] buffer) {
		return 0;
	}

	@Override
	public void write(byte[] buffer) {
		
	}
}

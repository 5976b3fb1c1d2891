package com.garrarix.dataparser;

import com.garrarix.parsing.DemoPacketBuilder;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.types.Pad;

public class DemoParser implements Parser {
	// Parser handler for the device.
	private final ParserHandler _handler;
	private DemoPacketBuilder demobuilder;
	
	
	

	// Constructor
	public DemoParser(ParserHandler handler) {
		_handler = handler;

	}

	@Override
	public void abortCalibration() {
		// Not required for Demo / Wireless operation

	}

	@Override
	public void calibrateZero(Pad pad) {
		// Not required for Demo / Wireless operation

	}

	@Override
	public void calibrateToWeight(Pad pad) {
		// Not required for Demo / Wireless operation

	}

	@Override
	public void setCalibrationFilter(Pad pad, byte filter) {
		// Not required for Demo / Wireless operation

	}

	@Override
	public void calibrate(Pad pad, int grams) {
		// Not required for Demo / Wireless operation

	}

	// Starts feeding demo packets to the handler.
	@Override
	public void startParsing() {
		
		//FOR DEMO
		demobuilder = new DemoPacketBuilder(_handler);
		demobuilder.start();

	}

	@Override
	public void stopParsing() {
		demobuilder.Stop();

	}

	@Override
	public void firmwareVersionRequest() {
		// Not required for Demo / Wireless operation

	}

	@Override
	public void sendHeartbeat() {
		// Not required for Demo / Wireless operation.

	}

}

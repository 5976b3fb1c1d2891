package com.garrarix.parsing.interfaces;

import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.types.Pad;

/**
 * Delegates commands to a {Connection}.
 *
 */
public interface Parser {
    void startParsing();

    void stopParsing();

    /**
     * The Pad selects which of LF, RF, RR or LR the command applies to.
     */
    void calibrate(Pad pad, int weight);

    void calibrateZero(Pad pad);

    void calibrateToWeight(Pad pad);

    void setCalibrationFilter(Pad pad, byte filterWidth);

    void firmwareVersionRequest();

    void sendHeartbeat();

    void abortCalibration();

    /**
     * Receives whole parsed Packets, unlike a Worker handler, which receives the data type it is
     * parameterised with.
     */
    interface ParserHandler {

        void reportBack(Packet packet);

        /**
         * Occurs when a message is produced from
         * attempting to parse.
         *
         * @param message The reported message.
         */
        void onMessage(String message);

        /**
         * Occurs when an exception is thrown while
         * parsing.
         *
         * @param exception The exception that was thrown.
         */
        void onException(Exception exception);

    }
}

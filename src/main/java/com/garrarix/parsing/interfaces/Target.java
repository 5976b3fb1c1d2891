package com.garrarix.parsing.interfaces;

import java.nio.ByteBuffer;

/**
 * Delivers the processed data to it's
 * dedicated source connection.
 *
 */
public interface Target extends Worker<ByteBuffer> {

    /**
     * Starts the piece and begins
     * parsing the source data.
     */
    void run();

    /**
     * Adds source interruption to the Worker callbacks; reportBack here carries raw ByteBuffers
     * rather than parsed Packets.
     */
    interface TargetHandler extends Worker.WorkHandler<ByteBuffer> {
        /**
         * Occurs when {Source} is interrupted
         * and stops the piece.
         */
        void onSourceInterrupted();
    }
}

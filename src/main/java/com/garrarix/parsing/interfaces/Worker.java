package com.garrarix.parsing.interfaces;

/**
 * Defines a workable unit.
 *
 */
public interface Worker<T> {

    /**
     * Gets the Worker's {WorkHandler}
     *
     * @return The Worker's {WorkHandler}
     */
    WorkHandler<T> handler();

    /**
     * Callback contract parameterised by payload type. Parser.ParserHandler repeats these three
     * methods for Packet without extending it.
     */
    interface WorkHandler<T> {

        /**
         * Used for sending {T} back to the appropriate
         * destination.
         *
         * @param data The data to be sent back.
         */
        void reportBack(T data);

        /**
         * Occurs when a message is produced from
         * attempting to connection.
         *
         * @param message The reported message.
         */
        void onMessage(String message);

        /**
         * Occurs when an exception is thrown while
         * attempting to connect.
         *
         * @param exception The exception that was thrown.
         */
        void onException(Exception exception);
    }
}

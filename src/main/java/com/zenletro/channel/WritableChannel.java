/*
 * Lets senders push raw bytes to a channel without knowing its type; CommandChannel, for one,
 * splits them into 20-byte pieces.
 */
package com.zenletro.channel;

public interface WritableChannel {

    void write(byte[] data);
}

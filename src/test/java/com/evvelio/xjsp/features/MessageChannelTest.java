/*
 * Checks that MessageChannel closes its socket once sends fail on a reset connection: a loopback
 * pair is made, the accepted end closes with zero linger, and fragments are sent until the socket
 * closes or twenty tries pass.
 */
package com.evvelio.xjsp.features;

import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.Test;

public class MessageChannelTest {

    @Test
    public void aFailedWriteClosesTheConnection() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            SocketChannel socket = SocketChannel.open(server.getLocalAddress());
            SocketChannel peer = server.accept();
            // The peer resets the connection, so the writes that follow fail.
            peer.socket().setSoLinger(true, 0);
            peer.close();
            MessageChannel channel = new MessageChannel(socket);
            // The pauses give the reset time to arrive, because a write made just after it may
            // still be buffered without an error.
            for (int i = 0; i < 20 && socket.isOpen(); i++) {
                Thread.sleep(50);
                channel.sendFragment("{}");
            }
            assertFalse(socket.isOpen());
        }
    }
}

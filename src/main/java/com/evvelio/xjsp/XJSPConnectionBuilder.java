/*
 * Collects prefix-to-handler registrations in one FeatureMap, then opens a blocking socket and
 * starts a session for it on a new thread.
 */
package com.evvelio.xjsp;

import com.evvelio.xjsp.features.FeatureHandler;
import com.evvelio.xjsp.features.FeatureMap;
import com.evvelio.xjsp.features.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Opens an XJSP connection whose received messages go to the handlers registered here.
 */
public class XJSPConnectionBuilder {

    private final FeatureMap featureMap = new FeatureMap();

    /**
     * The session is given this same map rather than a copy.
     */
    public XJSPConnectionBuilder addFeatureHandler(String prefix, FeatureHandler handler) {
        featureMap.put(prefix, handler);
        return this;
    }

    /**
     * Connects and starts reading on a thread of the session's own, which ends when the session
     * closes.
     */
    public Session connect(String host, int port) throws IOException {
        // Blocks until connected, and throws IOException when nothing listens at the address.
        SocketChannel socket = SocketChannel.open(new InetSocketAddress(host, port));
        Session session = new Session(socket, featureMap);
        // The thread name carries host and port, for example "xjsp-localhost:2222".
        new Thread(session, "xjsp-" + host + ":" + port).start();
        return session;
    }
}

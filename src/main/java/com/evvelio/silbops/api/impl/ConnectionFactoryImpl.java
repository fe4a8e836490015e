/*
 * Opens SilboPS publisher and subscriber endpoints over an XJSP connection to one broker host and
 * port, both fixed at construction. Each open method builds the endpoint and registers it as the
 * handler before connecting. Only then does it hand the endpoint the resulting session, so every
 * endpoint returned here already has a session for sending.
 */
package com.evvelio.silbops.api.impl;

import com.evvelio.silbops.api.FeedbackListener;
import com.evvelio.silbops.api.IConnectionFactory;
import com.evvelio.silbops.api.NotificationListener;
import com.evvelio.silbops.api.PubEndpoint;
import com.evvelio.silbops.api.SubEndpoint;
import com.evvelio.xjsp.XJSPConnectionBuilder;
import com.evvelio.xjsp.features.Session;

import java.io.IOError;
import java.io.IOException;
import java.net.URI;

public class ConnectionFactoryImpl implements IConnectionFactory {

    private final String hostname;
    private final int port;

    public ConnectionFactoryImpl(URI url) {
        this.hostname = url.getHost();
        if (url.getPort() < 0) {
            this.port = 2222;
        } else {
            this.port = url.getPort();
        }
    }

    @Override
    public PubEndpoint openPubEndpoint() throws IOError {
        XJSPPubEndpoint endpoint = new XJSPPubEndpoint();
        connectEndpoint(endpoint);
        return endpoint;
    }

    @Override
    public PubEndpoint openPubEndpoint(FeedbackListener listener) throws IOError {
        XJSPPubEndpoint endpoint = new XJSPPubEndpoint(listener);
        connectEndpoint(endpoint);
        return endpoint;
    }

    @Override
    public SubEndpoint openSubEndpoint() throws IOError {
        XJSPSubEndpoint endpoint = new XJSPSubEndpoint();
        connectEndpoint(endpoint);
        return endpoint;
    }

    @Override
    public SubEndpoint openSubEndpoint(NotificationListener listener) throws IOError {
        XJSPSubEndpoint endpoint = new XJSPSubEndpoint(listener);
        connectEndpoint(endpoint);
        return endpoint;
    }

    private void connectEndpoint(XJSPEndpoint endpoint) throws IOError {
        try {
            Session session = new XJSPConnectionBuilder()
                    .addFeatureHandler("ps", endpoint)
                    .connect(hostname, port);
            endpoint.setSession(session);
        } catch (IOException ex) {
            // IOError is unchecked, which lets the interface methods fail on an unreachable broker
            // without declaring IOException.
            throw new IOError(ex);
        }
    }

}

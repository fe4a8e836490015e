/*
 * Shared base for the publisher and subscriber endpoints. It holds the session that
 * ConnectionFactoryImpl sets after connecting, and closes it, rethrowing IOException as unchecked
 * IOError.
 */
package com.evvelio.silbops.api.impl;

import com.evvelio.xjsp.features.FeatureHandler;
import com.evvelio.xjsp.features.Session;

import java.io.IOError;
import java.io.IOException;

abstract class XJSPEndpoint implements FeatureHandler {

    private final static String FEATURE_NAME = "silbops";
    /**
     * Null until setSession runs.
     */
    protected Session session;

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }
    
    public void close() {
        try {
            session.close();
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }
}

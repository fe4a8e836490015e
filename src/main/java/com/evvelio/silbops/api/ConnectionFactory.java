package com.evvelio.silbops.api;

import java.lang.reflect.Constructor;
import java.net.URI;

/**
 * Connection factories allow opening {@link PubEndpoint} and
 * {@link SubEndpoint} connections to a SilboPS network entry point. They 
 * abstract several common operations like the configuration of asynchronous 
 * listeners, TCP/TLS connections, etc.
 */
public class ConnectionFactory {
    /**
     * Resolved on first use and then reused by every later call to createFactory.
     */
    private static Class<? extends IConnectionFactory> clazz = null;

    /**
     * Create a connection factory. This methods fails if the SilboPS API 
     * implementation cannot be found in the classpath.
     * @param brokerURL
     * @return 
     */
    public static IConnectionFactory createFactory(URI brokerURL) {
        // If resolution throws, clazz stays null, so the next call tries the lookup again.
        if (clazz == null) {
            resolveConnectionFactoryClass();
        }

        try {
            // The implementation must have a public constructor taking a single URI. Any
            // reflective failure, including an exception thrown inside that constructor, is
            // rewrapped below.
            Constructor<? extends IConnectionFactory> constructor = clazz.getConstructor(URI.class);
            return constructor.newInstance(brokerURL);
        } catch (Exception ex) {
            throw new RuntimeException("Cannot instantiate SilboPS API implementation, check the classpath", ex);
        }
    }
    
    /**
     * Attempts to include the connection factory class using reflection
     * If a compatible library is not found, the code fails.
     */
    private static void resolveConnectionFactoryClass() {
        try {
            // Loaded by name so that this class has no compile-time reference to the
            // implementation package.
            Class<?> implClass = Class.forName("com.evvelio.silbops.api.impl.ConnectionFactoryImpl");
            // asSubclass throws ClassCastException when the loaded class does not implement
            // IConnectionFactory. clazz is assigned only after that check passes.
            clazz = implClass.asSubclass(IConnectionFactory.class);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException("Cannot find SilboPS API implementation, check the classpath", ex);
        } catch (ClassCastException ex) {
            throw new RuntimeException("Cannot find a valid SilboPS API implementation that implements IConnectionFactory", ex);
        }
    }
}

/*
 * Ties a socket to a FeatureMap: run reads and dispatches on one thread, while sendMessage writes
 * through the same MessageChannel and turns feature names into prefixes. Reading ends at end of
 * stream or on an I/O failure, and the channel is closed on every exit from run.
 */
package com.evvelio.xjsp.features;

import com.evvelio.xjsp.errors.ConnError;
import com.evvelio.xjsp.errors.ConnectionException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One XJSP connection. {@link #run()} reads the socket until it closes, splits the stream into
 * whole JSON messages and hands each to the handler of its prefix; what it cannot deliver is
 * answered with an "xjsp:error".
 */
public class Session implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(Session.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SocketChannel socket;
    private final MessageChannel channel;
    private final FeatureMap featureMap;

    public Session(SocketChannel socket, FeatureMap featureMap) {
        this.socket = socket;
        this.channel = new MessageChannel(socket);
        this.featureMap = featureMap;
    }

    public void sendMessage(String feature, String type, Object payload) throws IOException {
        channel.sendMessage(feature, type, payload, featureMap);
    }

    public void close() throws IOException {
        channel.close();
    }

    @Override
    public void run() {
        try {
            // Bytes are decoded as UTF-8 whatever the platform default is, and each read blocks
            // this thread.
            Reader in = new InputStreamReader(Channels.newInputStream(socket), UTF8);
            for (String text = readObject(in); text != null; text = readObject(in)) {
                try {
                    dispatch(text);
                } catch (ConnectionException ex) {
                    logger.warn("Answering with an error: {}", ex.getMessage());
                    channel.sendErrorMessage(ex.getErrorCode(), ex.getMessage(), ex.getMessageId());
                }
            }
        } catch (IOException ex) {
            // A read that fails because the socket is already closed is not logged as a lost
            // connection.
            if (socket.isOpen()) {
                logger.warn("Connection lost", ex);
            }
        } finally {
            channel.close();
        }
    }

    private void dispatch(String text) throws ConnectionException {
        JSONObject json;
        try {
            // ClassCastException covers text that parses but is not an object, such as [1]; no id
            // can be read then, so the error carries none.
            json = (JSONObject) new JSONParser().parse(text);
        } catch (ParseException | ClassCastException ex) {
            throw new ConnectionException(ConnError.MalformedMessage, text);
        }
        // Any JSON id is kept as text, so the number 7 and the string "7" give the same id; an
        // absent id stays null.
        String id = json.get("id") == null ? null : json.get("id").toString();
        Object type = json.get("type");
        // A non-string type, or one without a colon, gives -1 and is rejected with the message's
        // id.
        int colon = type instanceof String ? ((String) type).indexOf(':') : -1;
        if (colon < 0) {
            throw new ConnectionException(id, ConnError.MalformedMessage, text);
        }
        String prefix = ((String) type).substring(0, colon);
        // Messages under the xjsp prefix are only logged, never dispatched or answered, so a
        // received error is never answered with another error.
        if ("xjsp".equals(prefix)) {
            logger.warn("Received {}: {}", type, json.get("message"));
            return;
        }
        FeatureHandler handler = featureMap.getHandler(prefix);
        if (handler == null) {
            throw new ConnectionException(id, ConnError.UnknownFeature, prefix);
        }
        // Splits at the first colon, so "ps:publish" gives type "publish" and "a:b:c" gives "b:c";
        // the message carries the handler's feature name, not the prefix.
        Message message = new ImmutableMessage(handler.getFeatureName(), ((String) type).substring(colon + 1),
                json.get("message"), id);
        try {
            handler.handleMessage(message, this);
        } catch (Exception ex) {
            logger.warn("Handler failed on " + message, ex);
            // Any handler exception, checked or unchecked, becomes a 500 error whose detail is the
            // exception's toString.
            throw new ConnectionException(id, ConnError.HandlerFailure, String.valueOf(ex));
        }
    }

    /**
     * Messages follow each other with no separator: one ends where its outermost brace closes,
     * braces inside strings aside. Null at the end of the stream.
     */
    private static String readObject(Reader in) throws IOException {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int c = in.read(); c >= 0; c = in.read()) {
            // Whitespace is skipped only before a message starts, so the gap between messages is
            // dropped and whitespace inside a message is kept.
            if (text.length() == 0 && Character.isWhitespace(c)) {
                continue;
            }
            text.append((char) c);
            if (inString) {
                // A backslash sets escaped, and the next character, even a quote, stays inside the
                // string and clears it; so in the string }{\" only the last quote ends the string.
                inString = escaped || c != '"';
                escaped = !escaped && c == '\\';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth <= 0) {
                return text.toString();
            }
        }
        // Text left at end of stream without its closing brace is discarded.
        return null;
    }
}

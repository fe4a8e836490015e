/*
 * Before each test a fresh broker starts on a free loopback port, and it is closed after the test.
 * The tests drive subscription, unsubscription and feedback through endpoints from a factory for
 * that port, with SETTLE_MS pauses between steps sent on different connections. One test also
 * writes raw messages over a plain socket to check the error answers.
 */
package com.evvelio.silbops.api;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvelio.silbops.model.Filter;
import com.evvelio.silbops.model.Notification;
import com.evvelio.stubs.BrokerStandIn;

import java.io.EOFException;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Through the public API against the broker stand-in on a free loopback port.
 */
public class PubSubTest {

    /** Time for the broker to take a subscription sent on one connection before a publication sent on another. */
    private static final int SETTLE_MS = 300;

    private ServerSocketChannel broker;
    private int port;
    private IConnectionFactory factory;

    @Before
    public void startBroker() throws IOException {
        // Port 0 lets the system choose a free port, which is then read from the bound address so
        // the factory URI can name it.
        broker = BrokerStandIn.start(0);
        port = ((InetSocketAddress) broker.getLocalAddress()).getPort();
        factory = ConnectionFactory.createFactory(URI.create("xjsp://localhost:" + port));
    }

    @After
    public void stopBroker() throws IOException {
        broker.close();
    }

    @Test
    public void deliversMatchingNotificationsUntilUnsubscribed() throws Exception {
        BlockingQueue<Notification> received = new LinkedBlockingQueue<>();
        SubEndpoint subscriber = factory.openSubEndpoint(received::add);
        PubEndpoint publisher = factory.openPubEndpoint();
        // The operand 30 is an integer, like the published 35, 10 and 40, so they compare;
        // published as 35.0 they would not match.
        Filter hot = new Filter().constrain("t").gt(30).filter();
        subscriber.subscribe(hot);
        Thread.sleep(SETTLE_MS);

        Notification hot1 = new Notification().attribute("t", 35);
        Notification hot2 = new Notification().attribute("t", 40);
        publisher.publish(hot1);
        publisher.publish(new Notification().attribute("t", 10));
        publisher.publish(hot2);
        // Expects delivery in publish order, with the 10 filtered out in between.
        assertEquals(hot1, received.poll(5, SECONDS));
        assertEquals(hot2, received.poll(5, SECONDS));

        subscriber.unsubscribe(hot);
        Thread.sleep(SETTLE_MS);
        publisher.publish(hot1);
        // Waits SETTLE_MS for a notification that must not arrive once the unsubscription has
        // settled.
        assertNull(received.poll(SETTLE_MS, MILLISECONDS));
        publisher.close();
        subscriber.close();
    }

    @Test
    public void feedbackOnAReceivedNotificationReachesItsPublisher() throws Exception {
        BlockingQueue<Notification[]> feedbacks = new LinkedBlockingQueue<>();
        BlockingQueue<Notification> received = new LinkedBlockingQueue<>();
        SubEndpoint subscriber = factory.openSubEndpoint(received::add);
        // Stores each feedback together with the notification it answers, so both can be checked
        // in one array.
        PubEndpoint publisher = factory.openPubEndpoint((n, feedback) -> feedbacks.add(new Notification[] {n, feedback}));
        // exists matches a value of any type, here the float 1.5.
        subscriber.subscribe(new Filter().constrain("t").exists().filter());
        Thread.sleep(SETTLE_MS);

        Notification published = new Notification().attribute("t", 1.5);
        publisher.publish(published);
        Notification feedback = new Notification().attribute("seen", "yes");
        // The subscriber answers the copy it received, and the publisher's listener must get back
        // an equal notification with the feedback.
        subscriber.sendFeedback(received.poll(5, SECONDS), feedback);
        assertArrayEquals(new Notification[] {published, feedback}, feedbacks.poll(5, SECONDS));
        publisher.close();
        subscriber.close();
    }

    @Test(expected = IOError.class)
    public void openingAnEndpointWithNothingListeningThrowsIOError() throws IOException {
        // Closing the server first leaves nothing listening, and the test requires the failed
        // connect to surface as IOError rather than as a checked IOException.
        broker.close();
        factory.openPubEndpoint();
    }

    @Test
    public void answersWhatItCannotDeliverWithAnErrorCarryingTheMessageId() throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // The read timeout turns a missing answer into a SocketTimeoutException instead of a
            // hang.
            socket.setSoTimeout(5000);
            // Three messages in one write, with no separator; the first has braces inside a string.
            String messages = "{\"id\":\"7\",\"type\":\"zz:hello\",\"message\":{\"s\":\"}{\\\"\"}}"
                    + "{\"id\":}"
                    + "{\"id\":\"9\",\"type\":\"ps:publish\",\"message\":{\"notification\":{\"t\":\"x\"}}}";
            socket.getOutputStream().write(messages.getBytes(StandardCharsets.UTF_8));
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            // Prefix zz has no handler, so 404 with id 7; {"id":} does not parse, so 400 with no
            // id; the ps:publish notification holds "x" instead of a [type, value] pair, so the
            // handler fails with 500 and id 9.
            assertError(readObject(in), 404L, "7");
            assertError(readObject(in), 400L, null);
            assertError(readObject(in), 500L, "9");
        }
    }

    private static void assertError(JSONObject message, long code, String id) {
        assertEquals("xjsp:error", message.get("type"));
        JSONObject error = (JSONObject) message.get("message");
        // json-simple parses integers as Long, hence the long codes such as 404L.
        assertEquals(code, error.get("code"));
        assertEquals(id, error.get("id"));
    }

    /** Reads up to the first closing brace at which the text so far is a whole JSON object. */
    private static JSONObject readObject(Reader in) throws IOException {
        StringBuilder text = new StringBuilder();
        // Each closing brace may end the object: {"a":{}} fails to parse at the first brace and
        // succeeds at the second. End of stream before a whole object throws EOFException with the
        // partial text.
        for (int c = in.read(); c >= 0; c = in.read()) {
            text.append((char) c);
            if (c == '}') {
                try {
                    return (JSONObject) new JSONParser().parse(text.toString());
                } catch (ParseException notWholeYet) {
                    // read on
                }
            }
        }
        throw new EOFException(text.toString());
    }
}

/*
 * STAND-IN: a small working replacement for the publish/subscribe broker, which cannot be had here.
 * It is not the broker: it keeps each connection's subscriptions and advertisements in memory and
 * delivers each publication to the connections with a matching subscription, and feedback on a
 * publication to the connection that published it, nothing more.
 */
package com.evvelio.stubs;

import com.evvelio.silbops.model.AdvFilter;
import com.evvelio.silbops.model.Filter;
import com.evvelio.silbops.model.Notification;
import com.evvelio.xjsp.features.FeatureHandler;
import com.evvelio.xjsp.features.FeatureMap;
import com.evvelio.xjsp.features.Message;
import com.evvelio.xjsp.features.Session;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;

/**
 * Serves each accepted connection as an XJSP {@link Session} whose "ps" messages come here.
 */
public class BrokerStandIn implements FeatureHandler {

    private final Map<Session, Set<Filter>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Session, Set<AdvFilter>> advertisements = new ConcurrentHashMap<>();
    /** The connection that last published each notification, for its feedback. */
    private final Map<Notification, Session> publishers = new ConcurrentHashMap<>();

    /**
     * Usage: BrokerStandIn [port], 2222 when none.
     */
    public static void main(String[] args) throws IOException {
        ServerSocketChannel server = start(args.length > 0 ? Integer.parseInt(args[0]) : 2222);
        System.out.println("Broker stand-in ready on " + server.getLocalAddress());
    }

    /**
     * Listens on loopback at {@code port}, 0 for a free one, and accepts on a thread of its own
     * until the returned channel is closed.
     */
    public static ServerSocketChannel start(int port) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open()
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        BrokerStandIn broker = new BrokerStandIn();
        FeatureMap features = new FeatureMap();
        features.put("ps", broker);
        new Thread(() -> {
            try {
                while (true) {
                    SocketChannel channel = server.accept();
                    Session session = new Session(channel, features);
                    new Thread(() -> {
                        session.run();
                        broker.forget(session);
                    }).start();
                }
            } catch (IOException ex) {
                System.out.println("Broker stand-in stopped accepting: " + ex);
            }
        }, "broker-accept").start();
        return server;
    }

    @Override
    public String getFeatureName() {
        return "silbops";
    }

    @Override
    public void handleMessage(Message message, Session session) throws IOException {
        System.out.println("Received " + message);
        JSONObject payload = (JSONObject) message.getPayload();
        Set<Filter> filters = subscriptions.computeIfAbsent(session, s -> ConcurrentHashMap.newKeySet());
        Set<AdvFilter> advs = advertisements.computeIfAbsent(session, s -> ConcurrentHashMap.newKeySet());
        switch (message.getMessageType()) {
            case "subscribe":
                filters.add(Filter.fromJSON((JSONObject) payload.get("filter")));
                break;
            case "unsubscribe":
                filters.remove(Filter.fromJSON((JSONObject) payload.get("filter")));
                break;
            case "advertise":
                advs.add(AdvFilter.fromJSON((JSONObject) payload.get("advertise")));
                break;
            case "unadvertise":
                advs.remove(AdvFilter.fromJSON((JSONObject) payload.get("advertise")));
                break;
            case "publish":
                Notification notification = Notification.fromJSON((JSONObject) payload.get("notification"));
                publishers.put(notification, session);
                publish(notification, payload);
                break;
            case "feedback":
                Session publisher = publishers.get(Notification.fromJSON((JSONObject) payload.get("notification")));
                if (publisher == null) {
                    System.out.println("Dropped feedback on a notification never published here");
                } else {
                    publisher.sendMessage(getFeatureName(), "feedback", payload);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown message type " + message.getMessageType());
        }
    }

    private void publish(Notification notification, JSONObject payload) throws IOException {
        for (Map.Entry<Session, Set<Filter>> entry : subscriptions.entrySet()) {
            if (entry.getValue().stream().anyMatch(filter -> filter.match(notification))) {
                entry.getKey().sendMessage(getFeatureName(), "notify", payload);
            }
        }
    }

    private void forget(Session session) {
        System.out.println("Connection closed, forgetting its subscriptions and advertisements");
        subscriptions.remove(session);
        advertisements.remove(session);
        publishers.values().removeIf(publisher -> publisher == session);
    }
}

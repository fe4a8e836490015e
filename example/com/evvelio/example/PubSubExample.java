/*
 * Runs one subscriber and one publisher against a broker, each on its own connection, and hands
 * notifications from the subscriber's listener to the main thread through a queue. The order
 * matters: the subscription is sent and given time to settle before the publisher advertises and
 * publishes. Feedback is sent only after a notification has been taken from the queue, and both
 * endpoints are closed at the end.
 */
package com.evvelio.example;

import com.evvelio.silbops.api.ConnectionFactory;
import com.evvelio.silbops.api.IConnectionFactory;
import com.evvelio.silbops.api.PubEndpoint;
import com.evvelio.silbops.api.SubEndpoint;
import com.evvelio.silbops.model.AdvFilter;
import com.evvelio.silbops.model.Filter;
import com.evvelio.silbops.model.Notification;
import com.evvelio.silbops.model.ValueType;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Subscribes to hot readings, then publishes two readings of which only one is hot. The subscriber
 * sends feedback on the reading it receives, and the publisher prints it.
 * Usage: PubSubExample [broker URI], xjsp://localhost:2222 when none.
 */
public class PubSubExample {

    public static void main(String[] args) throws Exception {
        IConnectionFactory factory = ConnectionFactory.createFactory(
                URI.create(args.length > 0 ? args[0] : "xjsp://localhost:2222"));

        BlockingQueue<Notification> inbox = new LinkedBlockingQueue<>();
        // The listener may run on a thread other than main, so it only records the notification;
        // the blocking queue hands it over to main.
        SubEndpoint subscriber = factory.openSubEndpoint(notification -> {
            System.out.println("Subscriber received: " + notification);
            inbox.add(notification);
        });
        // The operand 30.0 is a float, and Value.compare never compares values of different types,
        // so a temperature published as the integer 35 would not match; Seville at 35.5 does, Oslo
        // at 12.0 does not.
        subscriber.subscribe(new Filter().constrain("Temperature").gt(30.0).filter());
        // Subscriber and publisher have connections of their own: give the broker time to
        // take the subscription before the publications arrive.
        Thread.sleep(500);

        PubEndpoint publisher = factory.openPubEndpoint((notification, feedback) ->
                System.out.println("Publisher got feedback " + feedback + " on " + notification));
        AdvFilter adv = new AdvFilter();
        adv.attribute("StationName", ValueType.StringType);
        adv.attribute("Temperature", ValueType.FloatType);
        publisher.advertise(adv);
        publisher.publish(new Notification().attribute("StationName", "Seville").attribute("Temperature", 35.5));
        publisher.publish(new Notification().attribute("StationName", "Oslo").attribute("Temperature", 12.0));
        // Null after five seconds with nothing received, and then no feedback is sent.
        Notification received = inbox.poll(5, TimeUnit.SECONDS);
        if (received != null) {
            subscriber.sendFeedback(received, new Notification().attribute("Alert", "heat wave"));
        }
        // Keeps both connections open so the feedback can reach the publisher and be printed
        // before they close.
        Thread.sleep(1000);

        publisher.close();
        subscriber.close();
    }
}

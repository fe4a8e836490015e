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

/**
 * Subscribes to hot readings, then publishes two readings of which only one is hot.
 * Usage: PubSubExample [broker URI], xjsp://localhost:2222 when none.
 */
public class PubSubExample {

    public static void main(String[] args) throws Exception {
        IConnectionFactory factory = ConnectionFactory.createFactory(
                URI.create(args.length > 0 ? args[0] : "xjsp://localhost:2222"));

        SubEndpoint subscriber = factory.openSubEndpoint(
                notification -> System.out.println("Subscriber received: " + notification));
        subscriber.subscribe(new Filter().constrain("Temperature").gt(30.0).filter());
        // Subscriber and publisher have connections of their own: give the broker time to
        // take the subscription before the publications arrive.
        Thread.sleep(500);

        PubEndpoint publisher = factory.openPubEndpoint();
        AdvFilter adv = new AdvFilter();
        adv.attribute("StationName", ValueType.StringType);
        adv.attribute("Temperature", ValueType.FloatType);
        publisher.advertise(adv);
        publisher.publish(new Notification().attribute("StationName", "Seville").attribute("Temperature", 35.5));
        publisher.publish(new Notification().attribute("StationName", "Oslo").attribute("Temperature", 12.0));
        Thread.sleep(1000);

        publisher.close();
        subscriber.close();
    }
}

package com.dorvarex.lanvivan.basesdk.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class RxBusTest {

    static class Event {
        final String name;

        Event(String name) {
            this.name = name;
        }
    }

    static class SubEvent extends Event {
        SubEvent(String name) {
            super(name);
        }
    }

    @Test
    public void eventsReachOnlyTheSubscribersOfTheirExactClassUntilDisposed() {
        RxBus bus = RxBus.getDefault();
        assertSame(bus, RxBus.getInstance());
        List<String> events = new ArrayList<>();
        List<String> subEvents = new ArrayList<>();
        List<String> registered = new ArrayList<>();
        Disposable d1 = bus.toObservable(Event.class).subscribe(e -> events.add(e.name));
        Disposable d2 = bus.observe(SubEvent.class).subscribe(e -> subEvents.add(e.name));
        Disposable d3 = bus.register(Event.class).subscribe(e -> registered.add(e.name));

        bus.post(new Event("a"));
        bus.post(new SubEvent("b"));
        bus.post("other");
        d1.dispose();
        bus.post(new Event("c"));

        assertEquals(List.of("a"), events);
        assertEquals(List.of("b"), subEvents);
        assertEquals(List.of("a", "c"), registered);
        d2.dispose();
        d3.dispose();
    }
}

/*
 * Keeps one process-wide map from topic name to the handlers subscribed to it. Subscribe and
 * unsubscribe edit the map under the instance lock. Delivery copies the topic's list under that
 * lock, then calls the handlers outside it.
 */
package dressing.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The event bus: an event goes at once, on the caller's thread, to each handler subscribed to its
 * topic.
 */
public class EventDriver {
	private static final EventDriver driver = new EventDriver();
	private final HashMap<String, List<EventHandler>> handlers = new HashMap<>();

	public static EventDriver getDriver() {
		return driver;
	}

	public synchronized void subscribe(String topic, EventHandler handler) {
		List<EventHandler> list = handlers.computeIfAbsent(topic, k -> new ArrayList<>());
		if (!list.contains(handler))
			list.add(handler);
	}

	public synchronized void unsubscribe(EventHandler handler) {
		for (List<EventHandler> list : handlers.values())
			list.remove(handler);
	}

	public void deliverEvent(Enum<?> topic, Object data) {
		deliverEvent(new Event(topic.name(), data));
	}

	public void deliverEvent(Event event) {
		List<EventHandler> list;
		synchronized (this) {
			// The copy lets a handler subscribe or unsubscribe during delivery without disturbing
			// this loop.
			list = new ArrayList<>(handlers.getOrDefault(event.getTopic(), new ArrayList<>()));
		}
		for (EventHandler handler : list)
			handler.handle(event);
	}
}

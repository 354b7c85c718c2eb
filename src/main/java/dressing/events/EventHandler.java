/*
 * Handlers implement handle and can register themselves for several topics.
 */
package dressing.events;

public interface EventHandler {

	void handle(Event event);

	default void subscribe(String... topics) {
		for (String topic : topics)
			EventDriver.getDriver().subscribe(topic, this);
	}
}

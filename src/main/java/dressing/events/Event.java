package dressing.events;

/**
 * A message of the bus: a topic (a SceneEvent name) and its data.
 */
public class Event {
	private final String topic;
	/**
	 * The data may be null. The bus hands it to the handlers unchanged.
	 */
	private final Object data;

	public Event(String topic, Object data) {
		this.topic = topic;
		this.data = data;
	}

	public String getTopic() {
		return topic;
	}

	public Object getData() {
		return data;
	}
}

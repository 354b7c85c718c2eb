package melrorio.object3d;

import java.util.Properties;

/**
 * Metadata of a model, e.g. its "role" ("door").
 */
public class ModelInfo {
	/**
	 * There is one live table per model, and callers edit it through the getter.
	 */
	private final Properties properties = new Properties();

	public Properties getProperties() {
		return properties;
	}
}

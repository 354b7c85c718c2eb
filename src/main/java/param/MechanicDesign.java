/*
 * Holds public parameters keyed by name in the order they were first added. Adding a parameter
 * whose name is already present replaces the old one but keeps its place in the order.
 */
package param;

import java.util.LinkedHashMap;

/**
 * The public parameters of an element, by name ("global.l", "global.p", ...).
 */
public class MechanicDesign {
	private final LinkedHashMap<String, MechanicPublicParam> publicParams = new LinkedHashMap<>();

	public MechanicPublicParam getPublicParam(String name) {
		return publicParams.get(name);
	}

	public void addPublicParam(MechanicPublicParam param) {
		publicParams.put(param.getName(), param);
	}

	public LinkedHashMap<String, MechanicPublicParam> getPublicParams() {
		return publicParams;
	}
}

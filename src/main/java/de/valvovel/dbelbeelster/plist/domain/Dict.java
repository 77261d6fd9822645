/*
 * Maps plist keys to nodes in a HashMap; the typed getters look a key up and cast the node to the
 * expected kind.
 */
package de.valvovel.dbelbeelster.plist.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A dictionary: each value is stored under the key that precedes it in the document.
 */
public class Dict extends PListObject {

	private static final long serialVersionUID = -2510384425489547313L;
	protected Map<java.lang.String, PListObject> configMap = new HashMap<java.lang.String, PListObject>();

	public Dict() {
		super();
		this.setType(PListObjectType.DICT);
	}

	/**
	 * A repeated key keeps only its last value.
	 */
	public void putConfig(java.lang.String key, PListObject value) {
		configMap.put(key, value);
	}

	public PListObject getConfigurationObject(java.lang.String key) {
		return configMap.get(key);
	}

	/**
	 * String here is the plist String node, not java.lang.String; a key holding another kind
	 * throws ClassCastException, and a missing key gives null.
	 */
	public String getConfiguration(java.lang.String key) {
		return (String) configMap.get(key);
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return (Integer) configMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) configMap.get(key);
	}
}

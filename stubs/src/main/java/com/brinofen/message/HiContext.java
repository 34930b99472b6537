package com.brinofen.message;

import java.util.HashMap;
import java.util.Map;

/** Stands in for the platform's server context: properties such as the "SVR.log" Logger. */
public class HiContext {
	private static final HiContext current = new HiContext();
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public static HiContext getCurrentContext() {
		return current;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}

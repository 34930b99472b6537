package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the platform's ETF tree: named nodes with text values; "A.B" names a grandchild. */
public class HiETF {
	private final String name;
	private String value;
	private final Map<String, HiETF> children = new LinkedHashMap<String, HiETF>();

	HiETF(String name) {
		this.name = name;
	}

	HiETF child(String childName) {
		return children.computeIfAbsent(childName, HiETF::new);
	}

	void setValue(String value) {
		this.value = value;
	}

	public String getChildValue(String childName) {
		HiETF node = children.get(childName);
		return node == null ? null : node.value;
	}

	public void setChildValue(String childName, String value) {
		child(childName).value = value;
	}

	public String getGrandChildValue(String path) {
		HiETF node = this;
		for (String part : path.split("\\.")) {
			node = node.children.get(part);
			if (node == null) {
				return null;
			}
		}
		return node.value;
	}

	public void setGrandChildNode(String path, String value) {
		HiETF node = this;
		for (String part : path.split("\\.")) {
			node = node.child(part);
		}
		node.value = value;
	}

	public String toString() {
		StringBuilder xml = new StringBuilder("<" + name + ">");
		if (value != null) {
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		for (HiETF node : children.values()) {
			xml.append(node);
		}
		return xml.append("</" + name + ">").toString();
	}
}

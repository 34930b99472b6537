package com.brinofen.message;

import com.brinofen.exception.HiException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Stands in for the platform's ETF parser: the root element becomes the node, child elements its children. */
public class HiETFFactory {
	public static HiETF createETF(String xml) throws HiException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			HiETF etf = new HiETF(root.getTagName());
			fill(etf, root);
			return etf;
		} catch (Exception e) {
			throw new HiException("ETF", "can't parse the body: " + e.getMessage());
		}
	}

	private static void fill(HiETF etf, Element element) {
		boolean leaf = true;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				leaf = false;
				fill(etf.child(n.getNodeName()), (Element) n);
			}
		}
		if (leaf) {
			etf.setValue(element.getTextContent());
		}
	}
}

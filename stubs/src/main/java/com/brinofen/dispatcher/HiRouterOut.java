package com.brinofen.dispatcher;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

/**
 * Stands in for the platform's outbound router: the handler class serving a request's SDT is
 * named by the system property route.&lt;SDT&gt;.
 */
public class HiRouterOut {
	public static HiMessage asyncProcess(HiMessage msg) throws HiException {
		String sdt = msg.getHeadItem("SDT");
		String handlerClass = System.getProperty("route." + sdt);
		if (handlerClass == null) {
			throw new HiException("ROUTE", "no route set for " + sdt);
		}
		HiMessage reply = new HiMessage();
		reply.setBody(new HiByteBuffer().append(msg.getETFBody().toString()));
		try {
			IHandler handler = (IHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
			handler.process(new HiMessageContext(reply));
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new HiException("ROUTE", "can't start " + handlerClass + ": " + e);
		}
		return reply;
	}
}

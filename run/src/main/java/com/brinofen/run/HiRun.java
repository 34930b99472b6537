package com.brinofen.run;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Does the platform's part of loading a plug-in: HiRun CLASS [name=value ...], the message body
 * on standard input. A handler gets each name=value through its setter set&lt;Name&gt;(String); an
 * ATC action gets them as its arguments; any other class gets the body through its public method
 * taking (HiByteBuffer, HiMessageContext).
 */
public class HiRun {
	public static void main(String[] args) throws Exception {
		HiContext.getCurrentContext().setProperty("SVR.log", HiLog.getLogger("SVR.trc"));
		Class<?> c = Class.forName(args[0]);
		Object plugin = c.getDeclaredConstructor().newInstance();
		String input = new String(System.in.readAllBytes());
		HiMessage msg = new HiMessage();
		HiMessageContext ctx = new HiMessageContext(msg);
		HiATLParam params = new HiATLParam();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			params.put(pair[0], pair[1]);
		}
		if (plugin instanceof IHandler) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				String name = param.getKey();
				String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
				c.getMethod(setter, String.class).invoke(plugin, param.getValue());
			}
			msg.setBody(new HiByteBuffer().append(input));
			((IHandler) plugin).process(ctx);
			System.out.println(msg);
			return;
		}
		for (Method m : c.getMethods()) {
			if (m.getName().equals("execute") && m.getParameterCount() == 2 && m.getParameterTypes()[0] == HiATLParam.class) {
				msg.setBody(HiETFFactory.createETF(input));
				System.out.println("return code: " + m.invoke(plugin, params, ctx));
				System.out.println(msg);
				return;
			}
		}
		for (Method m : c.getMethods()) {
			if (m.getParameterCount() == 2 && m.getParameterTypes()[0] == HiByteBuffer.class
					&& m.getParameterTypes()[1] == HiMessageContext.class) {
				System.out.println(m.invoke(plugin, new HiByteBuffer().append(input), ctx));
				return;
			}
		}
		System.err.println(args[0] + " is no handler, ATC action or special-processing function");
	}
}

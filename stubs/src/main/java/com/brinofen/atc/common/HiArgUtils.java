package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

/** Stands in for the platform's ATC argument helpers. */
public class HiArgUtils {
	public static String getStringNotNull(HiATLParam args, String name) throws HiException {
		String value = args.get(name);
		if (value == null || value.isEmpty()) {
			throw new HiException("ATC", "argument " + name + " is missing");
		}
		return value;
	}
}

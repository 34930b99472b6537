package com.brinofen.pubinterface;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

/** Stands in for the platform's handler interface: the platform hands each message to process. */
public interface IHandler {
	void process(HiMessageContext ctx) throws HiException;
}

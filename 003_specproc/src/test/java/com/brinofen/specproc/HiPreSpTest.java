/*
 * Checks that HiPreSp.spe_hextoasc returns the very HiByteBuffer object it was given, compared by
 * identity with assertSame, not a new buffer.
 */
package com.brinofen.specproc;

import static org.junit.Assert.assertSame;

import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;

import org.junit.Test;

public class HiPreSpTest {
	@Test
	public void returnsTheBufferItIsGiven() {
		HiByteBuffer buf = new HiByteBuffer().append("3132");
		assertSame(buf, new HiPreSp().spe_hextoasc(buf, new HiMessageContext(new HiMessage())));
	}
}

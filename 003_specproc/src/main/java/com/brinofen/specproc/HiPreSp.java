/*
 * Pass-through preprocessing hook that returns its input buffer untouched.
 */
package com.brinofen.specproc;

import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;

public class HiPreSp {
    public HiByteBuffer spe_hextoasc(HiByteBuffer byteBuffer,
            HiMessageContext ctx) {
        // Returns the same buffer object, and the context is unused.
        return byteBuffer;
    }
}

/*
 * Pairs a signature object with a flag saying whether it holds a signature; only the private
 * constructor sets them.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;

public final class SignatureHolder
{
    private SignatureObj signature;
    private boolean hasSign = false;

    private SignatureHolder(final SignatureObj signature, final boolean hasSign) {
        this.signature = signature;
        this.hasSign = hasSign;
    }
    
}

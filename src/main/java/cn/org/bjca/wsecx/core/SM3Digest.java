package cn.org.bjca.wsecx.core;

import cn.org.bjca.lib.crypto.Digest;

/**
 * SM3 hash (GB/T 32905) for SM2Engine, BouncyCastle's implementation.
 */
public final class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest implements Digest {
}

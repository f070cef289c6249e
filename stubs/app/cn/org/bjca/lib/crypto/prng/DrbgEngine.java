// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.prng;

import cn.org.bjca.lib.crypto.Digest;

public class DrbgEngine extends org.bouncycastle.crypto.prng.DigestRandomGenerator {
    public DrbgEngine(Digest digest) {
        super(digest);
    }

    public void addSeedBytes(byte[] seed) {
        addSeedMaterial(seed);
    }

    public void seed(long seed) {
        addSeedMaterial(seed);
    }

    public void fillBytes(byte[] out) {
        nextBytes(out);
    }
}

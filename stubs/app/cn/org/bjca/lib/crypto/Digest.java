// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto;

public interface Digest extends org.bouncycastle.crypto.Digest {
}

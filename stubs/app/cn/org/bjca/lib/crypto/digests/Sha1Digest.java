// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.digests;

import cn.org.bjca.lib.crypto.Digest;

public class Sha1Digest extends org.bouncycastle.crypto.digests.SHA1Digest implements Digest {
}

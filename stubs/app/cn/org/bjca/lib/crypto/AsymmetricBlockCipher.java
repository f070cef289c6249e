// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto;

import cn.org.bjca.lib.crypto.params.ECPrivateKeyParameters;
import cn.org.bjca.lib.crypto.params.ECPublicKeyParameters;

public interface AsymmetricBlockCipher {
    void init(boolean forEncryption, CipherParameters param);

    void initKeys(boolean forEncryption, boolean privateMode, ECPrivateKeyParameters priv, ECPublicKeyParameters pub, Digest digest);

    int getInputBlockSize();

    int getOutputBlockSize();

    byte[] processBlock(byte[] in, int inOff, int len) throws InvalidCipherTextException;
}

/*
 * Contract for generating a key pair as encoded strings and rebuilding Key objects from those
 * strings.
 */
package cn.org.bjca.anysign.android.R3.api.crypto;

import java.security.Key;

public abstract interface KeyAlgorithm
{
  public abstract String getAlgorithmName();

  public abstract String[] encodeKeyPair(Object params);

  public abstract Key[] buildKeys(String privateKey, String publicKey);

  public abstract String[] getKeyFormats();
}

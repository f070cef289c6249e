package cn.org.bjca.anysign.android.R3.api.crypto;

import java.security.Key;

/**
 * Generates key pairs as encoded strings and rebuilds Key objects from them.
 */
public abstract interface KeyAlgorithm
{
  public abstract String getAlgorithmName();

  public abstract String[] encodeKeyPair(Object paramObject);

  public abstract Key[] buildKeys(String paramString1, String paramString2);

  public abstract String[] getKeyFormats();
}

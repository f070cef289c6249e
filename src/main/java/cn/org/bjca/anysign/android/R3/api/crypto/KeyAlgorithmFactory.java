/*
 * Returns an RSA key algorithm for the name "RSA" in any case, otherwise null.
 */
package cn.org.bjca.anysign.android.R3.api.crypto;

public final class KeyAlgorithmFactory
{
  public static final KeyAlgorithm createAlgorithm(String name)
  {
    if (name.equalsIgnoreCase("RSA"))
      return new RsaKeyAlgorithm();
    return null;
  }
}

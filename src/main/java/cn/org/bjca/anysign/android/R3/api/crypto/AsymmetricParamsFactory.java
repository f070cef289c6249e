/*
 * Maps an algorithm name, ignoring case, to parameters; only "RSA" yields an object, otherwise
 * null.
 */
package cn.org.bjca.anysign.android.R3.api.crypto;

public final class AsymmetricParamsFactory
{
  public static final AsymmetricParams createParams(String name)
  {
    if (name.equalsIgnoreCase("RSA"))
      return new RsaParams();
    return null;
  }
}

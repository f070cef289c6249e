package cn.org.bjca.anysign.android.R3.api.crypto;

public final class RsaParams
  implements AsymmetricParams
{
  private int keySize = 1024;

  public RsaParams()
  {
  }

  private RsaParams(int keySize)
  {
    // Only multiples of 512 replace the default, so 2048 is stored while 1000 keeps 1024.
    if (keySize % 512 == 0)
      this.keySize = keySize;
  }

  public final int getKeySize()
  {
    return this.keySize;
  }

  public final void setKeySize(int keySize)
  {
    // Same rule as the constructor: a size that is not a multiple of 512, such as 1000, leaves the
    // current size unchanged.
    if (keySize % 512 == 0)
      this.keySize = keySize;
  }
}

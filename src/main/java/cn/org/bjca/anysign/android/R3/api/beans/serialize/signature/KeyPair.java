/*
 * Describes an asymmetric key pair by algorithm name and generates keys through the crypto
 * package. getInstance chooses the algorithm from a Type: it returns an RSA-tagged instance for
 * the three RSA sizes and null for SM2. generate then builds RSA parameters with the requested key
 * size and reports whether encoding the key pair produced a result. Because the constructor is
 * private, instances come only from getInstance.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.android.R3.api.SignatureView;
import cn.org.bjca.anysign.android.R3.api.crypto.AsymmetricParams;
import cn.org.bjca.anysign.android.R3.api.crypto.KeyAlgorithm;
import cn.org.bjca.anysign.android.R3.api.crypto.RsaKeyAlgorithm;
import cn.org.bjca.anysign.android.R3.api.crypto.RsaParams;
import com.google.gson.annotations.Expose;

public class KeyPair {

    /**
     * createParams applies the sizes 512, 1024 and 2048; SM2 has no branch that produces
     * parameters.
     */
    public enum Type { RSA_512, RSA_1024, RSA_2048, SM2 }


    /**
     * Returns null for SM2, so callers must check the result before calling generate.
     */
    public static KeyPair getInstance(Type type) {

        KeyPair keyPair = null;

        switch (type) {

            case RSA_512:

                keyPair = new KeyPair();

                keyPair.algorithm = "RSA";

                break;

            case RSA_1024:

                keyPair = new KeyPair();

                keyPair.algorithm = "RSA";

                break;

            case RSA_2048:

                keyPair = new KeyPair();

                keyPair.algorithm = "RSA";

                break;

            case SM2:

                break;

        }

        return keyPair;
    }

    /**
     * The key size comes from the type passed here, not from the one given to getInstance. Returns
     * true when encodeKeyPair yields a non-null value.
     */
    public boolean generate(Type type) {

        // This reads the algorithm field; the local variable of the same name is declared only on
        // the next line.
        boolean isRsa = algorithm.equalsIgnoreCase("RSA");

        KeyAlgorithm algorithm = null;

        if (isRsa) {
            algorithm = new RsaKeyAlgorithm();
        }

        AsymmetricParams asymmetricParams = createParams(type);

        return algorithm.encodeKeyPair(asymmetricParams) != null;
    }

    @Expose
    private String keySpec;

    //密钥算法
    @Expose
    private String algorithm;

    @Expose
    private String keyAlias;

    private KeyPair() {

    }

    /**
     * Obtains RSA parameters from SignatureView.createCipher("RSA") and sets the key size matching
     * type, so RSA_1024 gives 1024. SM2 yields null.
     */
    private static AsymmetricParams createParams(Type type) {

        RsaParams rsaParams;

        switch (type) {

            case RSA_512:

                new KeyPair().algorithm = "RSA";

                rsaParams = (RsaParams) SignatureView.createCipher("RSA");

                rsaParams.setKeySize(512);

                return rsaParams;

            case RSA_1024:

                new KeyPair().algorithm = "RSA";

                rsaParams = (RsaParams) SignatureView.createCipher("RSA");

                rsaParams.setKeySize(1024);

                return rsaParams;

            case RSA_2048:

                new KeyPair().algorithm = "RSA";

                rsaParams = (RsaParams) SignatureView.createCipher("RSA");

                rsaParams.setKeySize(2048);

                return rsaParams;

            case SM2:

                break;

        }
        return null;
    }

}

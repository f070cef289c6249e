/*
 * Holds a signer's name, ID number and ID type, the fields Gson serializes through @Expose; the
 * values are validated in the constructors and read back through getters.
 */
package cn.org.bjca.anysign.android.R3.api;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

/**
 * 签名人对象
 */
public class Signer {
    /**
     * 身份证类型
     */
    public static final String TYPE_IDENTITY_CARD = "0";
    /**
     * 用户证件号码
     */
    @Expose
    protected String IDNumber;

    /**
     * 证件类型
     */
    @Expose
    protected String IDType = TYPE_IDENTITY_CARD;

    /**
     * 用户姓名
     */
    @Expose
    protected String UName;

    /**
     * 签名人对象
     *
     * @param name 姓名
     * @param id   证件号
     */
    public Signer(String name, String id) throws BadFormatException {
        // Both name and id must be non-null and non-empty, otherwise BadFormatException is thrown;
        // the ID type keeps its default TYPE_IDENTITY_CARD.
        if (null == name || name.length() == 0 || null == id || id.length() == 0) {
            throw new BadFormatException("parameter name and id could not be null or empty");
        }

        UName = name;
        IDNumber = id;

    }

    /**
     * 签名人对象
     *
     * @param name 姓名
     * @param id   证件号
     * @param type 证件类型
     */
    public Signer(String name, String id, String type) throws BadFormatException {
        // Same name and id checks as above; type is stored as given, replacing the default.
        if (null == name || name.length() == 0 || null == id || id.length() == 0) {
            throw new BadFormatException("parameter name id and type could not be null or empty");
        }

        UName = name;
        IDNumber = id;
        IDType = type;
    }


    /**
     * 获取签名人ID
     */
    public String getSignerId() {
        return IDNumber;
    }

    /**
     * 获取签名人姓名
     */
    public String getSignerName() {
        return UName;
    }

    /**
     * 获取签名人证件类型
     */
    public String getSignerType() {
        return IDType;
    }

}

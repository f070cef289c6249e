/*
 * Plain holder pairing the bytes to sign with their business id.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

public class SignDataObj {
    /**
     * 待签名数据
     */
    public byte[] signData;
    /**
     * 签名业务id
     */
    public String businessId;

}

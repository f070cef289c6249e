/*
 * Static helpers for the signing flow: reading streams into byte arrays, filling PlainData with
 * the encoded handwriting track, building encrypted upload packets (an XML packet, a JSON packet,
 * a batch with one packet per template, and a seal packet), GZIP compression, toggling a dialog's
 * mShowing field by reflection, hex dumps and request JSON checks. All four packet builders follow
 * the same pattern: a key is made by Base64-decoding genRandom(24), that key is encrypted with the
 * server certificate's public key, the payload is encrypted with the key, and certificate info
 * selector 2 is stored as EncCertSN. The JSON and seal packets add a CRC32 digest of the Base64
 * ciphertext. Most failures are printed and turned into a null return.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.beans.DeviceInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.AnySignRoot;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.Digest;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ExtInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.FormInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.AnySignSealRoot;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealBioHash;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealCertOID;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealClientOS;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealDigest;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealFormInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealOriginal;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealPlainData;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealUSignArray;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SignDataObj;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.BioFeature;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.CertOID;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.Device;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.P10Data;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.PlainData;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.Script;
import cn.org.bjca.anysign.android.R3.api.brush.SignCache;
import cn.org.bjca.anysign.android.R3.api.brush.SignDataStore;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.util.TextEncoder;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;
import cn.org.bjca.wsecx.WSecXInterfaceImpl;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /** 将inputstream转为byte数组 **/
    public static byte[] getByteArrayFromInputStream(InputStream inputStream) {
        // Stays null when any exception occurs; only its message is printed.
        byte[] result = null;
        try {
            BufferedInputStream bf = new BufferedInputStream(inputStream);
            // available() is only an estimate, so the buffer is never smaller than 1024 bytes; for
            // example, when available() is 0 the buffer is 1024 bytes.
            byte[] buffer = new byte[Math.max(bf.available(), 1024)];
            // This is only the starting capacity; the output stream grows as the loop writes to
            // it.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(bf.available());
            while (true) {
                int count = bf.read(buffer);
                if (count == -1) {
                    break;
                }
                bos.write(buffer, 0, count);
            }
            // Closing the buffered wrapper also closes the caller's stream.
            bf.close();
            result = bos.toByteArray();
            bos.close();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * 将笔迹信息编码后填入pd。
     * 
     * @param signer
     *            签名人
     * @param pd
     *            out参数
     */
    public static final void setEncodedTrackInfo(Signer signer, PlainData pd, int penColor,
            String strokes, int totalPoints, int screenWidth, int screenHeight) {
        // Drops the alpha byte and keeps RGB, so opaque red 0xFFFF0000 becomes 16711680 and opaque
        // black becomes 0.
        int color = 0x00FFFFFF & penColor;
        // Objects already present in pd are reused and only missing ones are created, so other
        // fields in existing objects keep their values.
        if (null == pd.P10Data) {
            pd.P10Data = new P10Data();
        }
        if (null == pd.CertOID) {
            pd.CertOID = new CertOID();
        }

        pd.CertOID.IDNumber = signer.IDNumber;
        pd.CertOID.IDType = signer.IDType;

        if (null == pd.CertOID.BioFeature) {
            pd.CertOID.BioFeature = new BioFeature();
        }
        if (null == pd.CertOID.BioFeature.Script) {
            pd.CertOID.BioFeature.Script = new Script();
        }

        pd.CertOID.BioFeature.Script.Color = Integer.toString(color);
        pd.CertOID.BioFeature.Script.Data = TextEncoder.encode(strokes);
        pd.CertOID.BioFeature.Script.Count = String.valueOf(totalPoints);

        // Device is always replaced; the fixed 99999 width and height sit in Device, while the
        // real drawing area goes into RefWidth and RefHeight.
        pd.CertOID.BioFeature.Script.Device = new Device();
        pd.CertOID.BioFeature.Script.Device.Width = 99999;
        pd.CertOID.BioFeature.Script.Device.Height = 99999;
        pd.CertOID.BioFeature.Script.Device.DeviceID = android.os.Build.ID;
        pd.CertOID.BioFeature.Script.Device.DeviceName = "ANDROID_PAD_" + android.os.Build.DEVICE;
        pd.CertOID.BioFeature.Script.Device.DriverVer = "v1.0";
        pd.CertOID.BioFeature.Script.Device.PressMax = "1024";
        pd.CertOID.BioFeature.Script.Device.SampleRate = "1024";

        pd.CertOID.BioFeature.Script.RefHeight = screenHeight;
        pd.CertOID.BioFeature.Script.RefWidth = screenWidth;
    }

    public static String getUploadDataGram(Context context, ConfigManager configManager, String data)
            throws ConfigNotFoundException, BadFormatException {
        WSecXInterfaceImpl wSecXInterface = new WSecXInterfaceImpl(context);
        // Called outside the try, so ConfigNotFoundException and BadFormatException thrown here
        // reach the caller as declared; failures inside the try return null instead.
        String cert = configManager.getServerCert();
        try {
            // A fresh random key is made for every packet and is sent only in RSA-encrypted form
            // in EncKey.
            byte[] key = wSecXInterface.Base64Decode(wSecXInterface.genRandom(24));
            return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<BJCAROOT>")
                    .append("<Version>1</Version>")
                    .append("<EncKey>" + wSecXInterface.RSAPubKeyEncrypt(key, cert) + "</EncKey>")
                    .append("<Cert>")
                    .append("<EncCertSN>" + wSecXInterface.getCertInfo(cert, (byte) 2) + "</EncCertSN>")
                    .append("<EncCertKeyID>N/A</EncCertKeyID>")
                    .append("<EncAlg>1</EncAlg>")
                    .append("</Cert>")
                    .append("<EncData>"
                            + wSecXInterface.Base64Encode(DigestUtil.desEncrypt(data.getBytes("UTF-8"), key))
                            + "</EncData>")
                    .append("<SignCertSN>NA</SignCertSN>")
                    .append("<SignValue>NULL</SignValue>")
                    .append("</BJCAROOT>")
                    .toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param context
     *            调用者的上下文
     * @param configManager
     *            调用者传入的配置对象
     */
    public static final String getUploadDataGramV2(Context context, ConfigManager configManager,
            ArrayList<SignatureObj> signatures,
            ArrayList<DataObj> datas,
            ArrayList<CachetObj> cachetObjs,
            String orderNumber,
            String orderHash,
            DeviceInfo deviceInfo,
            String channel) {

        WSecXInterfaceImpl wSecXInterface = DigestUtil.getWSecXInterface(context);

        AnySignRoot root = new AnySignRoot();
        FormInfo root_EncData = new FormInfo();

        // The key is made before the certificate lookup, so it is generated even when the lookup
        // then fails.
        byte[] key = wSecXInterface.Base64Decode(wSecXInterface.genRandom(24));

        // 设置根标签中信息，应该是从配置对象中取出证书进行处理
        try {
            String cert = configManager.getServerCert();
            root.Version = "4.7";
            root.EncKey = wSecXInterface.RSAPubKeyEncrypt(key, cert);
            root.EncCertSN = wSecXInterface.getCertInfo(cert, (byte) 2);
        }
        catch (ConfigNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        catch (BadFormatException e) {
            e.printStackTrace();
            return null;
        }

        root_EncData.WONo = orderNumber;
        root_EncData.WOHash = orderHash;

        root_EncData.Channel = channel;
        root_EncData.USignArray = signatures;
        root_EncData.DataArray = datas;
        root_EncData.CachetArray = cachetObjs;
        root_EncData.ExtInfo = new ExtInfo();
        // IsUnit is set only when there is at least one cachet; otherwise it keeps FormInfo's
        // default.
        if (cachetObjs != null && cachetObjs.size() > 0) {
            root_EncData.IsUnit = true;
        }

        // The lists are serialized here, so changing them after this call does not alter the
        // returned packet.
        String encDataStr = root_EncData.getJsonStr();

        try {
            // The payload is encrypted with EncryptEngine under the key, unlike the XML packet,
            // and then Base64-encoded without line breaks.
            root.EncData = Base64.encodeToString(EncryptEngine.encryptData(encDataStr.getBytes("UTF-8"), key), Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        root.Digest = new Digest();
        root.Digest.Alg = "CRC32";
        // The CRC32 is taken over the Base64 ciphertext text, not over the plain JSON.
        root.Digest.Value = DigestUtil.crc32Hex(root.EncData.getBytes());

        return root.getJsonStr();
    }

    /**
     * Builds one JSON packet per template, each sharing the same signatures and cachets; with no
     * templates the result is an empty list.
     */
    public static final ArrayList<String> getUploadDataGramV2Batch(Context context, ConfigManager configManager,
            SignDataStore signDataStore,
            DeviceInfo deviceInfo,
            String channel) {
        try {
            ArrayList<SignatureObj> signatures = signDataStore.getSignatures();
            ArrayList<DataObj> datas = signDataStore.getDatas();
            ArrayList<Template> tempaltes = signDataStore.getTemplates();
            ArrayList<CachetObj> cachetObjs = signDataStore.getCachets();

            ArrayList<String> signDataStrs = new ArrayList<String>();

            ArrayList<DataObj> tempDatas = new ArrayList<DataObj>();
            int len = tempaltes.size();
            for (int i = 0; i < len; i++) {
                Template template = tempaltes.get(i);
                tempDatas.add(template);
                // Only the first packet carries the shared data objects besides its template: with
                // templates [T0, T1] and datas [D], the packets get [T0, D] and [T1].
                if (i == 0) {
                    tempDatas.addAll(datas);
                }
                int signLen = signatures.size();
                for (int j = 0; j < signLen; j++) {
                    SignatureObj signatureObj = signatures.get(j);
                    if (signatureObj instanceof BatchSignatureObj) {
                        // Switches each batch signature to the sign rule for template i before
                        // serializing; a nonzero return is only logged as a count mismatch, and
                        // the packet is still built.
                        int ruleCount = ((BatchSignatureObj) signatureObj).selectSignRule(i);
                        if (ruleCount != 0) {
                            Log.w("AnySignLogger",
                                    String
                                            .format("BatchSignatureObj:%d's number of sign rules:%d mismatch with the number of templates:%d",
                                                    signatureObj.Cid, ruleCount, len));
                        }
                    }
                }
                // The template's serial and serialHash become the order number and order hash; a
                // null result from the builder is added to the list as it is.
                String signData = Util.getUploadDataGramV2(context, configManager,
                        signatures,
                        tempDatas,
                        cachetObjs,
                        template.serial,
                        template.serialHash,
                        deviceInfo,
                        channel);
                signDataStrs.add(signData);
                // Clearing the reused list is harmless because the builder has already serialized
                // tempDatas into the returned string.
                tempDatas.clear();
            }

            return signDataStrs;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 对字符串进行GZIP压缩。
     * 
     * @param str
     *            待压缩的字符串
     * @return 压缩结果按ISO-8859-1转成的字符串
     * @throws IOException
     */
    public static String compress(String str) throws IOException {
        // Null and empty input are returned unchanged, without compression.
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes() uses the platform default charset.
        gzip.write(str.getBytes());
        gzip.close();
        // ISO-8859-1 maps each byte to exactly one char, so encoding the result with ISO-8859-1
        // gives back the exact GZIP bytes.
        return out.toString("ISO-8859-1");
    }

    /** 通过反射将对话框的mShowing置为false。 **/
    public static void setDialogStatic(Dialog dialog) {
        try {
            // getDeclaredField looks only at the direct superclass of the runtime class, so this
            // works only when that superclass declares mShowing; otherwise the exception is
            // printed and the dialog is left as it was.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDialogDismissable(Dialog dialog) {
        try {
            // Same lookup as setDialogStatic, but it sets mShowing to true.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成包含编码后笔迹信息的PlainData
     * 
     * @param siger
     *            签名人
     * @param penColor
     *            笔迹颜色
     * @param strokes
     *            笔迹数据
     * @param totalPoints
     *            笔迹点数
     * @param screenWidth
     *            绘制区宽度
     * @param screenHeight
     *            绘制区高度
     */
    public final static PlainData getEncodedTrackInfo(Signer siger, int penColor,
            String strokes, int totalPoints, int screenWidth, int screenHeight) {
        // Same alpha-dropping mask as setEncodedTrackInfo.
        int color = 0x00FFFFFF & penColor;
        PlainData pd = new PlainData();

        // Unlike setEncodedTrackInfo, this always builds fresh P10Data, CertOID and BioFeature
        // objects.
        pd.P10Data = new P10Data();

        pd.CertOID = new CertOID();
        pd.CertOID.BioFeature = new BioFeature();
        if (null == pd.CertOID.BioFeature.Script) {
            pd.CertOID.BioFeature.Script = new Script();
        }

        pd.CertOID.IDNumber = siger.IDNumber;
        pd.CertOID.IDType = siger.IDType;

        pd.CertOID.BioFeature.Script.Color = Integer.toString(color);
        pd.CertOID.BioFeature.Script.Data = TextEncoder.encode(strokes);
        pd.CertOID.BioFeature.Script.Count = String.valueOf(totalPoints);
        pd.CertOID.BioFeature.Script.Device = new Device();
        pd.CertOID.BioFeature.Script.Device.Width = 99999;
        pd.CertOID.BioFeature.Script.Device.Height = 99999;
        pd.CertOID.BioFeature.Script.Device.DeviceID = android.os.Build.ID;
        pd.CertOID.BioFeature.Script.Device.DeviceName = "ANDROID_PAD_" + android.os.Build.DEVICE;
        pd.CertOID.BioFeature.Script.Device.DriverVer = "v1.0";
        pd.CertOID.BioFeature.Script.Device.PressMax = "1024";
        pd.CertOID.BioFeature.Script.Device.SampleRate = "1024";

        pd.CertOID.BioFeature.Script.RefHeight = screenHeight;
        pd.CertOID.BioFeature.Script.RefWidth = screenWidth;

        return pd;
    }

    public static PlainData getPointsFromSigObj(SignatureObj signatureObj) {
        // Returns the signature object's own Points reference, which may be null; changes made
        // through it change the signature object.
        return signatureObj.Points;
    }

    public static FileOutputStream getFileOutputStream(String path) {
        File file = new File(path);
        try {
            // createNewFile does nothing when the file already exists, and the FileOutputStream
            // then truncates it; a missing parent directory raises an IOException and leads to
            // null.
            file.createNewFile();
            return new FileOutputStream(file);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readAll(InputStream stream) throws IOException {
        int byt = -1;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads one byte per call until -1 and does not close the caller's stream.
        while ((byt = stream.read()) != -1) {
            bos.write(byt);
        }
        byte[] bytes = bos.toByteArray();
        bos.close();
        return bytes;
    }

    /**
     * 字节数组转16进制字符串
     * 
     * @param b
     *            字节数组
     * @return 16进制字符串
     */
    public static String bytes2HexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff", and single digits are
            // zero-padded, so 0x0A gives "0a".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex;
            // Adds a newline after every 16th byte: 17 bytes give 32 hex chars, a newline, then 2
            // more, and exactly 16 bytes end with a newline.
            if ((i + 1) % 16 == 0 && i != 0) {
                result += "\n";
            }
        }
        return result;
    }

    public static void validateJsonData(String jsonData) throws WrongContextIdException {
        // Null or empty input is rejected before any parsing.
        if (jsonData == null || jsonData.length() <= 0) {
            throw new WrongContextIdException("json data can not be null");
        }
        try {
            JSONObject object = new JSONObject(jsonData);
            // Input with no bjcaxssrequest object passes without further checks.
            JSONObject request = object.optJSONObject("bjcaxssrequest");
            if (request != null) {
                // getJSONArray throws JSONException when submitinfo is missing or is not an array,
                // and that is reported below as a format error.
                JSONArray array = request.getJSONArray("submitinfo");
                if (array == null) {
                    throw new WrongContextIdException("username and identitycardnbr can not be null");
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // optString returns an empty string for a missing key, so a missing field is
                    // rejected the same way as an empty one; the first bad entry raises the
                    // exception.
                    String username = obj.optString("username");
                    String identitycardnbr = obj.optString("identitycardnbr");
                    if (username == null || "".equals(username)) {
                        throw new WrongContextIdException("username not be null or \"\"");
                    }
                    if (identitycardnbr == null || "".equals(identitycardnbr)) {
                        throw new WrongContextIdException("identitycardnbr not be null or \"\"");
                    }
                }
            }
        }
        catch (JSONException e) {
            throw new WrongContextIdException("json format is not right:" + e.getMessage());
        }
    }

    /**
     * 生成印章签名的上传数据包
     */
    public static final String getSealUploadDataGramV1(Context context,
            ConfigManager configManager,
            String channel,
            SparseArray<SignCache> signatures,
            SparseArray<String> sealImages,
            SparseArray<ArrayList<SealBioHash>> bioHashes,
            SignDataObj dataObj) {

        WSecXInterfaceImpl wSecXInterface = DigestUtil.getWSecXInterface(context);

        AnySignSealRoot root = new AnySignSealRoot();
        SealFormInfo root_EncData = new SealFormInfo();
        // Keys are sorted so that USignArray entries come out in ascending key order.
        List<Integer> signcache_order = new ArrayList<Integer>();
        for (int i = 0; i < signatures.size(); i++) {
            signcache_order.add(signatures.keyAt(i));
        }
        Collections.sort(signcache_order);

        try {
            String cert = configManager.getServerCert();
            // Here the key is made inside the try, so a failure anywhere from this point on yields
            // null.
            byte[] key = wSecXInterface.Base64Decode(wSecXInterface.genRandom(24));
            root.Version = AnySignBuild.sealSign_Version;
            root.EncKey = wSecXInterface.RSAPubKeyEncrypt(key, cert);
            root.EncCertSN = wSecXInterface.getCertInfo(cert, (byte) 2);

            root_EncData.Original = new SealOriginal(dataObj.signData, null);
            root_EncData.Channel = channel;
            root_EncData.EncAlg = AnySignBuild.sealSign_Default_Cert_Signing_Alg;
            ArrayList<SealUSignArray> usignArray = new ArrayList<SealUSignArray>();
            for (int i = 0; i < signatures.size(); i++) {
                SealUSignArray signInfo = new SealUSignArray();
                int key_i = signcache_order.get(i);
                SignCache cache = signatures.get(key_i);
                SignatureObj sigObj = cache.signature;
                signInfo.Signer = sigObj.Signer;
                // The image is looked up by the signature's Cid, not by the SparseArray key, and
                // is null when no image has that Cid.
                signInfo.Image = sealImages.get(sigObj.Cid);

                // A cache with a signature gets SignType "0", plus Points that carry the signer's
                // id type, id number and bio hashes for its Cid; otherwise it gets SignType "1"
                // and no Points.
                if (cache.hasSign) {
                    signInfo.SignType = "0";
                    signInfo.IsTSS = sigObj.IsTSS;
                    SealPlainData pData = new SealPlainData();

                    SealCertOID oid = new SealCertOID();
                    oid.Version = AnySignBuild.sealSign_Point_version;
                    oid.IDType = sigObj.Signer.getSignerType();
                    oid.IDNumber = sigObj.Signer.getSignerId();
                    oid.BioHash = bioHashes.get(sigObj.Cid);
                    oid.ClientOS = new SealClientOS();

                    pData.CertOID = oid;
                    signInfo.Points = pData;

                }
                else {
                    signInfo.SignType = "1";
                }
                usignArray.add(signInfo);
            }
            root_EncData.USignArray = usignArray;

            String encDataStr = root_EncData.getJsonStr();

            root.EncData = Base64.encodeToString(EncryptEngine.encryptData(encDataStr.getBytes("UTF-8"), key), Base64.NO_WRAP);

            root.Digest = new SealDigest();
            root.Digest.Alg = "CRC32";
            // As in the JSON packet, the CRC32 is computed over the Base64 ciphertext.
            root.Digest.Value = DigestUtil.crc32Hex(root.EncData.getBytes());

            return root.getJsonStr();
        }
        catch (Exception e) {
            // Any failure while building the packet is printed, and the method falls through to
            // return null.
            e.printStackTrace();
        }

        return null;
    }

}

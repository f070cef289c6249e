/*
 * Bridges a hybrid web page to a handwriting-signature SDK, the device camera, a QR scanner and
 * the SMS composer, and reports results through Cordova CallbackContext objects. initCA must run
 * first: it builds the shared SignatureAPI from a JSON list of signers, registers photo slots,
 * commits, and installs a listener that saves each finished signature as a PNG. The show* methods
 * store the caller's callback and the policyId, cid and counter values in static fields. Later
 * calls (the signature listener, savePhopo, saveNoCaPhopo) rebuild file paths from those fields,
 * so nothing may change them in between. The rest are bitmap compression and file helpers.
 */
package com.n22.android.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.org.bjca.anysign.android.R3.api.BioType;
import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.SignatureAPI;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

import com.google.zxing.activity.CaptureActivity;
import com.n22.android.util.CaUtil;
import com.n22.android.util.CheckUtil;
import com.n22.android.util.FileUtil;
import com.n22.android.util.JsonUtil;
import com.n22.android.util.Path;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

public class MABjCaPlugin {

    /**
     * One SDK instance shared by every plugin instance; initCA resets and replaces it, and all
     * later signing, evidence and datagram calls go through it.
     */
    public static SignatureAPI api;
    String CA = "";
    int INIT_CA = 1;
    /**
     * Signer codes chosen by stringtoCode from a signer type string and passed to CaUtil when
     * signature objects are created and when the signing dialog is opened.
     */
    int SIGN_INDEX_APPLICANT = 20;
    int SIGN_INDEX_INSURED = 21;
    int SIGN_INDEX_MARKET = 22;
    int SIGN_INDEX_38 = 30;
    int SIGN_INDEX_MARKET_TWO = 23;
    int SIGN_INDEX_INSURED_RELATION = 24;
    int SIGN_INDEX_ERGUARDIAN = 25;
    int SIGN_INDEX_WITNESS = 26;
    int SIGN_INDEX_REFEREES = 209;
    int SIGN_INDEX_PROVISIONAL_AGENT = 210;
    int SIGN_INDEX_REFEREES_MANAGER = 211;
    int SIGN_INDEX_INSURENT_TWO = 212;
    int SIGN_INDEX_INSURENT_THREE = 213;
    int SIGN_INDEX_INSURENT_FOUR = 214;
    int SIGN_INDEX_INSURENT_FIVE = 215;
    /**
     * Static so that asynchronous results (the signature listener, savePhopo, saveNoCaPhopo) reach
     * whichever callback the most recent show* call stored.
     */
    public static CallbackContext resultCallback;
    public static String policyId;
    /**
     * Running counter appended to every saved file name so repeated captures for the same cids get
     * distinct names; each capture step increments it before building its path.
     */
    public static int num;
    /**
     * signCid and photoCid record the cids of the last camera request so savePhopo can rebuild the
     * same file path and tag the evidence.
     */
    public static int signCid;
    public static int photoCid;
    Context activity;


    /**
     * 初始化CA
     */
    private String initCA(final CallbackContext callbackContext,final Context activity,String data){
        // Expects data to be a JSON array of signer maps with MASignerType, MASignerName,
        // MASignerIdNo and MATemplateType; an empty array makes the get(0) below throw.
        System.out.println("进入CA初始化");
        List<Map<String,String>> signerList=(List<Map<String,String>>)JsonUtil.jsonToObject(data,List.class);
        System.out.println("进入CA初始化"+signerList);
        // Resetting before initApi clears the previous policy's signer and photo objects from the
        // old instance.
        if(null!=api)
            //重置
            api.reset();

        // The template type is taken from the first signer only, so every entry is assumed to
        // share it.
        api = CaUtil.initApi(12,activity,"123",signerList.get(0).get("MATemplateType")+"");
        //签名签字对象的添加
        for (int i = 0; i <signerList.size() ; i++) {
            // Each entry becomes one signature object; an exception for one signer is printed and
            // the loop continues with the next signer.
            Map<String,String> map=signerList.get(i);
            try {

                // A map without MASignerType throws NullPointerException here, which the
                // RuntimeException catch absorbs, so that signer is silently skipped.
                if(!map.get("MASignerType").equals("HD_SIGNERMUTIINFO")) {
                    api.addSignatureObj(CaUtil.createSignatureObj(stringtoCode(map.get("MASignerType")), true, map.get("MASignerName")+"", map.get("MASignerIdNo"), stringToKeyword(map.get("MATemplateType"),map.get("MASignerType"))));
                }else{
                    // HD_SIGNERMUTIINFO maps to code 30 and gets a signature object that carries
                    // this fixed text, with the stringToKeyword result as its keyword.
                    String message = "本人已阅读保险条款、产品说明书和投保提示书，了解本产品的特点和保单利益的不确定性。";
                    api.addSignatureObj(CaUtil.create38SigntrueObj(stringtoCode(map.get("MASignerType")),stringToKeyword(map.get("MATemplateType"),map.get("MASignerType")),true, message, map.get("MASignerName"), map.get("MASignerIdNo")));
                }
            } catch (WrongContextIdException e) {
                e.printStackTrace();
            } catch (BadFormatException e) {
                e.printStackTrace();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        //添加照片对象
        for (int i = 0; i < 50; i++) {
            // Fifty slots are registered, cids 500 to 549; a photo cid sent later by the page must
            // fall in this range to match a registered object.
            try {
                //照片类型编号从500起顺序递增
                api.addPhotoObj(CaUtil.createPhotoObj(500+i, true, false));
            } catch (WrongContextIdException e) {
                e.printStackTrace();
            } catch (BadFormatException e) {
                e.printStackTrace();
            }
        }

        // commit follows all add calls so the SDK sees the complete set of signature and photo
        // objects.
        api.commit();
        //设置监听
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            // Runs once per completed signature. For policyId "P1", cid 20 and num rising to 3,
            // the PNG goes to Path.getCaSignature()+"P1/20-3.png" and the page receives the same
            // name under Path.getH5CaSignature().
            @Override
            public void onSignatureResult(int cid, Bitmap bitmap) {
                MABjCaPlugin.num++;
                System.out.println("进入CA返回="+cid);
                // Uses the static policyId, so the showSign* call that opened the dialog must have
                // set it first.
                String path= Path.getCaSignature()+policyId+"/"+cid+"-"+num+".png";
                saveBitmapFile(bitmap,path);
                saveBitmapFile(bitmap, Environment.getExternalStorageDirectory()+"/"+"BBB.png");
                MABjCaPlugin.resultCallback.success(Path.getH5CaSignature()+policyId+"/"+cid+"-"+num+".png");
            }

            @Override
            public void onDataDeleted(int i, boolean b) {

            }

            @Override
            public void onBufferSaved(boolean b) {

            }

            @Override
            public void onDialogCancel(int i) {

            }

            @Override
            public void onDialogDismiss(int i) {

            }

            @Override
            public void onSignTrack(int i, String s) {

            }

            @Override
            public void onLowMemory() {

            }
        });
        // Nothing is sent to the callback here; the caller only gets this fixed string back.
        return "11111";
    }

    /**
     * 带参数显示签字界面
     */
    private void showSignViewWithInfo(final CallbackContext callbackContext, Context activity, String data){
        // resultCallback is static, so the last caller of any show* method receives the next
        // result.
        this.resultCallback = callbackContext;
        // The policyId check rejects ids whose canonical path leaves the signature directory, such
        // as "../x", before any path is built from it.
        Map<String,String> params=(Map<String,String>) JsonUtil.jsonToObject(data,Map.class);
        String id = params.get("policyId");
        if (!isWithin(Path.getCaSignature(), id + "")) {
            callbackContext.error("参数错误");
            return;
        }
        this.policyId = id;

        // Opens the signing dialog for the signer code of MASignerType; an unknown type yields
        // code 0.
        CaUtil.openCADialog(callbackContext,this.api,stringtoCode(params.get("MASignerType")));
    }
    /**
     * 批量
     */
    private void showSignMutiViewWithInfo(final CallbackContext callbackContext,Context activity ,String data){
        // Same flow as showSignViewWithInfo, but the dialog code comes from MATemplateType run
        // through stringtoCode.
        this.resultCallback = callbackContext;
        Map<String,String> params=(Map<String,String>) JsonUtil.jsonToObject(data,Map.class);
        String id = params.get("policyId");
        if (!isWithin(Path.getCaSignature(), id + "")) {
            callbackContext.error("参数错误");
            return;
        }
        this.policyId = id;
        CaUtil.openCADialog(callbackContext,this.api,stringtoCode(params.get("MATemplateType")));
    }

    /**
     * 带参数打开相机界面
     */
    private void showCamaraViewWithInfo(final CallbackContext callbackContext,final Context activity,String data){
        this.resultCallback = callbackContext;
        // p_cid and s_cid may arrive as JSON numbers or strings; converting through String and
        // Double accepts both "500" and "500.0". A missing key becomes "null" and throws
        // NumberFormatException.
        Map<String,Object> params=(Map<String,Object>) JsonUtil.jsonToObject(data,HashMap.class);
        String id = params.get("policyId")+"";
        // Validated against external storage here because the photo is written under that
        // directory, not under the signature directory.
        if (!isWithin(Environment.getExternalStorageDirectory().getPath(), id)) {
            callbackContext.error("参数错误");
            return;
        }
        this.policyId = id;
        String p_cid = params.get("p_cid")+"";
        Double dp = new Double(p_cid);
        String s_cid = params.get("s_cid")+"";
        Double ds = new Double(s_cid);
        this.photoCid = dp.intValue();
        // num is incremented before the path is built, so savePhopo must read the same num later.
        // Example: policyId "P1", p_cid 500, s_cid 212, num 4 gives ".../P1/500-212-4.png".
        this.num++;
        this.signCid = ds.intValue();
        String path = Environment.getExternalStorageDirectory().getPath()+"/"+policyId+"/"+photoCid+"-"+signCid+"-"+this.num+".png";
        File out = new File(path);
        // The camera app writes to the given file but does not create missing folders, so the
        // policy folder is created first.
        if (!out.getParentFile().isDirectory()) {
            File file = new File(out.getParent());
            file.mkdirs();
        }
        String filePath=Environment.getExternalStorageDirectory().getPath()+"/"+policyId+"/"+photoCid+"-"+signCid+"-"+this.num+".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File imagePhoto = new File(filePath);
            String newPath = imagePhoto.getAbsolutePath();
            takePhotoBiggerThan7(newPath,activity,photoCid);

        } else {
            Intent intent;
            intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // photoCid doubles as the request code, so the activity result can tell which photo
            // slot it belongs to.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            ((Activity)activity).startActivityForResult(intent, photoCid);
        }
    }

    /**
     * 直接打开相机界面
     */
    private void showCamaraView(final CallbackContext callbackContext,final Context activity,String data){
        this.resultCallback = callbackContext;
        Map<String,Object> params=(Map<String,Object>) JsonUtil.jsonToObject(data,HashMap.class);
        System.out.println(params);
        // A non-numeric p_cid throws here, before the policyId check runs.
        String p_cid = params.get("p_cid")+"";
        Double dp = new Double(p_cid);
        String id = params.get("policyId")+"";
        if (!isWithin(Environment.getExternalStorageDirectory().getPath(), id)) {
            callbackContext.error("参数错误");
            return;
        }
        this.policyId = id;
        this.photoCid = dp.intValue();
        String s_cid = params.get("s_cid")+"";
        Double ds = new Double(s_cid);
        this.signCid = ds.intValue();
        this.num++;
        // "318" is appended directly after num, so num 4 gives "500-212-4318.png"; saveNoCaPhopo
        // rebuilds this exact name.
        String path = Environment.getExternalStorageDirectory().getPath()+"/"+policyId+"/"+photoCid+"-"+signCid+"-"+this.num+"318.png";
        File out = new File(path);
        if (!out.getParentFile().isDirectory()) {
            File file = new File(out.getParent());
            file.mkdirs();
        }
        String filePath=Environment.getExternalStorageDirectory().getPath()+"/"+policyId+"/"+photoCid+"-"+signCid+"-"+num+"318.png";
        // The fixed request code 318 marks this as the capture that saveNoCaPhopo answers, unlike
        // showCamaraViewWithInfo, which uses photoCid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File imagePhoto = new File(filePath);
            String newPath = imagePhoto.getAbsolutePath();
            takePhotoBiggerThan7(newPath,activity,318);
        } else {
            Intent intent;
            intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            ((Activity)activity).startActivityForResult(intent, 318);
        }
    }

    /**
     * 编辑图片
     */
    private void editPhoto(final CallbackContext callbackContext,final Context activity,String data){
        this.resultCallback = callbackContext;
        Map<String,Object> params=(Map<String,Object>) JsonUtil.jsonToObject(data,HashMap.class);
        System.out.println(params);
        // Only the last path segment is read, so the directory part of filePath does not affect
        // the cids.
        String url = params.get("filePath")+"";
        // Expects file names laid out like "500-212-3.png": p_cid and s_cid are the first two
        // "-"-separated parts. Non-digits throw NumberFormatException.
        String[] urlParts = url.split("/");
        String fileName = urlParts[urlParts.length -1];
        String p_cid = fileName.split("-")[0];
        String s_cid = fileName.split("-")[1];
        String policyId =params.get("policyId")+"";
        // The policyId must stay inside both the CA photo directory and external storage, since
        // getPhoo writes under the latter.
        if (!isWithin(Path.getCaPhoto(), policyId)
                || !isWithin(Environment.getExternalStorageDirectory().getPath(), policyId)) {
            callbackContext.error("参数错误");
            return;
        }
        // A name with no "-" makes the [1] access above throw before this point.
        getPhoo(activity,policyId,Integer.valueOf(p_cid),Integer.valueOf(s_cid));
    }

    /**
     * Returns true when baseDir/child resolves to baseDir itself or somewhere below it, after
     * canonicalisation resolves "..", "." and symlinks.
     */
    private static boolean isWithin(String baseDir, String child) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, child).getCanonicalPath();
            // Adding the separator stops a sibling like "/data/ab2" from passing for base
            // "/data/ab". An empty child resolves to base and passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // Any failure to resolve either path counts as outside.
            return false;
        }
    }
    /**
     * Re-shoots a photo for an existing slot: stores the cids and policyId from editPhoto in the
     * static fields so savePhopo can find the new file.
     */
    private void getPhoo(Context activity,String policyId,int photoCid,int signCid){
        this.photoCid = photoCid;
        this.signCid = signCid;
        this.policyId = policyId;
        // The counter moves on, so the new shot gets a fresh name and does not overwrite the file
        // being edited.
        this.num++;
        // The camera writes the photo where savePhopo reads it back.
        File out = new File(Environment.getExternalStorageDirectory().getPath()+"/"+this.policyId+"/"+this.photoCid+"-"+this.signCid+"-"+this.num+".png");
        if (!out.getParentFile().isDirectory()) {
            File file = new File(out.getParent());
            file.mkdirs();
        }
        // The FileProvider path is used here whatever the Android version.
        takePhotoBiggerThan7(out.getAbsolutePath(),activity,this.photoCid);
    }
    /**
     * 返回加密数据
     */
    private void getBjCaEnCodeWithInfo(final CallbackContext callbackContext,Context activity,String data){
        // Reads the SDK's upload datagram as a string; the datagram can only be read after initCA
        // and the signing steps have run.
        try {
            // With api still null this throws NullPointerException, which none of the catches
            // below handle.
            String enCode=api.getUploadDataGram()+"";
            callbackContext.success(enCode);
        } catch (SignatureNotGeneratedException e) {
            // Each of the three SDK failures gives the page the same error text.
            e.printStackTrace();
            callbackContext.error("生成失败");
            System.out.println("生成失败"+e);
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
            callbackContext.error("生成失败");
            System.out.println("生成失败"+e);
        } catch (BadFormatException e) {
            e.printStackTrace();
            callbackContext.error("生成失败");
            System.out.println("生成失败"+e);
        }
    }
    /**
     * 将拍摄的照片设为证据并回调照片路径
     */
    public void savePhopo(){
        try {
            // Same expression as the capture path in showCamaraViewWithInfo and getPhoo; any
            // change to one must be mirrored here.
            String filePath=Environment.getExternalStorageDirectory().getPath()+"/"+policyId+"/"+photoCid+"-"+signCid+"-"+num+".png";
            // The photo is read back from the path built in showCamaraViewWithInfo. signCid and
            // photoCid must still hold the values used when the camera was opened.
            api.setEvidence(signCid, photoCid, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, FileUtil.loadFileByte(filePath),true,photoCid);
            //显示照片
            resultCallback.success(filePath);
        } catch (WrongContextIdException e) {
            e.printStackTrace();
        }
    }
    /**
     * 回调无CA照片的路径
     */
    public void saveNoCaPhopo(){
        // Only reports the path; unlike savePhopo, nothing is registered with the SDK.
        String filePath=Environment.getExternalStorageDirectory().getPath()+"/"+policyId+"/"+photoCid+"-"+signCid+"-"+num+"318.png";
        resultCallback.success(filePath);
    }




    /**
     * Maps a signer type string to its signer code; anything unlisted returns 0, and a null string
     * throws NullPointerException.
     */
    private int stringtoCode(String string){
        int code=0;
        // Several document families share a code, e.g. MASignerApplication and
        // ZHContactApplication both give SIGN_INDEX_APPLICANT (20).
        if(string.equals("MASignerApplication")||string.equals("ZHSignerApplication")||string.equals("MAAgreementApplication")||string.equals("MAFinanceApplication")||string.equals("ZHContactApplication")) {
            code = SIGN_INDEX_APPLICANT;
        }else  if(string.equals("MASignerInsurent")||string.equals("ZHSignerInsurent")||string.equals("MAAgreementInsurent")||string.equals("MAFinanceInsurent")||string.equals("ZHContactInsurent")) {
            code = SIGN_INDEX_INSURED;
        }else  if(string.equals("MASignerSalesman")||string.equals("MAAgreementSalesman")||string.equals("MAFinanceSalesman")) {
            code = SIGN_INDEX_MARKET;
        }else  if(string.equals("HD_SIGNERMUTIINFO")) {
            code = SIGN_INDEX_38;
        }else  if(string.equals("MASignerSecondSalesman")||string.equals("MAAgreementSecondSalesman")) {
            code = SIGN_INDEX_MARKET_TWO;
        }else  if(string.equals("MASignerAddInsurent")) {
            code = SIGN_INDEX_INSURED_RELATION;
        }else  if(string.equals("MASignerGuardian")) {
            code = SIGN_INDEX_ERGUARDIAN;
        }else  if(string.equals("ZHContactObserver")) {
            code = SIGN_INDEX_WITNESS;
        }else if(string.equals("MAReferees")){
            code = SIGN_INDEX_REFEREES;
        }else if(string.equals("MAProvisionalAgent")){
            code = SIGN_INDEX_PROVISIONAL_AGENT;
        }else if(string.equals("MARefereesManager")){
            code = SIGN_INDEX_REFEREES_MANAGER;
        }else if(string.equals("MASignerInsurentTwo")){
            code = SIGN_INDEX_INSURENT_TWO;
        }else if(string.equals("MASignerInsurentThree")){
            code = SIGN_INDEX_INSURENT_THREE;
        }else if(string.equals("MASignerInsurentFour")){
            code = SIGN_INDEX_INSURENT_FOUR;
        }else if(string.equals("MASignerInsurentFive")){
            code = SIGN_INDEX_INSURENT_FIVE;
        }
        return code;
    }

    /**
     * Picks the label text handed to CaUtil as the signature object's keyword; an unknown signer
     * type is returned unchanged as its own keyword.
     */
    private  String stringToKeyword(String MATemplateType,String MASignerType){
        String value="";
        // An empty or null template type is replaced with a placeholder so the equals calls below
        // cannot fail on it.
        if(CheckUtil.isEmpty(MATemplateType)){
            MATemplateType="未接收到";
            System.out.println("未接收到");
        }

        // Branch order matters: MASignerApplication gets "投保人：" for every template except the one
        // compared here, which falls through to the later "投保人签名：" branch.
        if(!MATemplateType.equals("1402905806475")&&MASignerType.equals("MASignerApplication")) {
            value = "投保人：";
        }else if(MASignerType.equals("MASignerInsurent")){
            value="主被保险人：";
        }else if(MASignerType.equals("MASignerSalesman")){
            value="业务人员：";
        }else if(MASignerType.equals("HD_SIGNERMUTIINFO")){
            value="本人已阅读保险条款、产品说明书和投保提示书，";
        }else if(MASignerType.equals("MASignerSecondSalesman")){
            value="第二业务人员：";
        }

        else if(MATemplateType.equals("1402905806475")&&MASignerType.equals("MASignerApplication")) {
            value = "投保人签名：";
        }else if(MASignerType.equals("ZHSignerInsurent")){
            value="被保险人签名：";
        }else if(MASignerType.equals("ZHSignerApplication")){
            value="投保人签名：";
        }else if(MASignerType.equals("MAAgreementInsurent")){
            value="被保险人（或监护人）:";
        }else if(MASignerType.equals("MAAgreementApplication")){
            value="投保人:";
        }else if(MASignerType.equals("MAAgreementSalesman")||MASignerType.equals("MAFinanceSalesman")){
            value="业务人员:";
        }else if(MASignerType.equals("MAAgreementSecondSalesman")){
            value="第二业务人员:";
        }else if(MASignerType.equals("MAFinanceInsurent")||MASignerType.equals("ZHContactInsurent")){
            value="被保险人:";
        }else if(MASignerType.equals("MAFinanceApplication")||MASignerType.equals("ZHContactApplication")){
            value="投保人:";
        }else if(MASignerType.equals("MASignerAddInsurent")){
            value="家属附加合同被保险人";
        }else if(MASignerType.equals("MASignerGuardian")){
            value = "监护人：";
        } else if(MASignerType.equals("ZHContactObserver")){
            value = "见证人:";
        }else if(MASignerType.equals("MAReferees")){
            value="推荐人姓名：";
        }else if(MASignerType.equals("MAProvisionalAgent")){
            value="代理人姓名：";
        }else if(MASignerType.equals("MARefereesManager")){
            value="推荐人主管姓名:";
        }else if(MASignerType.equals("MASignerInsurentTwo")){
            value="被保险人二：";
        }else if(MASignerType.equals("MASignerInsurentThree")){
            value="被保险人三：";
        }else if(MASignerType.equals("MASignerInsurentFour")){
            value="被保险人四：";
        }else if(MASignerType.equals("MASignerInsurentFive")){
            value="被保险人五：";
        }else{
            // MASignerType must be non-null; every branch calls equals on it.
            value=MASignerType;
        }
        return value;
    }



    /**
     * 保存图片
     * @param bmp
     * @param path
     */
    public void saveBitmapFile(Bitmap bmp, String path){
        // Creates missing parent folders, then writes the bitmap as PNG; failures are only
        // printed.
        File file = new File(path);
        try {
            if (!file.getParentFile().isDirectory()) {
                File f = new File(file.getParent());
                f.mkdirs();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //压缩图片(质量压缩后按比例缩放)
    public   Bitmap comp(Bitmap image) {
        // Two-stage shrink: a JPEG quality loop aimed at about 50 KB, then subsampled decoding by
        // the longer side, then compressImage for a second quality pass.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Quality drops 10 per pass until the JPEG is at most 50 KB or quality 0 is reached. The
        // first pass repeats quality 100.
        while ( baos.toByteArray().length / 1024>50 && options >= 0) {  //循环判断如果压缩后图片是否大于50kb,大于继续压缩
            // Quality goes 100, 90, ..., 0; after the pass at 0, options becomes -10 and the loop
            // ends even if the data is still over 50 KB.
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 500;//目标高度
        float ww = 375f;//目标宽度
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int simpleSize = 1;
        // Example: 1500x1000 is wider than 375, giving 1500/375 = 4; 1000x2000 is taller than 500,
        // giving 2000/500 = 4. A square image matches neither branch and keeps 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            simpleSize = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            simpleSize = (int) (newOpts.outHeight / hh);
        }
        // Integer truncation can give 0, e.g. 380/375 gives 1 but a ratio under 1 is not possible
        // here; the guard keeps inSampleSize at least 1.
        if (simpleSize <= 0) {
            simpleSize = 1;
        }
        newOpts.inSampleSize = simpleSize;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }
    //质量压缩方法
    public Bitmap compressImage(Bitmap image) {
        // Returns a new bitmap decoded from the final JPEG bytes, not the input bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Stops once the JPEG is at most 50 KB (integer KB, so up to 51199 bytes) or after the
        // pass at quality 0.
        while (baos.toByteArray().length / 1024 > 50 && options >= 0) {    //循环判断如果压缩后图片是否大于50kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /*
     * 若要加载高分辨的图片，可以指定采样率，通过缩小图片来减少图片的内存。
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        // Decodes path subsampled by the larger of the width and height ratios, then scales to
        // exactly w by h.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);
        int srcWidth = opts.outWidth;// 获取图片的原始宽度
        int srcHeight = opts.outHeight;// 获取图片原始高度
        // 缩放的比例
        float widthRatio = 0.0f;
        float heightRatio;
        // When the image already fits both ratios stay 0, giving inSampleSize 0, which
        // BitmapFactory treats as 1.
        if (srcWidth <= w && srcHeight <= h) {
            heightRatio = 0.0f;
        } else {
            // Example: 2000x1500 into 500x500 gives ratios 4.0 and 3.0, so scale 4 decodes at
            // 500x375.
            widthRatio = (float) srcWidth / w;
            heightRatio = (float) srcHeight / h;
        }
        // 取宽高缩放比中较大者作为采样率
        int scale = (int) Math.max(widthRatio, heightRatio);
        opts.inJustDecodeBounds = false;
        // 设置了此属性一定要记得将值设置为false
        opts.inSampleSize = scale;
        // A decode failure returns null here rather than throwing.
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
        // The output is always stretched to exactly w×h, whatever the source aspect ratio; null when
        // the file cannot be decoded.
        Bitmap src = weak.get();
        return src == null ? null : Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * 压缩图片
     */
    public static boolean compressBitmap(String srcPath, int size, String outPath) {
        // Returns false only when the source cannot be decoded; a failure while writing outPath is
        // printed and the method still returns true.
        System.out.println("图片处理开始..");
        // The bitmap comes back already stretched to CaUtil.WIDTHPX by CaUtil.HEIGHTPX.
        Bitmap bitmap = convertToBitmap(srcPath, CaUtil.WIDTHPX, CaUtil.HEIGHTPX);// 按照分辨率压缩
        if (bitmap == null) {
            System.out.println("bitmap 为空");
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        System.out.println("图片分辨率压缩后：" + (baos.toByteArray().length / 1024) + "KB");
        // size is in KB. Quality drops by 1 each pass until the JPEG fits or quality 0 is reached.
        // For example, size 100 loops while the output is over 102400 bytes.
        while (baos.toByteArray().length > 1024 * size && quality > 0) {
            int subSize = setSubstractSize(baos.toByteArray().length / 1024);
            baos.reset();
            quality = quality - 1;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            System.out.println("图片压缩后：" + (baos.toByteArray().length / 1024) + "KB");
        }
        System.out.println("图片处理完成!" + (baos.toByteArray().length / 1024) + "KB");
        try {
            // The final JPEG bytes replace any existing file at outPath.
            FileOutputStream fos = new FileOutputStream(new File(outPath));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled after writing since the bitmap is no longer needed; it must not be used after
        // this.
        if (bitmap != null) {
            bitmap.recycle();
        }
        return true;
    }

    /**
     * 指定分辨率压缩
     */
    private static Bitmap compressByResolution(String srcPath, int maxWidth, int maxHeight) {
        // Decodes srcPath subsampled by the smaller of the two integer ratios, so at least one
        // side stays at or above its maximum when the source is large enough.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读取图片尺寸
        BitmapFactory.decodeFile(srcPath, newOpts);
        int srcWidth = newOpts.outWidth;// 获取图片的原始宽度
        int srcHeight = newOpts.outHeight;// 获取图片原始高度
        // Integer division: 4000x3000 with maximum 1000x1000 gives 4 and 3, so scale 3.
        int widthScale = srcWidth / maxWidth;
        int heightScale = srcHeight / maxHeight;
        int scale = 1;
        // 取宽高缩放比中较小者
        if (widthScale >= heightScale) {
            scale = heightScale;
        } else {
            scale = widthScale;
        }
        // A source smaller than the maximum gives ratio 0, raised to 1 so the image is decoded at
        // full size.
        if (scale < 1) {
            scale = 1;
        }
        System.out.println("图片分辨率压缩比例：" + scale);
        newOpts.inSampleSize = scale;
        newOpts.inJustDecodeBounds = false;// 读取图片内容
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 把bitmap放到内存中
        return bitmap;
    }

    /**
     * 根据图片大小(KB)返回质量递减值
     */
    private static int setSubstractSize(int qual) {
        int subSize = 0;
        // Maps a size in KB to a quality step, e.g. 800 KB gives 40 and 300 KB gives 10.
        if (qual > 1000) {
            subSize = 60;
        } else if (qual > 750) {
            subSize = 40;
        } else if (qual > 500) {
            subSize = 20;
        } else {
            subSize = 10;
        }
        return subSize;
    }
    /**
     * 打开二维码
     */
    private void showQrCodeView(final CallbackContext callbackContext,final Context activity,String data){
        // The scan result returns through the activity result with request code 1107, delivered to
        // the callback stored here.
        this.resultCallback = callbackContext;
        Intent intent = new Intent();
        intent.setClass(activity, CaptureActivity.class);
        ((Activity)activity).startActivityForResult(intent, 1107);
    }
    /**
     * 添加短信链接
     */
    private void showMessageView(final CallbackContext callbackContext,final Context activity,String data){
        this.resultCallback = callbackContext;
        // Expects a JSON object whose webURL becomes the SMS body; a missing key sends the text
        // "null".
        Map<String,Object> map = (Map<String,Object>) JsonUtil.jsonToObject(data,HashMap.class);
        String webURL = map.get("webURL")+"";
        // "smsto:" with no number lets the user choose the recipient in the composer.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body",webURL);
        intent.setType("vnd.android-dir/mms-sms");
        ((Activity)activity).startActivityForResult(intent, 1002);
    }

    /**
     * 递归删除文件或文件夹。
     *
     * @param file
     */
    private void deleteFile(File file) {
        // Directory contents are removed first because File.delete fails on a directory that is
        // not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            // Returns nothing and ignores delete's boolean result, so a file that cannot be
            // removed is left in place without notice.
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }
    /**
     * Android 7.0 及以上调用系统相机
     */
    private void takePhotoBiggerThan7(String newPath,Context activity,int requestCode) {
        // Any failure is printed and no camera starts, so the stored callback receives nothing for
        // this request.
        try {
            Uri imageUri = null;
            File imagePhoto = new File(newPath);
            // FileProvider throws IllegalArgumentException when the file lies outside the roots
            // configured for this authority; the catch below absorbs it.
            imageUri = FileProvider.getUriForFile(activity, "com.ixralix.msales.prod.provider", imagePhoto);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets read and write access to the content Uri through these flags;
            // without write access it cannot save the photo.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (imageUri != null) {
                // Routes the full-size image to the file instead of a thumbnail in the result
                // Intent; savePhopo, saveNoCaPhopo or the edit flow then read it from that path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }
            ((Activity)activity).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

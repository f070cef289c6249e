package cn.org.bjca.anysign.android.R3.api.Interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.BatchSignatureObj;
import cn.org.bjca.anysign.android.R3.api.BioType;
import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.SignRule;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.TemplateList;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

/**
 *  签名核心功能的调用接口
 */

public interface SignatureAPIInterface {

    /**
     * 反初始化函数，所有操作结束后释放资源
     */
    public void finalizeAPI();

    /**
     * 设置api运行的上下文context
     */
    public void setContext( Context context );

    /**
     * 添加批量签名的数据对象
     */
    @Deprecated
    public void addBatchSignatureObj( BatchSignatureObj batchSignatureObj ) throws WrongContextIdException, BadFormatException, RuntimeException;

    /**
     * 添加签名的数据信息对象
     */
    @Deprecated
    public void addDataObj( DataObj dataObj ) throws WrongContextIdException, RuntimeException;

    /**
     * 按cid与签名规则添加签名对象
     */
    public void addSignatureObj( int cid, SignRule signRule, String signer ) throws WrongContextIdException, BadFormatException, RuntimeException;

    /**
     * 按cid与签名规则添加签名对象，并指定尺寸
     */
    public void addSignatureObj( int cid, SignRule signRule, String signer, int width, int height ) throws WrongContextIdException, BadFormatException, RuntimeException;

    /**
     * 添加签名对象
     */
    public void addSignatureObj( SignatureObj data ) throws WrongContextIdException, BadFormatException, RuntimeException;

    /**
     * 添加多媒体对象
     */
    public void addMediaObj( MediaObj mediaObj ) throws WrongContextIdException, BadFormatException, RuntimeException;

    /**
     * 添加印章对象
     */
    public void addChachetObj( CachetObj cachetObj );

    /**
     * 添加图片对象
     */
    public void addPhotoObj( PhotoObj photo ) throws WrongContextIdException, BadFormatException;

    /**
     * 生成签名的包格式数据
     */
    public Object getUploadDataGram() throws SignatureNotGeneratedException, ConfigNotFoundException, BadFormatException;

    /**
     * 删除对应业务的签名数据
     */
    public boolean deleteBusinessSession( String businessId );

    /**
     * 删除对应业务的签名数据（包含子项）
     */
    public boolean deleteBusinessSessionWithSub( String businessId );

    /**
     * 恢复对应业务的数据
     */
    public boolean restoreBusiness( String businessId, String json );

    /**
     * 设置业务id与sessionId的对应关系
     */
    public void setBusinessSessionID( String businessId, String sessionId );

    /**
     * 是否已可以上传
     */
    public boolean isReadyToUpload();


    /**
     * 设置签名的模板
     */
    public void setTemplate( int cid, byte[] bytes, String temName ) throws WrongContextIdException, DataFormErrorException, RuntimeException;

    /**
     * 设置签名的模板，并指定配置文件名
     */
    public void setTemplate( int cid, byte[] fileData, String temName, String cfgFileName ) throws WrongContextIdException, DataFormErrorException, RuntimeException; 

    /**
     * 设置签名的模板列表
     */
    @Deprecated
    public void setTemplates( TemplateList templateList ) throws DataFormErrorException, RuntimeException;

    /**
     * 弹出对应cid的输入对话框
     */
    public void showInputDialog( int cid ) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException;

    /**
     * 按指定参数弹出对应cid的输入对话框
     */
    public void showInputDialog( int cid, SignatureObj.Parameters parameters ) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException;

    /**
     * 获取对应cid的签名bitmap
     */
    public Bitmap getSignatureBitmap( int cid );

    /**
     * 删除对应cid的数据
     */
    @Deprecated
    public void deleteData( int cid );

    /**
     * 设置对应cid的数据
     */
    @Deprecated
    public void setData( int cid, Object perCertData ) throws WrongContextIdException;

    /**
     * 提交
     */
    public void commit();

    /**
     * 重置
     */
    public void reset();

    /**
     * 打开拍摄功能，并且设定拍摄对应的cid
     */
    public boolean takePicture( int cid ) throws BadFormatException, WrongContextIdException, ApiNotInitializedException;

    /**
     * 开始对应cid的媒体录制
     */
    public boolean startMediaRecording( int cid, boolean allowLocation ) throws BadFormatException, ApiNotInitializedException, WrongContextIdException;

    /**
     * 开始媒体证据的录制
     */
    public boolean startMediaRecordingEvidence( int cid, MediaObj mediaObj, boolean preview, int evidenceCount, BioType biometricType, boolean allowLocation ) throws BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException;

    /**
     * 根据对应的cid停止当前正在进行的媒体录制操作
     */
    public boolean stopMediaRecording( int cid ) throws BadFormatException, ApiNotInitializedException, WrongContextIdException;

    /**
     * 拍摄照片，并且视为一条证据信息数据
     */
    public boolean takePictureEvidence( int cid, PhotoObj photo, int evidenceCount, BioType biometricType, boolean allowLocation ) throws BadFormatException, WrongContextIdException, ApiNotInitializedException, DocumentNotSpecifiedException;

    /**
     * 设置录制状态的回调监听器
     */
    public void setRecordStatusListener( RecordStatusListener recordStatusListener );

    /**
     * 获取当前api的版本信息
     */
    public String getAPIVersion();

    /**
     * 获取附加文件
     */
    public SparseArray<String> getAttachments();

    /**
     * 设置dialog的动画效果
     */
    public void setDialogAnimation( int wipeOffDialogAlpha );

    /**
     * 设置签名结果的回调监听器
     */
    public void setOnSignatureResultListener( OnSignatureResultListener callback );

    /**
     * 判断是否存在本地已缓存的记录
     * 
     */
    public boolean hasBufferedRecord( String recordGUID );

    /**
     * 添加证据数据
     */
    public void setEvidence( int cid, int type, BioType biometricType, byte[] evidence, boolean allowLocation, int coordinate ) throws WrongContextIdException;

}

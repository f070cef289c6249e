/*
 * Holds one captured input item, such as a photo or recording, with its content ID, the ID of the
 * signature that owns it, and flags that control capture and encoding. When Gson is set to require
 * the Expose annotation, only the annotated fields are written; evidenceType, evidenceIndex and
 * the boolean flags are not annotated. Every constructor resets OwnerCid to 0, the evidence type
 * to photo and the evidence index to 0.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.template.PDFCrdRule;
import com.google.gson.annotations.Expose;

/**
 * 原始数据录入对象
 * 
 *
 */
public class DataObj implements Cloneable
{
	protected static final int TYPE_PHOTO = 1;
	protected static final int TYPE_AUDIO = 2;
	protected static final int TYPE_VIDEO = 3;

	/**
	 * 编号
	 */
	@Expose  public int Cid;

	
	/**
	 * 所属签字编号
	 */
	@Expose  protected int OwnerCid = 0;
	
	/**
	 * 多媒体类型
	 * 1,照片
	 * 2,语音
	 * 3,视频
	 */
	protected int evidenceType = 1;
	
	/**
	 * 证据序号
	 */
	protected int evidenceIndex = 0;
	
	/**
	 * 数据格式，如 image/jpeg、media/mp4
	 */
	@Expose
	public String Format;
	
	
	/**
	 * 输入类型名称如：个人姓名/个人证件类型/个人证件号码/电话号码/个人EMAIL/等标准项
	 */
	@Expose  public String Name;

	/**
	 * 录入内容，如图片的Base64字符串
	 */
	@Expose  protected String Data = null;
	
	/** 签字点集 */
	@Expose  protected String PointHash;
	
	/** PDF坐标规则 */
	@Expose  protected PDFCrdRule PDFCrdRule;
	
	/**
	 * 是否启用GEO信息
	 */
	public boolean geoEnabled;
	
	/**
	 * 是否为必需项
	 */
	public boolean nessesary;
	
	/**
	 * 将获取的二进制内容编码成Datagram方式
	 */
	public boolean encodeToDataGram;
	
	/**
	 * 是否将拍摄或录音录像数据缓存到存储卡
	 */
	public boolean saveContentToRom;
	
	/**
	 * Leaves Cid at 0 and Name and Format null.
	 */
	protected DataObj()
	{
		OwnerCid = 0;
		evidenceType = 1;
		evidenceIndex = 0;
	    Data=null;
		geoEnabled=false;
		nessesary = false;
		encodeToDataGram=false;
		saveContentToRom=false;
		
		
	}
	
	
	/**
	 * @param id
	 * @param data
	 * @param name
	 */
	protected DataObj(int id, String data,String name,boolean nessesary,boolean encodeToDataGram)
	{
		this.Cid = id;
		OwnerCid = 0;
		evidenceType = 1;
		evidenceIndex = 0;
		// Data is stored as given, possibly null, while the public constructor always starts with
		// null.
		Data=data;
		this.Name=name;
		geoEnabled=false;
		this.nessesary = nessesary;
	    this.encodeToDataGram = encodeToDataGram;
	    saveContentToRom=false;
	    
	}
	
	
	/**
	 * @param id
	 * @param _datagram
	 */
	public DataObj(int id, boolean encodeToDataGram)
	{
		this.Cid = id;
		OwnerCid = 0;
		evidenceType = 1;
		evidenceIndex = 0;
		Data=null;
		geoEnabled=false;
		nessesary = false;
		this.encodeToDataGram = encodeToDataGram;
	    saveContentToRom=false;
	}
	
	public String getData()
	{
		return Data;
	}
}

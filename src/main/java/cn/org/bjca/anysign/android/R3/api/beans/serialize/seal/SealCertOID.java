/*
 * Signer certificate details plus an evidence list. addEvidence fills the list, keyed by index,
 * and picks each entry's content format from the BioType.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.BioType;

import java.util.ArrayList;

public class SealCertOID{	

	/**
	 * 版本
	 */
	@Expose
	public String Version=AnySignBuild.sealSign_Point_version;
	/**
	 * 签名算法
	 */
	@Expose
	public String Hashalg = AnySignBuild.sealSign_Point_Signalg_SHA1;

	/**
	 * Client操作系统信息
	 */
	@Expose
	public SealClientOS ClientOS;
	/**
	 * 证件类型
	 */
	@Expose
	public String IDType;
	/**
	 * 证件号码
	 */
	@Expose
	public String IDNumber;
	
	/**
	 * 证据集合
	 */
	@Expose
	public ArrayList<SealBioHash> BioHash;
	
	/**
	 * 单元最终的手写体点数据(整体预签名后的手写体)
	 */
	@Expose
	public String RawHash;
	
	/**
	 * Synchronized, so concurrent calls cannot both miss the same index and add duplicates. The
	 * list is created before the null-content check, so a call with null content still leaves an
	 * empty list, which serializes as [].
	 */
	public synchronized void addEvidence(int index,String content,BioType type){
		if(null==BioHash)
			BioHash = new ArrayList<SealBioHash>();
		if(null==content)
			return;
		
		String format = "image/png";
		// type must be non-null here, since a switch on a null enum throws NullPointerException.
		// Types not listed keep image/png.
		switch(type){
		case VIDEO_SIGNER_ACTIVE:
		case VIDEO_SIGNER_ACTIVE_OTHER:
			format = "media/mp4";
			break;
		case SOUND_SIGNER_OTHER:
		case SOUND_SIGNER_RETELL:
			format = "media/3gp";
			break;
			default:
				break;
		}
		
		//若当前的索引已在队列内则直接覆盖
		for(SealBioHash bioHash:BioHash){
			// Example: index 2 added as VIDEO_SIGNER_ACTIVE, then again as SOUND_SIGNER_RETELL,
			// leaves one entry with media/3gp and the newer content.
			if(bioHash.index==index){
				bioHash.Format = format;
				bioHash.Content = content;
				return;
			}
		}
		
		//添加新的数据
		SealBioHash bioHash = new SealBioHash();
		bioHash.index = index;
		bioHash.Format = format;
		bioHash.Content = content;
		BioHash.add(bioHash);
	}
}

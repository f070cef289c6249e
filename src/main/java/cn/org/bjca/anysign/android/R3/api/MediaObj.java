/*
 * Describes an audio or video input by its media type, media format and maximum duration, which
 * default to audio, mpeg4 and 10. The type and format setters accept only the listed constants;
 * otherwise they keep the current value and return false. updateFormat and updateEvidenceType copy
 * these settings into the inherited Format and evidenceType fields, so the stored item follows a
 * change only after they are called.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.net.FileUtils;

/**
 * 多媒体录入(视频，语音)
 * 
 *
 */
public class MediaObj extends DataObj {
	
	/**
	 * 视频
	 */
	public static final String MEDIA_TYPE_VIDEO = "video";
	
	/**
	 * 音频
	 */
	public static final String MEDIA_TYPE_AUDIO = "audio";
	
	/**
	 * mpeg4视频/音频
	 */
	public static final String MEDIA_FORMAT_MPEG4 = "mpeg4";
	
	/**
	 * 3gp视频/音频
	 */
	public static final String MEDIA_FORMAT_3GP = "3gp";	

	/**
	 * wav音频
	 */
	public static final String MEDIA_FORMAT_WAV = "wav";

	
	/**
	 * 媒体类型
	 */
	protected String mediaType;
	
	/**
	 * 视频/语音格式类型
	 */
	protected String mediaFormat;

	
	/** 允许录制语音时长 */
	public static final int RECORD_DURATION_LIMIT = 50;
	
	/**
	 * 录入时长(视频或语音)
	 * 默认为10秒，最长为50秒。
	 */
	private int maxDuration;
	
	
	/**
	 * 构造函数
	 * @param id 编号
	 * @param _datagram 是否编码成datagram格式
	 */
	private MediaObj(int id, String data, String name, boolean nessesary, boolean encodeToDataGram)
	{
		super(id, data, name, nessesary, encodeToDataGram);
		mediaType = MEDIA_TYPE_AUDIO;
		mediaFormat = MEDIA_FORMAT_MPEG4;
		maxDuration = 10;
	}
	
	
	/**
	 * 构造函数
	 * @param id 编号
	 * @param _datagram 是否编码成datagram格式
	 */
	public MediaObj(int id, boolean encodeToDataGram)
	{
		super(id, encodeToDataGram);
		mediaType = MEDIA_TYPE_AUDIO;
		mediaFormat = MEDIA_FORMAT_MPEG4;
		maxDuration = 10;
	}

	
	/**
	 * 从缓存中加载Base64后的媒体数据，并赋予Data
	 * @param context
	 * @param fileName 包含后缀的文件名称
	 */
	private void loadEncodedData(Context context,String fileName){
		// The cache file is read and Base64-encoded without line breaks; if the read yields null,
		// Data keeps its previous value.
		byte[] dataBytes=FileUtils.readCacheFile(context, fileName, true);
		if(dataBytes!=null){
			Data=new String(Base64.encode(dataBytes, Base64.NO_WRAP));
		}
	}
	
	
	/**
	 * 更新录像格式
	 */
	protected final void updateFormat()
	{
		String format;
		if(MEDIA_FORMAT_MPEG4.equals(mediaFormat))
		{
			format = "media/mp4";
		}
		else if(MEDIA_FORMAT_3GP.equals(mediaFormat))
		{
			format = "media/3gp";
		}
		else if(MEDIA_FORMAT_WAV.equals(mediaFormat))
		{
			format = "media/wave";
		}
		else
		{
			// An unknown format leaves Format untouched instead of clearing it.
			return;
		}

		Format = format;
	}
	
	
	/**
	 * 更新媒体类型
	 */
	protected final void updateEvidenceType()
	{
		// Any type other than video, including null, counts as audio; for example, an object left
		// at its default type gets evidence type 2.
		evidenceType = MEDIA_TYPE_VIDEO.equals(mediaType) ? TYPE_VIDEO : TYPE_AUDIO;
	}

	
	/**
	 * 获取录入时长
	 * @return
	 */
	public int getMaxDuration() {
		return maxDuration;
	}

	
	/**
	 * 获取媒体格式
	 * @return
	 */
	public String getMediaFormat() {
		return mediaFormat;
	}
	

	/**
	 * 获取媒体类型
	 * @return
	 */
	public String getMediaType() {
		return mediaType;
	}

	
	/**
	 * 监测是否为音频对象
	 * @return
	 */
	public boolean isAudioObj(){
		return MediaObj.MEDIA_TYPE_AUDIO.equals(mediaType);
	}
	
	
	/**
	 * 监测是否为视频对象
	 * @return
	 */
	public boolean isVideoObj(){
		return MediaObj.MEDIA_TYPE_VIDEO.equals(mediaType);
	}

	
	/**
	 * 设置媒体格式
	 * @param mediaFormat
	 */
	public boolean setMediaFormat(String mediaFormat) {
		// The comparisons are exact and case-sensitive, so "MPEG4" is refused and false is
		// returned.
		if(!(mediaFormat != null
				&& (mediaFormat.equals(MEDIA_FORMAT_MPEG4)
						|| mediaFormat.equals(MEDIA_FORMAT_3GP)
						|| mediaFormat.equals(MEDIA_FORMAT_WAV))))
			return false;
		
		this.mediaFormat = mediaFormat;
		return true;
	}

	
	/**
	 * 设置媒体类型
	 * @param type
	 */
	public boolean setMediaType(String type) {
	    if(!(type != null
	    		&& (type.equals(MediaObj.MEDIA_TYPE_AUDIO)
	    				|| type.equals(MediaObj.MEDIA_TYPE_VIDEO))))
	    	return false;
	    
		this.mediaType = type;
		return true;
	}

	/**
	 * 设置录入时长
	 * <li>修改范围[1,50]秒，超出范围时保持原值
	 * @param maxDuration
	 */
	public void setMaxDuration(int maxDuration) {
	    // Values of 0, below 0 or above 50 are ignored silently, with no return value to show it.
	    if(0 < maxDuration && maxDuration <= RECORD_DURATION_LIMIT)
	    	this.maxDuration = maxDuration;
	    
	}
}

/*
 * Build-wide settings for the signing control: feature switches, the key pair type, algorithm and
 * version strings, a GPS timeout and default photo, quality and grid sizes. The static final
 * primitives and strings are compile-time constants that Java copies into the code that reads
 * them, so changing them needs that code recompiled. The non-final statics can be reassigned at
 * run time, and every later reader sees the new value.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.KeyPair;

/**
 * AnySign 现场签名控件的构建配置
 */
public class AnySignBuild {
	/**
	 * 是否开启本地方法调用
	 */
	public static final boolean useNativeMethods=true; 
	/**
	 * 是否开启调试模式
	 */
	public static final boolean debug = false;
	/**
	 * 是否开启内存监控
	 */
	public static final boolean openMemoryMonitor = false;
	
	/**
	 * Fixed to RSA_2048; as an enum value it is not a compile-time constant, so readers pick it up
	 * at run time.
	 */
	public final static KeyPair.Type keyPairType = KeyPair.Type.RSA_2048;
	/**
	 * 是否使用1.0版本的轨迹格式
	 */
	public static final boolean useVersionOneTrack = false;
	/**
	 * 默认证书签名摘要算法
	 */
	public static String Default_Cert_Signing_Alg = "SHA1";
	/**
	 * sealSign 版本
	 */
	public static String sealSign_Version = "1.3";
	
	/**
	 * sealSign 默认签名算法
	 */
	public static String sealSign_Default_Cert_Signing_Alg = "RSA";
	
	/**
	 * sealSign 默认摘要算法
	 */
	public static String sealSign_Point_Signalg_SHA1 = "SHA1";
	/**
	 * sealSign轨迹版本
	 */
	public static String sealSign_Point_version = "1.3";
	/**
	 * 请求版本号
	 */
	public static final String Version="4.7";
	/**
	 * 控件的版本号
	 */
	public final static String VersionCode="2.0.0";
	/**
	 * 默认GPS超时时间(ms)
	 */
	public final static int DEFAULT_GEO_TIMEOUT = 15000; 
	/**
	 * 是否使用SDK中的默认人脸检测
	 */
	public static boolean useSysBuiltInFaceDetecion = false;
	/**
	 * 静态拍照时限定检测到的人脸数量
	 */
	public final static int MAX_DETECTED_FACES_STATIC_PHOTO = 1;
	/**
	 * 默认的私证拍照宽度
	 */
	public static int DEFAULT_PRIVATE_EVIDENCE_PHOTO_WIDTH = 640;
	/**
	 * 默认的私证拍摄高度
	 */
	public static int DEFAULT_PRIVATE_EVIDENCE_PHOTO_HEIGHT = 480;
	/**
	 * 拍照压缩的质量默认配置
	 */
	public static int DEFAULT_IMG_QUALITY = 70;
	/**
	 * 宫格签宽度
	 */
	public static int DEFAULT_GRID_SIGN_GRID_WIDTH = 225;
	/**
	 * 宫格签高度
	 */
	public static int DEFAULT_GRID_SIGN_GRID_HEIGHT = 225;
	/**
	 * 签名缩放比例
	 */
	public static float SIG_SCALE_RATIO = 1.5F;
}

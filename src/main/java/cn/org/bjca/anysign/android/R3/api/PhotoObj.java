package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.util.Base64;

import java.lang.ref.SoftReference;

import cn.org.bjca.anysign.android.R3.api.camera.BitmapProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoConfig;

/**
 * 拍照录入对象
 * 
 *
 */
public class PhotoObj extends DataObj {
	
	/** 拍照颜色设置，默认无特效 */
	public static enum Effect{
		/**
		 * 原生效果
		 */
		none,
		/**
		 * 单色效果（灰度图片）
		 */
		mono,
		/**
		 * 水蓝效果
		 */
		aqua,
		/**
		 * 黑板效果
		 */
		blackboard,
		/**
		 * 负片效果
		 */
		negative, // Reverse color.
		/**
		 * 色调分离效果
		 */
		posterize,
		/**
		 * 老照片效果
		 */
		sepia, 
		/**
		 * 曝光效果
		 */
		solarize, 
		/**
		 * 白板效果
		 */
		whiteboard
	}
	
	/** 缓存的Bitmap对象 */
	public SoftReference<Bitmap> bitmapBuffer;
	/** 描述 */
	public String description;
	/** 宽度 */
	public int widthPx = 640;
	/** 高度 */
	public int heightPx = 480;
	/** 拍摄预览画面的宽度 */
	public int previewWidthPx = 0;
	/** 拍摄预览画面的高度 */
	public int previewHeightPx = 0;
	/** 拍摄预览画面提示对象 */
	public TipsConfig tipsConfig;
	/** 输出质量 1-100*/
	public int quality = 70;
	/** 是否使用前置摄像头*/
	public boolean useFrontCam = false;
	/** 是否从相册打开图片 */
	public boolean openFromGallary = false;
	/** 是否对相册图片应用配置 */
	public boolean applyConfigOnGalleryPic = true;
	/** 是否开启人脸检测功能 */
	public boolean openFaceDetection = false;
	/** 是否用矩阵模式标注人脸在头像上的位置 */
	public boolean isFaceDetectionMatrix = true;
	/** 是否不接受无人脸 */
	public boolean forceRejectWhenNoFaces = true;
	/** 拒绝原因 */
	public String rejectInform = UiTexts.noFaceText;
	/** 是否允许取消操作 */
	public boolean cancelable = false;
	/** 拍照颜色设置，默认无特效 */
	public Effect effect = Effect.none;
	
	/**
	 * 构造函数
	 * @param id 编号
	 * @param pictureData 图像数据
	 * @param name 描述
	 * @param ecryptToDatagram 是否编码成Data-gram格式
	 */
	private PhotoObj(int id, String pictureData, String name, boolean nessesary, boolean ecryptToDatagram)
	{
		super(id, pictureData, name, nessesary, ecryptToDatagram);
		Format="image/jpeg";
	}
	
	
	/**
	 * 构造函数
	 * @param id 编号
	 * @param ecryptToDatagram 是否编码成Data-gram格式
	 */
	public PhotoObj(int id, boolean ecryptToDatagram)
	{
		super(id, ecryptToDatagram);
		Format="image/jpeg";
	}

	
	/**
	 * 设置图片的base64数据
	 * @param imageData
	 */
	protected final void setImageBytes(byte[] imageData, boolean applyConfig){
		if(imageData!=null){
			// The old cached bitmap is recycled and dropped.
			if(bitmapBuffer!=null){
				final Bitmap bmp=bitmapBuffer.get();
				if(bmp!=null)
					bmp.recycle();
			}
			bitmapBuffer=null;

			// Raw bytes are stored as one-line Base64 and Format is reset to JPEG.
			Data=Base64.encodeToString(imageData, Base64.NO_WRAP);		
			Format="image/jpeg";
			return;
		}
		
		if(bitmapBuffer!=null){
			final Bitmap bmp=bitmapBuffer.get();
			if(bmp!=null)
				bmp.recycle();
		}
		// A null image recycles and drops the cached bitmap and leaves Data as it was.
		bitmapBuffer=null;
	}
	
	
	/**
	 * 编码位图
	 * @param bmp
	 * @param config
	 * @return
	 */
	protected final byte[] encodeBitmap(Bitmap bmp, final PhotoConfig config){
		if(bmp!=null){
			if(bitmapBuffer!=null){
				final Bitmap lastBmp=bitmapBuffer.get();
				if(lastBmp!=null){
					lastBmp.recycle();
					// The new bitmap is cached only when an older live bitmap existed; with no
					// buffer, or a cleared one, nothing is cached.
					bitmapBuffer=new SoftReference<Bitmap>(bmp);
				}
			}
			// Compression uses the quality from the PhotoConfig, not this object's quality field.
			final byte[] bytes=BitmapProcessor.compressToJpeg(config.getQuality(), bmp);
			if(bytes!=null){
				Data=Base64.encodeToString(bytes, Base64.NO_WRAP);
				// On compression failure Data is unchanged and null is returned.
				return bytes;
			}
		}
		else{
			if(bitmapBuffer!=null){
				final Bitmap lastBmp=bitmapBuffer.get();
				if(lastBmp!=null)
					lastBmp.recycle();
			}
			
			bitmapBuffer=null;
		}
		return null;
	}
}

/*
 * Two-way mapping between the supported data classes and integer codes from -1 to 5, so a type can
 * be stored as a number and turned back into a Class. getDescriptionFromClass and
 * getClassFromDescription are inverses for codes 0 to 5.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.android.R3.api.BatchSignatureObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.Template;

public class DataObjDescripter {

	//-1不可识别类型
	public static final int CLASS_UNKNOWN = -1;
	
	//0文本数据
	public static final int CLASS_DATA_OBJ = 0;
	
	//1多媒体数据
	public static final int CLASS_MEDIA_OBJ = 1;
	
	//2图片数据
	public static final int CLASS_PHOTO_OBJ = 2;
	
	//3模板数据
	public static final int CLASS_TEMPLATE_OBJ = 3;
	
	//4手写签名
	public static final int CLASS_SIGNATURE_OBJ = 4;
	
	//5手写批注
	public static final int CLASS_BATCH_SIG_OBJ = 5;
	
	/**
	 * Matches by exact class identity, so a subclass of any listed class gets CLASS_UNKNOWN.
	 * Example: PhotoObj.class gives 2.
	 */
	public static final int getDescriptionFromClass(Class<?> clazz){
		// A null class is answered before any comparison and gets -1.
		if(null==clazz)
			return CLASS_UNKNOWN;
		if(clazz==Template.class){
			return CLASS_TEMPLATE_OBJ;
		}else if(clazz==SignatureObj.class){
			return CLASS_SIGNATURE_OBJ;
		}else if(clazz==PhotoObj.class){
			return CLASS_PHOTO_OBJ;
		}else if(clazz==MediaObj.class){
			return CLASS_MEDIA_OBJ;
		}else if(clazz==DataObj.class){
			return CLASS_DATA_OBJ;
		}else if(clazz==BatchSignatureObj.class){
			return CLASS_BATCH_SIG_OBJ;
		}
		return CLASS_UNKNOWN;
	}
	
	/**
	 * Codes 0 to 5 round-trip with getDescriptionFromClass. For example, 2 gives PhotoObj.class,
	 * which maps back to 2.
	 */
	public static final Class<?> getClassFromDescription(int desc){
		Class<?> tmp = null;
		switch(desc){
		case CLASS_BATCH_SIG_OBJ:
			tmp = BatchSignatureObj.class;
			break;
		case CLASS_DATA_OBJ:
			tmp = DataObj.class;
			break;
		case CLASS_MEDIA_OBJ:
			tmp = MediaObj.class;
			break;
		case CLASS_PHOTO_OBJ:
			tmp = PhotoObj.class;
			break;
		case CLASS_SIGNATURE_OBJ:
			tmp = SignatureObj.class;
			break;
		case CLASS_TEMPLATE_OBJ:
			tmp = Template.class;
			break;
		// CLASS_UNKNOWN, and any code outside -1 to 5, leave tmp null, so the caller receives
		// null.
		case CLASS_UNKNOWN:
			break;
		}
		return tmp;
	}
}

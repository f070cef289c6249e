/*
 * Wraps content to be signed as a DataObj: the bytes are kept Base64-encoded in Data, Cid carries
 * the template type, and the serial is kept together with its SHA-1 Base64 digest. Both
 * constructors validate content and serial before the type, and mark the object for encoding into
 * the datagram and for saving to storage.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.template.PDFCrdRule;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;

/**
 * 模板（包括文档或表单）
 */
public class Template extends DataObj {
	/**
	 * 模板序号。
	 */
	protected String serial;
	/**
	 * 模板序号的摘要
	 */
	protected String serialHash;

	/**
	 * 构造模板，内容以Base64编码保存。
	 */
	public Template(int template_type, byte[] to_be_signed, String template_serial) throws WrongContextIdException, DataFormErrorException {
		// Null or empty content or serial is rejected before the type is checked, so such input
		// always raises DataFormErrorException.
		if (to_be_signed == null || template_serial == null
				|| to_be_signed.length == 0 || template_serial.length() == 0) {
			throw new DataFormErrorException("contentUtf8 or template_serial can not be null or empty.");
		}
		if (!ContextID.isTemplateTypeID(template_type)) {
			throw new WrongContextIdException("template_type not supported, see ContextID for detail.");
		}

		/**
		 * 指定模板
		 */
		Cid = template_type;
		/**
		 * 模板序号
		 */
		this.serial = template_serial;
		// getBytes() uses the platform default charset, so for non-ASCII serials the digest
		// depends on that charset.
		this.serialHash = DigestUtil.sha1Base64(template_serial.getBytes());
		Data = Base64.encodeToString(to_be_signed, Base64.NO_WRAP);
		encodeToDataGram = true;
        saveContentToRom = true;
	}

	/**
	 * 模板类型为10或13时，reservedTxt作为模板业务编号保存
	 */
	public Template(int template_type, byte[] to_be_signed, String template_serial, String reservedTxt) throws WrongContextIdException, DataFormErrorException{
		if (to_be_signed == null  || to_be_signed.length == 0||template_serial == null
				|| template_serial.length() == 0) {
			throw new DataFormErrorException("contentUtf8 or businessId can not be null or empty.");
		}
		if (!ContextID.isTemplateTypeID(template_type)) {
			throw new WrongContextIdException("template_type not supported, see ContextID for detail.");
		}

		/**
		 * 指定模板
		 */
		Cid = template_type;
		// Only the two form-data types keep reservedTxt, as the DocStyleTid of a new PDFCrdRule;
		// for other types it is dropped.
		if (ContextID.FORMDATA_XML == template_type || ContextID.FORMDATA_JSON == template_type) {
			PDFCrdRule crd = new PDFCrdRule();
			crd.DocFormat = template_type;
			crd.DocStyleTid = reservedTxt;
			PDFCrdRule = crd;
		}
		this.serial = template_serial;
		this.serialHash = DigestUtil.sha1Base64(template_serial.getBytes());
		Data = Base64.encodeToString(to_be_signed, Base64.NO_WRAP);
		encodeToDataGram = true;
		saveContentToRom = true;
	}

	/**
	 * 获取模板业务编号
	 */
	public String getTemplateSerial() {
		// Returns the reservedTxt stored for form-data templates, not serial; returns null when no
		// PDFCrdRule is set.
		if(this.PDFCrdRule == null)
		{
			return null;
		}
		else
		{
			return this.PDFCrdRule.DocStyleTid;
		}
	}

	public int getTemplateType() {
		return Cid;
	}

}

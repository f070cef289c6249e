/*
 * Builds objects for the handwriting-signature library: a SignatureAPI loaded with a template,
 * signature fields anchored to keywords, photo fields, and helpers that open the input dialog or
 * the camera. initApi sets the default certificate signing algorithm to "SM2" and then calls
 * setTemplate. Template errors are only printed, so the returned API may have no template. The two
 * signature builders attach a Signer and return null when the library rejects the field.
 * openCADialog reports failures to the Cordova callback, while openPhoto only logs them.
 */
package com.n22.android.util;

import android.content.Context;

import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.MassInputType;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.SignRule;
import cn.org.bjca.anysign.android.R3.api.SignRule.KWRule;
import cn.org.bjca.anysign.android.R3.api.SignRule.KWRule.SigAlignMethod;
import cn.org.bjca.anysign.android.R3.api.SignatureAPI;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.Signer;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;

public class CaUtil {
	public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
	/**
	 * Default capture size used by the createPhotoObj overload without sizes. Every photo gets the
	 * PREVIEW sizes and QUALITY 100.
	 */
	public static final int WIDTHPX = 500;
	public static final int HEIGHTPX = 375;
	public static final int QUALITY = 100;
	public static final int PREVIEWWIDTHPX = 1960;
	public static final int PREVIEWHEIGHTPX = 1280;

	/**
	 * Built-in template bytes for the initApi overload that takes no template.
	 */
	public static final String TEMPLATE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST><APPLICANT>aa</APPLICANT "
			+ "><POLICYNO>bb</POLICYNO></REQUEST>";

	/**
	 * Position codes for createSignatureObj: BOTTOM places the signature below the keyword, and
	 * RIGHT or any other value places it to the right.
	 */
	public static final int RIGHT = 10;

	public static final int BOTTOM = 11;

	public static SignatureAPI initApi(int templateType, Context context, byte[] templateBytes, String businessId, String templateSerial) {
		// This is a static library setting, so it applies to every API created afterwards, not
		// just this one.
		AnySignBuild.Default_Cert_Signing_Alg = "SM2";
		
		SignatureAPI api = new SignatureAPI(context, null, CHANNEL_ID);
		try {
			api.setTemplate(templateType, templateBytes, businessId, templateSerial);
		} catch (WrongContextIdException e) {
			e.printStackTrace();
		} catch (DataFormErrorException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return api;
	}
	
	/**
	 * Same as the byte overload, but feeds TEMPLATE_XML encoded with the platform default charset.
	 */
	public static SignatureAPI initApi(int templateType, Context context, String businessId, String templateSerial) {
		AnySignBuild.Default_Cert_Signing_Alg = "SM2";
		
		SignatureAPI api = new SignatureAPI(context, null, CHANNEL_ID);
		try {
			 InputStream is = new ByteArrayInputStream(TEMPLATE_XML.getBytes());
			 // For a ByteArrayInputStream, available() equals the remaining length, so one read
			 // fills the array with the whole template.
			 byte[] templateBytes = new byte[is.available()];
			 is.read(templateBytes);

			api.setTemplate(templateType, templateBytes, businessId, templateSerial);
		} catch (WrongContextIdException e) {
			e.printStackTrace();
		} catch (DataFormErrorException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return api;
	}

	public static SignatureObj createSignatureObj(int cid, boolean necessary, String signerName, String signerId,
			String keyWord) {
		// Defaults the position to RIGHT.
		return createSignatureObj(cid, necessary, signerName, signerId, keyWord, RIGHT);
	}

	public static SignatureObj createSignatureObj(int cid, boolean necessary, String signerName, String signerId,
			String keyWord, int position) {
		SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		SignatureObj obj = null;
		try {
			// The prompt and the last argument use signerName before the empty-name fallback. The
			// length is taken from String.valueOf, so "张三" gives 2 and null gives 4.
			obj = new SignatureObj(cid, signRule, "请" + signerName + "签名", 1, String.valueOf(signerName).length());
			obj.nessesary = necessary;
			obj.IsTSS = false;
			// BOTTOM maps to below_keyword and every other value to to_right_of_keyword, with
			// offset 0.
			signRule.setKWRule(
					new KWRule(keyWord, position == BOTTOM ? SigAlignMethod.below_keyword : SigAlignMethod.to_right_of_keyword, 0));

			// The fallback name and id apply only to the Signer, since the prompt was already
			// built above.
			if (CheckUtil.isEmpty(signerName)) {
				signerName = "无名";
			}
			if (CheckUtil.isEmpty(signerId)) {
				signerId = "123123";
			}
			Signer signer = new Signer(signerName, signerId);
			obj.Signer = signer;
		} catch (BadFormatException e) {
			e.printStackTrace();
		}
		// Null when the SignatureObj constructor throws BadFormatException.
		return obj;
	}

	/**
	 * Uses the caller's capture size, while preview size and quality stay fixed.
	 */
	public static PhotoObj createPhotoObj(int cid, boolean encryptToDatagram, boolean necessary, int heightPx,
			int widthPx) {
		PhotoObj obj = new PhotoObj(cid, encryptToDatagram);
		obj.nessesary = necessary;
		obj.heightPx = heightPx;
		obj.widthPx = widthPx;
		obj.previewHeightPx = PREVIEWHEIGHTPX;
		obj.previewWidthPx = PREVIEWWIDTHPX;
		obj.quality = QUALITY;
		return obj;
	}

	public static PhotoObj createPhotoObj(int cid, boolean encryptToDatagram, boolean necessary) {
		PhotoObj obj = new PhotoObj(cid, encryptToDatagram);
		obj.nessesary = necessary;
		obj.heightPx = HEIGHTPX;
		obj.widthPx = WIDTHPX;
		obj.previewHeightPx = PREVIEWHEIGHTPX;
		obj.previewWidthPx = PREVIEWWIDTHPX;
		obj.quality = QUALITY;
		return obj;
	}

	/**
	 * Builds a field for a handwritten passage, commitment, placed below the keyword. It uses the
	 * Normal mass-input dialog with 21 characters per line in 53×53 cells and xoffset -50. Empty
	 * names and ids get the same fallbacks as createSignatureObj.
	 */
	public static SignatureObj create38SigntrueObj(int cid, String keyWord, boolean necessary, String commitment, String signerName,
			String signerId) {
		SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		signRule.setKWRule(new KWRule(keyWord, SigAlignMethod.below_keyword, 0));
		SignatureObj obj = null;
		try {
			obj = new SignatureObj(cid, signRule, commitment);
			obj.mass_dlg_type = MassInputType.Normal;
			obj.nessesary = necessary;
			obj.mass_words_in_single_line = 21;
			obj.mass_word_height = 53;
			obj.mass_word_width = 53;

			obj.xoffset = -50;

			if (CheckUtil.isEmpty(signerName)) {
				signerName = "无名";
			}
			if (CheckUtil.isEmpty(signerId)) {
				signerId = "123123";
			}
			Signer signer = new Signer(signerName, signerId);
			obj.Signer = signer;
		} catch (BadFormatException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Each of the five checked exceptions is logged and its message sent as the callback error.
	 * Nothing is sent here on success.
	 */
	public static void openCADialog(CallbackContext callbackContext, SignatureAPI api, int reqCode) {
		try {
			api.showInputDialog(reqCode);
		} catch (ConfigNotFoundException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		} catch (BadFormatException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		} catch (ApiNotInitializedException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		} catch (WrongContextIdException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		} catch (DocumentNotSpecifiedException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Failures are only logged, and the caller receives no signal.
	 */
	public static void openPhoto(SignatureAPI api, int reqCode) {
		try {
			api.takePicture(reqCode);
		} catch (BadFormatException e) {
			e.printStackTrace();
		} catch (WrongContextIdException e) {
			e.printStackTrace();
		} catch (ApiNotInitializedException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Collects the pieces of a signing job: signature, data, media, photo and cachet objects, plus one
 * template or a list of templates. It then drives the signing dialogs, audio recording and camera
 * capture, and finally builds an upload datagram or saves and restores the whole session through
 * DocumentStore. The committed flag splits the work in two: the add methods need it false, while
 * the dialog, recording, picture and output methods need it true. The low byte of signMode holds
 * default or batch mode; the first add or setTemplate call fixes it, and later calls for the other
 * mode are rejected. The inputActive and recording flags keep a second dialog, recording or camera
 * capture from starting while one is open, and the callbacks receive this instance.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.Interface.SignatureAPIInterface;
import cn.org.bjca.anysign.android.R3.api.beans.ApiConfigExtras;
import cn.org.bjca.anysign.android.R3.api.beans.DeviceInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.DataObjDescripter;
import cn.org.bjca.anysign.android.R3.api.brush.SignDataStore;
import cn.org.bjca.anysign.android.R3.api.audio.MediaRecorderManager;
import cn.org.bjca.anysign.android.R3.api.location.LocationManager;
import cn.org.bjca.anysign.android.R3.api.canvas.FaceSpan;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.camera.CallbackHolder;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.config.DeclaredActivities;
import cn.org.bjca.anysign.android.R3.api.config.RequiredPermissions;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.storage.DocumentStore;
import cn.org.bjca.anysign.android.R3.api.storage.DBAdapter;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;
import cn.org.bjca.anysign.json.JsonConverter;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SignatureAPI implements SignatureAPIInterface {
	/**
	 * signMode keeps the mode in its low eight bits, masked by MODE_MASK. Each update clears only
	 * those bits and ORs in the new mode, so any higher bits survive: from 0, "0 & ~255 | 2" gives
	 * 2 (batch), and a later read of "2 & 255" gives 2 again.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DEFAULT = 1;
	private static final int MODE_BATCH = 2;
	private static final int MODE_MASK = 255;

	/**
	 * Starts as MODE_NONE. The first addSignatureObj(obj), addBatchSignatureObj, setTemplate or
	 * setTemplates call sets it, reset returns it to MODE_NONE, and restoreBusiness loads it from
	 * the saved flags.
	 */
	private int signMode = MODE_NONE;


	/**
	 * Holds the signature, data, template and cachet lists. Callers get each list from its getter
	 * and change it in place, so no setter is involved.
	 */
	protected SignDataStore dataStore = new SignDataStore();

	Context context;
	ConfigManager configManager;

	ISingleInputApi singleDialog;
	SignatureView massDialog;
	/**
	 * Set true once a dialog or the camera has been opened. While it is set, new dialogs,
	 * recordings and pictures return without doing anything.
	 */
	boolean inputActive = false;

	/**
	 * The add methods throw while this is true. showInputDialog, recording, takePicture and upload
	 * require it. commit and restoreBusiness set it and reset clears it.
	 */
	private boolean committed = false;
	private String businessLabel;
	private String channel;

	/**
	 * Set from the businessId in setTemplate or from restored variables. woHash is
	 * DigestUtil.sha1Base64 of the same string; takePictureEvidence checks woNo to tell whether a
	 * template was given.
	 */
	private String woNo;

	private String woHash;
	private String sessionId;
	/**
	 * The key's bytes encrypt the signature records in saveSessionToBuffer and decrypt them in
	 * restoreBusiness.
	 */
	private String sessionKey;
	/**
	 * Only when this is set does notifyBufferSave start a background save; otherwise it reports
	 * failure to the listeners. reset clears the flag but keeps the id and key strings.
	 */
	boolean sessionIdSet = false;

	/**
	 * Holds the value returned by MediaRecorderManager.startRecording. It blocks dialogs and
	 * pictures, and stopMediaRecording requires it.
	 */
	boolean recording = false;

	/**
	 * showInputDialog and startMediaRecordingEvidence require this, and a second setTemplate or
	 * setTemplates call throws while it is set. restoreBusiness does not change it.
	 */
	private boolean templateSet = false;

	/**
	 * FaceSpan arrays for each context id, passed to the mass-input SignatureView. reset and
	 * restoreBusiness clear it.
	 */
	SparseArray<FaceSpan[]> recordsByContext = new SparseArray<FaceSpan[]>();


	/**
	 * Passed as the theme resource to the mass dialog and as the animation to the single dialog. 0
	 * is kept unless setDialogAnimation is called.
	 */
	private int dialogAnimation = 0;

	/**
	 * Pixel sizes are computed once in the constructor from the dp constants (164 by 41) through
	 * configManager.getFlexablePxSize, then passed to both dialog types.
	 */
	private int buttonWidthPx;
	private static final int BUTTON_WIDTH_DP = 164;
	private int buttonHeightPx;
	private static final int BUTTON_HEIGHT_DP = 41;
	private LocationManager locationManager;
	private MediaRecorderManager mediaRecorder;
	RecordStatusListener recordStatusListener;

	/**
	 * mediaObj, signatureObj and photoObj hold the target of the current interaction. Each lookup
	 * in the show, record or picture methods overwrites them.
	 */
	DataObj mediaObj;

	SignatureObj signatureObj;
	PhotoObj photoObj;

	/**
	 * Only the private setResultListener fills resultListener, while the public
	 * setOnSignatureResultListener fills bufferListener. Every notification in this class goes to
	 * both when they are non-null.
	 */
	OnSignatureResultListener resultListener;
	OnSignatureResultListener bufferListener;
	/**
	 * Read once in the constructor and passed to both datagram builders.
	 */
	private DeviceInfo deviceInfo;

	/**
	 * Channel is checked only after the private constructor has run. An empty channel therefore
	 * throws after the config buffer has already been cleared and the permission warnings have
	 * been logged.
	 */
	public SignatureAPI(Context applicationContext, String configPath,String channelId) throws IllegalArgumentException {
		this(applicationContext, configPath);

		if(channelId == null || channelId.length() == 0) {
			throw new IllegalArgumentException("Argument channel must not be null or empty.");
		}
		channel = channelId;



		if(mediaRecorder == null) {
			mediaRecorder = MediaRecorderManager.getInstance();
		}

	}


	/**
	 * Runs the setup in order. It checks the context, loads the ConfigManager instance for
	 * configPath and clears its buffer, sizes the buttons, then gets the location and recorder
	 * managers. Last, it logs and stores the missing permissions and undeclared activities that
	 * later camera and audio checks consult.
	 */
	private SignatureAPI(Context applicationContext, String configPath) throws IllegalArgumentException {

		if(applicationContext == null) {
			throw new IllegalArgumentException("Argument context must not be null.");
		}
		context = applicationContext;

		deviceInfo = DeviceInfo.getDeviceInfo(context);

		configManager = ConfigManager.getInstance(context,configPath);
		configManager.clearBuffer();

		buttonWidthPx = configManager.getFlexablePxSize(BUTTON_WIDTH_DP);
		buttonHeightPx = configManager.getFlexablePxSize(BUTTON_HEIGHT_DP);

		locationManager = LocationManager.getInstance(context);

		if(mediaRecorder == null) {
			mediaRecorder = MediaRecorderManager.getInstance();
		}

		String logPre = "AnySignLogger";
		ArrayList<String> unsupportedPermissionList = configManager.getUnsupportedPermissions();
		if(unsupportedPermissionList != null && unsupportedPermissionList.size() != 0) {
			String warningMsg = "";
			Log.w(logPre, "--------------------------------------------------------");

			// Each line is left-padded to 55 characters and closed with "|", so the log shows a
			// box. For example, "| android.permission.CAMERA" is padded with spaces to column 55
			// before the bar.
			warningMsg = String.format("%-55s|\n", "| AnySign requires permissions:");
			Log.w(logPre, warningMsg);
			warningMsg = String.format("%-55s|\n", "| (lack of any one of those may cause function loss)");
			Log.w(logPre, warningMsg);
			Log.w(logPre, "--------------------------------------------------------");

			warningMsg = "";
			for(String permission : unsupportedPermissionList) {
				warningMsg += String.format("%-55s|\n", "| " + permission);
			}

			Log.w(logPre, warningMsg);
			Log.w(logPre, "--------------------------------------------------------");
			MatrixTransformHelper.logCallerTrace(warningMsg, true);
		}
		// The list is stored even when it is null or empty. startMediaRecording and the picture
		// methods later ask RequiredPermissions about it instead of querying the system.
		RequiredPermissions.setPermissionList(unsupportedPermissionList);


		ArrayList<String> undeclaredActivityList = configManager.getUndeclaredActivities();
		if(undeclaredActivityList != null && undeclaredActivityList.size() != 0) {

			String warningMsg = "";
			Log.w(logPre, "--------------------------------------------------------");

			warningMsg = String.format("%-55s|\n", "| AnySign requires activities in manifest:");
			Log.w(logPre, warningMsg);
			warningMsg = String.format("%-55s|\n", "| (lack of any one of those may cause function loss)");
			Log.w(logPre, warningMsg);
			Log.w(logPre, "--------------------------------------------------------");

			warningMsg = "";
			for(String activity : undeclaredActivityList) {
				warningMsg += String.format("%-55s|\n", "| " + activity);
			}

			Log.w(logPre, warningMsg);
			Log.w(logPre, "--------------------------------------------------------");
			MatrixTransformHelper.logCallerTrace(warningMsg, true);
		}
		// takePicture and takePictureEvidence check CameraActivity against this stored list before
		// they open the camera.
		DeclaredActivities.setActivityList(undeclaredActivityList);

	}

	/**
	 * The instance must be committed. It returns silently while another input is open; unlike the
	 * single dialog, it does not check recording. It takes the first SignatureObj whose Cid
	 * matches and opens a SignatureView of that object's mass_dlg_type. inputActive is set only
	 * after show() and the listener succeed.
	 */
	private void showMassInputDialog(int contextId) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException {
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}

		if(inputActive) {
			return;
		}

		ArrayList<SignatureObj> dataList = dataStore.getSignatures();
		signatureObj = null;
		for(SignatureObj obj : dataList) {
			if(obj.Cid == contextId) {
				signatureObj = obj;
				break;
			}
		}

		if(signatureObj == null) {
			throw new WrongContextIdException("context_id: " + contextId + " not found");
		}

		// recordsByContext.get returns null for a context with no stored FaceSpans, and that null
		// is what the view receives.
		massDialog = new SignatureView(signatureObj.mass_dlg_type, context, signatureObj , configManager, recordsByContext.get(contextId), buttonWidthPx, buttonHeightPx);
		massDialog.setThemeResId(dialogAnimation);
		massDialog.show();

		massDialog.setOnConfirmListener(new DialogCallback(this));

		inputActive = true;
	}


	/**
	 * The instance must be committed, and it does nothing while input or recording is active. A
	 * customSignature on the SignatureObj replaces the built-in SignatureDialog. The record and
	 * confirm listeners are attached after the dialog is shown. Location is requested only for
	 * geoEnabled objects, with the default timeout.
	 */
	private void showSingleInputDialog(int contextId, SignatureObj.Parameters params) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException {
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}

		if(inputActive || recording) {
			return;
		}

		ArrayList<SignatureObj> dataList = dataStore.getSignatures();

		signatureObj = null;
		for(SignatureObj obj : dataList) {
			if(obj.Cid == contextId) {
				signatureObj = obj;
				break;
			}
		}

		if(signatureObj == null) {
			throw new WrongContextIdException("context_id: " + contextId + " not found");
		}

		ISingleInputApi dialog;
		if(signatureObj.customSignature != null) {
			dialog = signatureObj.customSignature;
		} 
		else {
			dialog = new SignatureDialog(context, dataStore, signatureObj , configManager, buttonWidthPx, buttonHeightPx);
		}
		singleDialog = dialog;
		dialog.setAnimation(dialogAnimation);
		// Catching Throwable also covers Errors such as OutOfMemoryError. Every failure becomes a
		// BadFormatException, inputActive stays false, and singleDialog still points at the dialog
		// that failed.
		try {
			if(params != null) {
				dialog.showSignatureDialog(params);
			} 
			else {
				dialog.showSignatureDialog();
			}
		} 
		catch (Throwable t) {
			t.printStackTrace();
			String message = t.getMessage();
			if(message != null) {
				Log.e("AnySignLogger", message);
			}
			throw new BadFormatException("out of memory, please clean up memory space");
		}

		dialog.setRecordStatusListener(recordStatusListener);
		dialog.setOnConfirmListener(new SignatureConfirmListener(this));

		if(signatureObj.geoEnabled) {
			locationManager.requestLocation(new GeoLocationListener(this, signatureObj), AnySignBuild.DEFAULT_GEO_TIMEOUT);
		}

		inputActive = true;
	}

	/**
	 * Replaces the first entry with the same Cid, otherwise appends. With Cids [50, 60], storing
	 * 60 replaces index 1 and storing 70 appends at index 2.
	 */
	private void storeDataObj(DataObj dataObj) {
		ArrayList<DataObj> datas = dataStore.getDatas();
		int len = datas.size();
		for(int i = 0; i < len; i++) {
			if(datas.get(i).Cid == dataObj.Cid) {
				datas.set(i, dataObj);
				return;
			}
		}
		datas.add(dataObj);
	}

	private void setResultListener(OnSignatureResultListener listener) {
		this.resultListener = listener;
	}

	/**
	 * Cids are validated by configManager.isSignDataType, not by the ranges in the message. Any
	 * Cid that is not single-input also needs a non-empty commitment. After that the object
	 * replaces an existing one with the same Cid or is appended.
	 */
	private void storeSignatureObj(SignatureObj signatureObj) throws BadFormatException, WrongContextIdException {

		if(configManager == null || !configManager.isSignDataType(signatureObj.Cid)) {
			throw new WrongContextIdException(String.format("obj.context_id=%d is illigal, expect value \u2208 [20,39] or [200,399]", signatureObj.Cid));
		}

		if(!ContextID.isSingleInput(signatureObj.Cid)) {
			if(signatureObj.commitment == null || signatureObj.commitment.length() == 0) {
				throw new BadFormatException("could not add multi-sign object, please set commitment first.");
			}
		}

		ArrayList<SignatureObj> dataList = dataStore.getSignatures();
		int len = dataList.size();
		for(int i = 0; i < len; i++) {
			if(dataList.get(i).Cid == signatureObj.Cid) {
				dataList.set(i, signatureObj);
				return;
			}
		}
		dataList.add(signatureObj);
	}

	// Writes the whole business session to the local buffer; each object record is preceded by its class description.
	final boolean saveSessionToBuffer() {
		// Signatures and extras are written as record pairs under one key: first the encoded class
		// description, then the JSON. restoreBusiness reads them back two at a time. Only
		// signature JSON is encrypted with sessionKey; templates, extras, cachets and variables
		// are stored as plain JSON. Any exception marks the session with the failure tag and
		// returns false.
		DocumentStore store = DocumentStore.getInstance(context);
		SignDataStore dataStore = this.dataStore;
		ArrayList<SignatureObj> signatures = dataStore.getSignatures();
		try {
			JsonConverter converter = new JsonConverter();
			String session = sessionId;
			// Runs before any write, so the rows written below follow whatever this call removes
			// for the session.
			store.deleteSession(session, true, false);

			int len = signatures.size();
			for(int i = 0; i < len; i++) {
				SignatureObj obj = signatures.get(i);
				// Only objects that hold a bitmap get encodeSignatureImage before serialization;
				// objects with only an Image string are written as they are.
				if(obj.signature != null) {
					obj.encodeSignatureImage();
				}
				int description = DataObjDescripter.getDescriptionFromClass(obj.getClass());
				byte[] encrypted = EncryptEngine.bjcaEncrypt(converter.toJson(obj).getBytes(), sessionKey.getBytes());
				String key = session + "_signature";
				// The payload is written only when the description write did not return -1. A
				// failed header therefore also skips its payload, which keeps the description and
				// payload records paired.
				if(store.writeRecordId(key, DBAdapter.encodeInt(description), false, false) != -1L) {
					store.writeRecordId(key, encrypted, false, false);
				}
			}

			ArrayList<Template> templates = dataStore.getTemplates();
			int templateCount = templates.size();
			for(int i = 0; i < templateCount; i++) {
				String json = converter.toJson(templates.get(i));
				store.writeRecordId(session + "_templates", json.getBytes(), false, false);
			}

			ArrayList<DataObj> datas = dataStore.getDatas();
			int dataCount = datas.size();
			for(int i = 0; i < dataCount; i++) {
				DataObj obj = datas.get(i);
				String content = obj.Data;
				// The content is left out of the stored JSON when saveContentToRom is false and is
				// put back afterwards, so the object in memory is unchanged. If toJson throws in
				// between, Data stays null on that object.
				if(!obj.saveContentToRom) {
					obj.Data = null;
				}
				int description = DataObjDescripter.getDescriptionFromClass(obj.getClass());
				String json = converter.toJson(obj);
				String key = session + "_extras";
				if(store.writeRecordId(key, DBAdapter.encodeInt(description), false, false) != -1L) {
					store.writeRecordId(key, json.getBytes(), false, false);
				}
				obj.Data = content;
			}

			ArrayList<CachetObj> cachets = dataStore.getCachets();
			int cachetCount = cachets.size();
			for(int i = 0; i < cachetCount; i++) {
				String json = converter.toJson(cachets.get(i));
				// Cachets are appended one row each, as restoreBusiness reads them all; variables
				// go through writeRecord and are read back with readRecord as a single record.
				store.writeRecordId(session + "_cachets", json.getBytes(), false, false);
			}

			// Mode, work order number, hash and channel go into one record through writeRecord.
			// restoreBusiness reads that record with readRecord.
			ApiConfigExtras extras = new ApiConfigExtras();
			extras.flags = signMode;
			extras.woNo = woNo;
			extras.woHash = woHash;
			extras.channel = channel;
			String json = converter.toJson(extras);
			store.writeRecord(session + "_variables", json.getBytes(), false, false);
			store.setSuccessTag(session, false, false, true);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			store.setSuccessTag(sessionId, true, true, true);
			return false;
		}
	}

	/**
	 * With a session set, saving runs on a new thread through BufferSaveTask. Without one, both
	 * listeners are told false on the caller's thread. Copying each field to a local first means a
	 * listener cleared in between cannot cause a null call.
	 */
	void notifyBufferSave() {
		if(sessionIdSet) {
			new Thread(new BufferSaveTask(this)).start();
			return;
		}
		OnSignatureResultListener bufferListener = this.bufferListener;
		if(bufferListener != null) {
			bufferListener.onBufferSaved(false);
		}
		OnSignatureResultListener resultListener = this.resultListener;
		if(resultListener != null) {
			resultListener.onBufferSaved(false);
		}
	}

	private void clearListeners() {
		resultListener = null;
		bufferListener = null;
		recordStatusListener = null;
	}

	private void releaseContext() {
		context = null;
	}

	private void releaseResources() {
		ConfigManager configManager = this.configManager;
		if(configManager != null) {
			configManager.recycle();
		}
		PhotoManager.getInstance(context);
		PhotoManager.clearAll();
	}

	/**
	 * Works only before commit. It fixes the mode to batch if none is set and rejects default
	 * mode. The mode is set before storeSignatureObj validates, so a rejected object still leaves
	 * the API in batch mode.
	 */
	@Override
	@Deprecated
	public void addBatchSignatureObj(BatchSignatureObj obj) throws WrongContextIdException, BadFormatException,
			RuntimeException {
		if(committed) {
			throw new RuntimeException("api is already initialized. call after reset().");
		}
		int mode = signMode;
		int current = mode & MODE_MASK;
		if(current != MODE_NONE) {
			if(current == MODE_DEFAULT) {
				throw new RuntimeException("SignatureAPI is in default sign mode, could not support batch sign.");
			}
		}
		else {
			signMode = mode & ~MODE_MASK | MODE_BATCH;
		}
		storeSignatureObj(obj);
	}

	/**
	 * Appends without checking for a duplicate Cid, so calling it twice with one Cid keeps both
	 * cachets. It does not check signMode.
	 */
	@Override
	public void addChachetObj(CachetObj obj) {
		if(committed) {
			throw new RuntimeException("api is already initialized. call after reset()");
		}
		dataStore.getCachets().add(obj);
	}

	@Override
	@Deprecated
	public void addDataObj(DataObj obj) throws WrongContextIdException, RuntimeException {
		if(committed) {
			throw new RuntimeException("api is already initialized. call after reset()");
		}
		if(!ContextID.isDataInput(obj.Cid) && !ContextID.isPubEvidence(obj.Cid)) {
			throw new WrongContextIdException("context_id: " + obj.Cid + " not supported");
		}
		ArrayList<DataObj> datas = dataStore.getDatas();
		int len = datas.size();
		for(int i = 0; i < len; i++) {
			if(datas.get(i).Cid == obj.Cid) {
				datas.set(i, obj);
				return;
			}
		}
		datas.add(obj);
	}

	@Override
	public void addMediaObj(MediaObj obj) throws WrongContextIdException, BadFormatException {
		if(obj.mediaFormat == null) {
			throw new BadFormatException("addMediaObj():mediaFormat can't be null");
		}
		if(obj.mediaType == null) {
			throw new BadFormatException("addMediaObj():mediaType can't be null");
		}
		if(!"3gp".equals(obj.mediaFormat) && !"mpeg4".equals(obj.mediaFormat) && !"wav".equals(obj.mediaFormat)) {
			throw new BadFormatException("addMediaObj():mediaFormat not supported");
		}
		if(!"audio".equals(obj.mediaType) && !"video".equals(obj.mediaType)) {
			throw new BadFormatException("addMediaObj():mediaType not supported");
		}
		if(mediaRecorder == null) {
			mediaRecorder = MediaRecorderManager.getInstance();
		}
		addDataObj(obj);
	}

	@Override
	public void addPhotoObj(PhotoObj obj) throws WrongContextIdException, BadFormatException {
		addDataObj(obj);
		PhotoManager.getInstance(context);
		if(obj != null) {
			PhotoManager.putPhoto(obj.Cid, obj);
		}
	}

	/**
	 * Accepts only mass-input Cids and leaves signMode alone. A new SignatureObj replaces one with
	 * the same Cid or is appended.
	 */
	@Override
	public void addSignatureObj(int contextId, SignRule rule, String signer) throws WrongContextIdException, BadFormatException,
			RuntimeException {
		if(committed) {
			throw new RuntimeException("api is already initialized. call after reset().");
		}
		if(rule == null) {
			throw new BadFormatException("parameter signRule could not be null.");
		}
		if(!ContextID.isMassInput(contextId)) {
			throw new WrongContextIdException("context_id: " + contextId
					+ " not supported, should be valued at [30,39] or [300,399].");
		}
		ArrayList<SignatureObj> dataList = dataStore.getSignatures();
		int len = dataList.size();
		for(int i = 0; i < len; i++) {
			if(dataList.get(i).Cid == contextId) {
				dataList.set(i, new SignatureObj(contextId, rule, signer));
				return;
			}
		}
		dataList.add(new SignatureObj(contextId, rule, signer));
	}

	/**
	 * Single-input variant that also stores the requested signature width and height on the new
	 * object. Like the other overload, it leaves signMode alone.
	 */
	@Override
	public void addSignatureObj(int contextId, SignRule rule, String signer, int signWidth, int signHeight) throws WrongContextIdException,
			BadFormatException, RuntimeException {
		if(committed) {
			throw new RuntimeException("api is already initialized. call after reset().");
		}
		if(rule == null) {
			throw new BadFormatException("parameter signRule could not be null.");
		}
		if(!ContextID.isSingleInput(contextId)) {
			throw new WrongContextIdException("context_id: " + contextId
					+ " not supported, should be valued at [20,29] or [200,299].");
		}
		ArrayList<SignatureObj> dataList = dataStore.getSignatures();
		SignatureObj obj = new SignatureObj(contextId, rule, signer);
		obj.single_width = signWidth;
		obj.single_height = signHeight;
		int len = dataList.size();
		for(int i = 0; i < len; i++) {
			if(dataList.get(i).Cid == contextId) {
				dataList.set(i, obj);
				return;
			}
		}
		dataList.add(obj);
	}

	/**
	 * Claims default mode if no mode is set, rejects batch mode, and then validates and stores the
	 * object through storeSignatureObj.
	 */
	@Override
	public void addSignatureObj(SignatureObj obj) throws WrongContextIdException, BadFormatException, RuntimeException {
		if(committed) {
			throw new RuntimeException("api is already initialized. call after reset().");
		}
		int mode = signMode;
		int current = mode & MODE_MASK;
		if(current != MODE_NONE) {
			if(current == MODE_BATCH) {
				throw new RuntimeException("SignatureAPI is in batch sign mode, could not support default sign.");
			}
		}
		else {
			signMode = mode & ~MODE_MASK | MODE_DEFAULT;
		}
		storeSignatureObj(obj);
	}

	/**
	 * Only sets the flag. Missing signatures, templates or data are found later by
	 * getUploadDataGram or isReadyToUpload.
	 */
	@Override
	public void commit() {
		committed = true;
	}

	@Override
	public boolean deleteBusinessSession(String session) {
		return DocumentStore.getInstance(context).deleteSession(session, true, true);
	}

	@Override
	public boolean deleteBusinessSessionWithSub(String session) {
		return DocumentStore.getInstance(context).deleteSessionWithSub(session);
	}

	@Override
	@Deprecated
	public void deleteData(int contextId) {
		// When the API is not committed, the listeners get a failure callback and nothing is
		// deleted.
		if(!committed) {
			OnSignatureResultListener bufferListener = this.bufferListener;
			if(bufferListener != null) {
				bufferListener.onDataDeleted(contextId, false);
			}
			OnSignatureResultListener resultListener = this.resultListener;
			if(resultListener != null) {
				resultListener.onDataDeleted(contextId, false);
			}
			return;
		}
		// When committed, deletion runs on a new thread in DataDeleteTask, which receives this
		// instance and the id.
		new Thread(new DataDeleteTask(this, contextId)).start();
	}

	/**
	 * reset runs first, while context and configManager are still set, because it uses both. The
	 * listeners and context are cleared afterwards. Later calls need setContext before any
	 * context-based work.
	 */
	@Override
	public void finalizeAPI() {
		reset();
		resultListener = null;
		bufferListener = null;
		recordStatusListener = null;
		context = null;
		ConfigManager configManager = this.configManager;
		if(configManager != null) {
			configManager.recycle();
		}
		PhotoManager.getInstance(context);
		PhotoManager.clearAll();
	}

	@Override
	public String getAPIVersion() {
		return "AnySign_V1.3.3_MSPS_1.7.0.1066";
	}

	@Override
	@Deprecated
	public SparseArray<String> getAttachments() {
		if(!committed) {
			return null;
		}
		try {
			SparseArray<String> attachments = new SparseArray<String>();
			for(DataObj obj : dataStore.getDatas()) {
				if(ContextID.isAttachment(obj.Cid)) {
					attachments.put(obj.Cid, obj.Data);
				}
			}
			return attachments;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Bitmap getSignatureBitmap(int contextId) {
		if(!committed) {
			return null;
		}
		for(SignatureObj obj : dataStore.getSignatures()) {
			if(obj.Cid != contextId) {
				continue;
			}
			if(obj.signature == null) {
				if(obj.Image == null) {
					return null;
				}
				byte[] imageBytes = Base64.decode(obj.Image, Base64.NO_WRAP);
				return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			}
			return obj.signature.copy(Bitmap.Config.ARGB_8888, false);
		}
		return null;
	}

	/**
	 * Every necessary signature needs an Image (a bitmap alone does not count), at least one
	 * signature must have an Image, and every necessary DataObj needs Data. Default mode passes
	 * the separate lists to getUploadDataGramV2. Any other mode, including MODE_NONE, hands the
	 * whole store to the batch builder; for example, signMode 2 goes to batch.
	 */
	@Override
	public Object getUploadDataGram() throws SignatureNotGeneratedException, ConfigNotFoundException,
			BadFormatException {
		if(!committed) {
			throw new SignatureNotGeneratedException("SignatureAPI is not initialized or is not configurated correctly");
		}
		SignDataStore dataStore = this.dataStore;
		ArrayList<SignatureObj> signatures = dataStore.getSignatures();
		boolean signed = false;
		for(SignatureObj obj : signatures) {
			if(obj.Image == null && obj.nessesary) {
				throw new SignatureNotGeneratedException("signature not generated in SignatureObj : context_id="
						+ obj.Cid);
			}
			if(obj.Image != null) {
				signed = true;
			}
		}
		if(!signed) {
			throw new SignatureNotGeneratedException("at least one signature is required to get signed, currently none.");
		}
		ArrayList<DataObj> datas = dataStore.getDatas();
		for(DataObj obj : datas) {
			if(obj.Data == null && obj.nessesary) {
				throw new SignatureNotGeneratedException("please attach " + obj.Name);
			}
		}
		if((signMode & MODE_MASK) == MODE_DEFAULT) {
			return Util.getUploadDataGramV2(context, configManager, signatures, datas, dataStore.getCachets(), woNo, woHash, deviceInfo, channel);
		}
		return Util.getUploadDataGramV2Batch(context, configManager, dataStore, deviceInfo, channel);
	}

	@Override
	public boolean hasBufferedRecord(String session) {
		return DocumentStore.getInstance(context).hasRecords(session);
	}

	/**
	 * Runs the same checks as getUploadDataGram but returns false instead of throwing. A true
	 * result does not cover the builder's own ConfigNotFound or BadFormat errors.
	 */
	@Override
	public boolean isReadyToUpload() {
		if(!committed) {
			return false;
		}
		boolean signed = false;
		for(SignatureObj obj : dataStore.getSignatures()) {
			if(obj.Image == null && obj.nessesary) {
				return false;
			}
			if(obj.Image != null) {
				signed = true;
			}
		}
		if(!signed) {
			return false;
		}
		for(DataObj obj : dataStore.getDatas()) {
			if(obj.Data == null && obj.nessesary) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Brings the API back to the pre-commit, no-mode state. Listeners, context, channel, dialog
	 * animation and the session id and key strings stay. The inputActive and recording flags are
	 * not touched.
	 */
	@Override
	public void reset() {
		committed = false;
		signMode = MODE_NONE;
		dataStore.clear();
		recordsByContext.clear();
		PhotoManager.getInstance(context);
		PhotoManager.clearAll();
		signatureObj = null;
		woNo = null;
		woHash = null;
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
		sessionIdSet = false;
		templateSet = false;
	}

	/**
	 * Returns false if session or key is null, if no signature records exist, or if anything
	 * throws. The store is cleared before parsing, so a failure halfway leaves a partly filled
	 * state. On success the API is committed without a commit() call, but templateSet keeps its
	 * previous value.
	 */
	@Override
	public boolean restoreBusiness(String session, String key) {
		if(session != null && key != null) {
			try {
				DocumentStore store = DocumentStore.getInstance(context);
				JsonConverter converter = new JsonConverter();
				byte[][] signatureRecords = store.readAllRecords(session + "_signature");
				if(signatureRecords == null) {
					return false;
				}
				byte[] keyBytes = key.getBytes();
				SignDataStore dataStore = this.dataStore;
				dataStore.clear();
				recordsByContext.clear();
				signatureObj = null;
				configManager.setBitmapBuffer(null);
				configManager.setHintSerial(null);

				ArrayList<SignatureObj> signatures = dataStore.getSignatures();
				// Stepping by two up to length - 1 reads description and payload pairs and skips a
				// trailing unpaired record. With 5 records, i is 0 and 2, giving pairs (0,1) and
				// (2,3), and record 4 is skipped.
				for(int i = 0; i < signatureRecords.length - 1; i += 2) {
					int description = DBAdapter.decodeInt(signatureRecords[i]);
					signatures.add((SignatureObj) converter.fromJson(new String(EncryptEngine.bjcaDecrypt(signatureRecords[i + 1], keyBytes)),
							DataObjDescripter.getClassFromDescription(description)));
				}

				byte[][] templateRecords = store.readAllRecords(session + "_templates");
				ArrayList<Template> templates = dataStore.getTemplates();
				// One template per record.
				int templateCount = templateRecords == null ? 0 : templateRecords.length;
				for(int i = 0; i < templateCount; i++) {
					templates.add(converter.fromJson(new String(templateRecords[i]), Template.class));
				}

				byte[][] extraRecords = store.readAllRecords(session + "_extras");
				ArrayList<DataObj> datas = dataStore.getDatas();
				// Same pairing as for signatures, but the payload is not decrypted. With 4
				// records, extraCount is 3 and i is 0 then 2.
				int extraCount = extraRecords == null ? 0 : extraRecords.length - 1;
				for(int i = 0; i < extraCount; i += 2) {
					int description = DBAdapter.decodeInt(extraRecords[i]);
					datas.add((DataObj) converter.fromJson(new String(extraRecords[i + 1]), DataObjDescripter.getClassFromDescription(description)));
				}

				// Cachets are read from session + "_cachets", where saveSessionToBuffer writes them.
				byte[][] cachetRecords = store.readAllRecords(session + "_cachets");
				ArrayList<CachetObj> cachets = dataStore.getCachets();
				for(int i = 0; i < (cachetRecords == null ? 0 : cachetRecords.length); i++) {
					cachets.add(converter.fromJson(new String(cachetRecords[i]), CachetObj.class));
				}

				// The variables record is optional. Without it, channel, woNo, woHash and signMode
				// keep their current values.
				byte[] variables = store.readRecord(session + "_variables");
				if(variables != null) {
					ApiConfigExtras extras = converter.fromJson(new String(variables), ApiConfigExtras.class);
					channel = extras.channel;
					woHash = extras.woHash;
					woNo = extras.woNo;
					signMode = extras.flags;
				}
				sessionId = session;
				sessionKey = key;
				sessionIdSet = true;
				committed = true;
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Ignored unless both values are non-null. Once set, it enables the background buffer save and
	 * supplies the encryption key.
	 */
	@Override
	public void setBusinessSessionID(String session, String key) {
		if(session != null && key != null) {
			sessionId = session;
			sessionKey = key;
			sessionIdSet = true;
		}
	}

	/**
	 * A null context is ignored. A new context is passed on to configManager as well, and the
	 * camera methods require it to be an Activity.
	 */
	@Override
	public void setContext(Context context) {
		if(context != null) {
			this.context = context;
			configManager.setContext(context);
		}
	}

	@Override
	@Deprecated
	public void setData(int contextId, Object data) throws WrongContextIdException {
		boolean isBitmap = data instanceof Bitmap;
		if(isBitmap && ContextID.isMassInput(contextId)) {
			for(SignatureObj obj : dataStore.getSignatures()) {
				if(obj.Cid == contextId) {
					if(isBitmap) {
						obj.signature = (Bitmap) data;
					}
					return;
				}
			}
			throw new WrongContextIdException("context_id not found in config:" + contextId);
		}
		if(data instanceof String) {
			for(DataObj obj : dataStore.getDatas()) {
				if(obj.Cid == contextId) {
					if(ContextID.isTemplateTypeID(contextId) || ContextID.isPriEvidence(contextId)) {
						throw new WrongContextIdException(String.format("context_id: %d could not be modified.",
								contextId));
					}
					try {
						obj.Data = Base64.encodeToString(((String) data).getBytes("utf-8"), Base64.NO_WRAP);
						return;
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
				}
			}
			throw new WrongContextIdException("context_id not found in config:" + contextId);
		}
		if(!(data instanceof byte[])) {
			throw new WrongContextIdException("data class:" + (data == null ? "null"
					: data.getClass().toString() + ", not supported."));
		}
		for(DataObj obj : dataStore.getDatas()) {
			if(obj.Cid == contextId) {
				if(ContextID.isTemplateTypeID(contextId) || ContextID.isPriEvidence(contextId)) {
					throw new WrongContextIdException(String.format("context_id: %d could not be modified.",
							contextId));
				}
				obj.Data = Base64.encodeToString((byte[]) data, Base64.NO_WRAP);
				return;
			}
		}
		throw new WrongContextIdException("context_id not found in config:" + contextId);
	}

	@Override
	public void setDialogAnimation(int animation) {
		dialogAnimation = animation;
	}

	@Override
	public void setEvidence(int contextId, int evidenceId, BioType type, byte[] content, boolean saveOriginal, int originalContextId) throws WrongContextIdException {
		SignatureObj signObj = null;
		for(SignatureObj obj : dataStore.getSignatures()) {
			if(obj.Cid == contextId) {
				signObj = obj;
				break;
			}
		}
		if(signObj == null) {
			throw new WrongContextIdException("context_id not found in config:" + contextId);
		}
		if(content == null || content.length <= 0) {
			throw new WrongContextIdException("parameter content could not be null or empty");
		}
		String encoded = DigestUtil.sha1Base64(content);
		switch(type) {
			case PHOTO_SIGNER_IDENTITY_CARD_FRONT:
			case PHOTO_SIGNER_IDENTITY_CARD_BACK:
				signObj.addPhotoEvidence(evidenceId, encoded, type);
				break;
			case VIDEO_SIGNER_ACTIVE:
			case VIDEO_SIGNER_ACTIVE_OTHER:
				signObj.addVideoMpeg4Evidence(evidenceId, encoded, type);
				break;
			case SOUND_SIGNER_RETELL:
			case SOUND_SIGNER_OTHER:
				signObj.addSound3gpEvidence(evidenceId, encoded, type);
				break;
			default:
				break;
		}
		if(saveOriginal) {
			DataObj original = null;
			for(DataObj obj : dataStore.getDatas()) {
				if(obj.Cid == originalContextId) {
					obj.Data = Base64.encodeToString(content, Base64.NO_WRAP);
					original = obj;
					break;
				}
			}
			if(original == null) {
				throw new WrongContextIdException("context_id_if_save_orignal not found in config:" + originalContextId);
			}
		}
	}

	/**
	 * Fills bufferListener, not resultListener; both are still notified by the callbacks in this
	 * class.
	 */
	@Override
	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		this.bufferListener = listener;
	}

	@Override
	public void setRecordStatusListener(RecordStatusListener listener) {
		this.recordStatusListener = listener;
	}

	@Override
	public void setTemplate(int templateType, byte[] content, String businessId) throws WrongContextIdException, DataFormErrorException,
			RuntimeException {
		// Calls the four-argument version with a null template serial.
		setTemplate(templateType, content, businessId, null);
	}

	/**
	 * Allows only one template, needs non-empty content and businessId, and rejects batch mode.
	 * woNo and woHash are assigned before templateType is validated, so an unsupported type throws
	 * with them already changed. The Template goes into the data list through storeDataObj, not
	 * the template list, and the mode becomes default, for example 0 becomes 1.
	 */
	@Override
	public void setTemplate(int templateType, byte[] content, String businessId, String templateSerial) throws WrongContextIdException,
			DataFormErrorException, RuntimeException {
		if(templateSet) {
			throw new RuntimeException("template has already been speciafied.");
		}
		if(content == null || content.length == 0 || businessId == null || businessId.length() == 0) {
			throw new DataFormErrorException("contentUtf8 or businessId can not be null or empty.");
		}
		if((signMode & MODE_MASK) == MODE_BATCH) {
			throw new RuntimeException("SignatureAPI is in batch sign mode, could not support default sign.");
		}
		woNo = businessId;
		woHash = DigestUtil.sha1Base64(businessId.getBytes());
		if(!ContextID.isTemplateTypeID(templateType)) {
			throw new WrongContextIdException("template_type not supported, see ContextID for detail.");
		}
		storeDataObj(new Template(templateType, content, businessId, templateSerial));
		templateSet = true;
		signMode = MODE_DEFAULT | signMode & ~MODE_MASK;
	}

	@Override
	@Deprecated
	public void setTemplates(TemplateList list) throws DataFormErrorException, RuntimeException {
		if(templateSet) {
			throw new RuntimeException("template has already been speciafied.");
		}
		if(list == null || list.getSize() == 0) {
			throw new DataFormErrorException("parameter TemplateList can't be null or empty.");
		}
		if((signMode & MODE_MASK) == MODE_DEFAULT) {
			throw new RuntimeException("SignatureAPI is in default sign mode, could not support batch sign.");
		}
		ArrayList<Template> templates = dataStore.getTemplates();
		int len = list.getSize();
		for(int i = 0; i < len; i++) {
			templates.add(list.getTemplateAt(i));
		}
		templateSet = true;
		signMode = signMode & ~MODE_MASK | MODE_BATCH;
	}

	/**
	 * Synchronized, so two callers cannot both pass the inputActive check and open two dialogs.
	 * Mass-input Cids are checked first. A Cid that is neither mass nor single input returns
	 * without error.
	 */
	@Override
	public synchronized void showInputDialog(int contextId) throws ConfigNotFoundException, BadFormatException,
			ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException {
		if(!templateSet) {
			throw new DocumentNotSpecifiedException("please call setTemplate() or setTemplates() first.");
		}
		if(ContextID.isMassInput(contextId)) {
			showMassInputDialog(contextId);
			return;
		}
		if(ContextID.isSingleInput(contextId)) {
			showSingleInputDialog(contextId, null);
		}
	}

	@Override
	public synchronized void showInputDialog(int contextId, SignatureObj.Parameters parameters) throws ConfigNotFoundException,
			BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException {
		if(!templateSet) {
			throw new DocumentNotSpecifiedException("please call setTemplate() or setTemplates() first.");
		}
		// The camera check applies only when the parameters ask for capture. The mass dialog
		// branch ignores the parameters.
		if(!PhotoManager.hasCamera() && parameters != null && parameters.captureEnabled) {
			throw new BadFormatException("camera not found, can not take photo of signer");
		}
		if(ContextID.isMassInput(contextId)) {
			showMassInputDialog(contextId);
			return;
		}
		if(ContextID.isSingleInput(contextId)) {
			showSingleInputDialog(contextId, parameters);
		}
	}

	@Override
	public boolean startMediaRecording(int contextId, boolean recordOption) throws BadFormatException, ApiNotInitializedException,
			WrongContextIdException {
		// Proceeds only when RequiredPermissions.isUnlistedPermission returns true for
		// RECORD_AUDIO, checked against the list stored by the constructor. It returns false while
		// recording or input is active. The Cid must belong to a MediaObj, and the callback is
		// attached before recording starts. The method returns true even when startRecording
		// reports false; that result goes to the recording flag.
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}
		if(!RequiredPermissions.isUnlistedPermission("android.permission.RECORD_AUDIO")) {
			throw new BadFormatException("Permission denied, please add android.permission.RECORD_AUDIO in AndroidManifest.xml.");
		}
		if(!recording && !inputActive) {
			mediaObj = null;
			for(DataObj obj : dataStore.getDatas()) {
				if(obj.Cid == contextId && obj instanceof MediaObj) {
					mediaObj = obj;
					break;
				}
			}
			if(mediaObj == null) {
				throw new WrongContextIdException("context_id: " + contextId + " not found, call addMediaObj() first.");
			}
			mediaRecorder = MediaRecorderManager.getInstance();
			mediaRecorder.setStatusListener(new MediaRecordCallback(this));
			mediaRecorder.setShowDialog(recordOption);
			recording = mediaRecorder.startRecording(context, (MediaObj) mediaObj);
			return true;
		}
		return false;
	}

	@Override
	public boolean startMediaRecordingEvidence(int contextId, MediaObj media, boolean recordOption, int evidenceId, BioType type, boolean withLocation)
			throws BadFormatException, ApiNotInitializedException, WrongContextIdException,
			DocumentNotSpecifiedException {
		// Needs commit, the audio permission and a template, and attaches the recording to a
		// SignatureObj. It refuses once the object's Points chain holds a BioFeature Script. When
		// no MediaObj is passed, a new one is made with the signature's Cid. Location is requested
		// only when withLocation is true.
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}
		if(!RequiredPermissions.isUnlistedPermission("android.permission.RECORD_AUDIO")) {
			throw new BadFormatException("Permission denied, please add android.permission.RECORD_AUDIO in AndroidManifest.xml.");
		}
		if(!templateSet) {
			throw new DocumentNotSpecifiedException("please call setTemplate() first.");
		}
		if(!recording && !inputActive) {
			signatureObj = null;
			mediaObj = null;
			for(SignatureObj obj : dataStore.getSignatures()) {
				if(obj.Cid == contextId) {
					signatureObj = obj;
					break;
				}
			}
			if(signatureObj == null) {
				throw new WrongContextIdException("context_id: " + contextId
						+ " not found, please check if addSignatureObj is correctly called.");
			}
			if(signatureObj.Points != null && signatureObj.Points.CertOID != null && signatureObj.Points.CertOID.BioFeature != null
					&& signatureObj.Points.CertOID.BioFeature.Script != null) {
				throw new WrongContextIdException("signature is already signed, can not add more evidences");
			}
			mediaRecorder.setStatusListener(new MediaEvidenceCallback(this, contextId, evidenceId, type));
			if(media != null) {
				mediaObj = media;
			}
			else {
				mediaObj = new MediaObj(signatureObj.Cid, false);
			}
			mediaRecorder.setShowDialog(recordOption);
			recording = mediaRecorder.startRecording(context, (MediaObj) mediaObj);
			if(withLocation) {
				locationManager.requestLocation(new MediaGeoCallback(this, signatureObj, evidenceId, (MediaObj) mediaObj), AnySignBuild.DEFAULT_GEO_TIMEOUT);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean stopMediaRecording(int contextId) throws BadFormatException, ApiNotInitializedException,
			WrongContextIdException {
		// Returns false when nothing is recording. The Cid must match the one used to start the
		// recording, and the result is whatever stopRecording returns. The recording flag is not
		// cleared here.
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}
		if(!recording) {
			return false;
		}
		DataObj media = mediaObj;
		if(media == null || media.Cid != contextId) {
			throw new WrongContextIdException("wrong MediaObj context_id: " + contextId
					+ ", make sure context_id is the same as in startMediaRecording()");
		}
		return mediaRecorder.stopRecording();
	}

	@Override
	public boolean takePicture(int contextId) throws BadFormatException, WrongContextIdException, ApiNotInitializedException {
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}
		if(!inputActive && !recording) {
			if(!(context instanceof Activity)) {
				throw new BadFormatException("Context is not instance of Activity, can not take picture.");
			}
			if(!RequiredPermissions.isUnlistedPermission("android.permission.CAMERA")) {
				throw new BadFormatException("Permission denied, please add android.permission.CAMERA in AndroidManifest.xml.");
			}
			if(!DeclaredActivities.isUnlisted(CameraActivity.class.getName())) {
				throw new BadFormatException(String.format("CameraActivity not found, please add <activity>%s</activity> in AndroidManifest.xml.",
						CameraActivity.class.getName()));
			}
			photoObj = null;
			for(DataObj obj : dataStore.getDatas()) {
				if(obj.Cid != contextId) {
					continue;
				}
				if(!(obj instanceof PhotoObj)) {
					throw new BadFormatException(String.format("DataObj %d is not instance of PhotoObj, please check if method addPhotoObj is properly called.",
							contextId));
				}
				photoObj = (PhotoObj) obj;
				break;
			}
			if(photoObj == null) {
				throw new WrongContextIdException("context_id: " + contextId + " not found.");
			}
			PictureCallback callback = new PictureCallback(this);
			CallbackHolder.getInstance().setCallback(callback);
			PhotoManager.getInstance(context).openCamera((Activity) context, photoObj.Cid);
			inputActive = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean takePictureEvidence(int contextId, PhotoObj photo, int evidenceId, BioType type, boolean withLocation) throws BadFormatException,
			WrongContextIdException, ApiNotInitializedException, DocumentNotSpecifiedException {
		if(!committed) {
			throw new ApiNotInitializedException("call commit() first.");
		}
		if(woNo == null) {
			throw new DocumentNotSpecifiedException("please call setTemplate() first.");
		}
		if(inputActive) {
			return false;
		}
		if(!(context instanceof Activity)) {
			throw new BadFormatException("Context is not instance of Activity, can not take picture.");
		}
		if(!RequiredPermissions.isUnlistedPermission("android.permission.CAMERA")) {
			throw new BadFormatException("Permission denied, please add android.permission.CAMERA in AndroidManifest.xml.");
		}
		if(!DeclaredActivities.isUnlisted(CameraActivity.class.getName())) {
			throw new BadFormatException(String.format("CameraActivity not found, please add <activity>%s</activity> in AndroidManifest.xml.",
					CameraActivity.class.getName()));
		}
		signatureObj = null;
		for(SignatureObj obj : dataStore.getSignatures()) {
			if(obj.Cid == contextId) {
				signatureObj = obj;
				break;
			}
		}
		if(signatureObj == null) {
			throw new WrongContextIdException("context_id: " + contextId
					+ " not found, please check if addSignatureObj is correctly called.");
		}
		if(signatureObj.Points != null && signatureObj.Points.CertOID != null && signatureObj.Points.CertOID.BioFeature != null
				&& signatureObj.Points.CertOID.BioFeature.Script != null) {
			throw new WrongContextIdException("signature is already signed, can not add more evidences");
		}
		PhotoEvidenceCallback callback = new PhotoEvidenceCallback(this, photo, evidenceId, contextId, type);
		PhotoManager photoManager = PhotoManager.getInstance(context);
		if(photo != null) {
			photo.openFromGallary = false;
			PhotoManager.putPhoto(signatureObj.Cid, photo);
		}
		CallbackHolder.getInstance().setCallback(callback);
		photoManager.openCamera((Activity) context, signatureObj.Cid);
		if(withLocation) {
			locationManager.requestLocation(new PhotoGeoCallback(this, signatureObj, evidenceId), AnySignBuild.DEFAULT_GEO_TIMEOUT);
		}
		inputActive = true;
		return true;
	}

}

/*
 * Holds one handwritten signature's settings and collected data: the task context id, sign rule,
 * signer, time tag, signature bitmap and its Base64 PNG, plain stroke data, and many public layout
 * options for the input dialogs. Photo, sound and video evidence and their locations go through a
 * Points to CertOID to BioFeature chain. Each add or set method builds that chain on demand and
 * then hands the value to BioFeature, while the delete methods return quietly when any link is
 * missing. Fields marked @Expose form the serialized form when Gson is set to require that
 * annotation.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ImageSize;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealBioHash;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.BioFeature;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.CertOID;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.KeyPair;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.PlainData;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 此类是手写签名信息对象实体类
 */
public class SignatureObj implements Cloneable {

    /**
     * Default height of one mass-input word cell, copied into mass_word_height; the width default
     * below goes to mass_word_width.
     */
    protected static final int DEFAULT_MASS_WORD_HEIGHT = 75;

    protected static final int DEFAULT_MASS_WORD_WIDTH = 50;

    /**
     * 任务上下文ID
     */
    @Expose
    public int Cid;
    /**
     * 签章规则
     */
    @Expose
    public SignRule SignRule;
    @Expose
    protected KeyPair KeyPair;
    /**
     * 签署者对象
     */
    @Expose
    public Signer Signer;
    @Expose
    public TimeTag TimeTag;
    public ISingleInputApi customSignature;
    /**
     * 签名图片
     */
    protected Bitmap signature = null;
    /**
     * 签名图片base64编码数据
     */
    @Expose
    protected String Image = null;
    /**
     * 签名图片尺寸
     */
    @Expose
    protected ImageSize ImageSize = new ImageSize(DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
    /**
     * 签名图片格式"image/png"
     */
    @Expose
    protected String ImageFMT = "image/png";

    /**
     * 是否签发时间戳
     */
    @Expose
    public boolean IsTSS = false;

    /**
     * Defaults to true, and both public constructors set it to true again.
     */
    public boolean nessesary = true;
    public int xoffset = 0;

    public int yoffset = 0;

    public boolean geoEnabled = false;

    public boolean antialias = false;

    public boolean enableSignatureRecording = false;


    /**
     * 明文笔迹数据
     */
    @Expose
    protected PlainData Points = null;
    /**
     * 存放图片、视频、音频证据的hash
     */
    protected ArrayList<SealBioHash> evidenceHashList = null;
    /**
     * tryStartKeyPairTask does nothing and returns false unless this is true.
     */
    public boolean useLocalKeyPair = false;
    public int penColor = Color.BLACK;
    public int doodleAreaWidth = 300;
    public int doodleAreaHeight = 300;
    /**
     * The dialog defaults come from DEFAULT_DIALOG_WIDTH and DEFAULT_DIALOG_HEIGHT (800 by 600);
     * single_width and single_height start at the default image size, 150 by 120, as floats.
     */
    public int single_dialog_width = DEFAULT_DIALOG_WIDTH;
    public int single_dialog_height = DEFAULT_DIALOG_HEIGHT;
    public float single_width = DEFAULT_IMAGE_WIDTH;
    public float single_height = DEFAULT_IMAGE_HEIGHT;
    public int mass_word_width = DEFAULT_MASS_WORD_WIDTH;
    public int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;
    public MassInputType mass_dlg_type = MassInputType.Scrollable;
    public int mass_words_in_single_line = 25;
    protected String pointStrackString;
    /**
     * 签名人姓名
     */
    public String name;
    /**
     * 承诺内容
     */
    public String commitment;
    /**
     * 标题中设置特效的起始位置（包含在内）
     */
    public int titleSpanFromOffset;
    /**
     * 标题中设置特效的结束位置（包含在内）
     */
    public int titleSpanToOffset;
    /**
     * 标题内容
     */
    public String title;
    /**
     * When set, tryStartKeyPairTask returns true without starting another task.
     */
    boolean busy = false;

    /**
     * The ImageSize initializer above also uses this constant; as compile-time constants, these
     * values are already in place when the earlier fields are initialized, even though they are
     * declared later.
     */
    private static final int DEFAULT_IMAGE_WIDTH = 150;

    private static final int DEFAULT_IMAGE_HEIGHT = 120;

    private static final int DEFAULT_DIALOG_WIDTH = 800;

    private static final int DEFAULT_DIALOG_HEIGHT = 600;

    @Deprecated
    private static final int LEGACY_DOODLE_WIDTH = 1100;
    @Deprecated
    private static final int LEGACY_IMAGE_WIDTH = 150;

    /**
     * Leaves SignRule and the other references null and Cid at 0; only subclasses and the package
     * can call it.
     */
    protected SignatureObj() {
    }


    /**
     * @param cid        任务上下文ID
     * @param rule       签章规则
     * @param signature  签名图片
     * @param signerName 签名人姓名
     * @param nessesary  是否必须签署
     */
    @SuppressWarnings("unused")
    private SignatureObj(int cid, SignRule rule, Bitmap signature, String signerName, boolean nessesary) {
        Cid = cid;
        SignRule = rule;
        this.signature = signature;
        this.name = signerName;
        this.nessesary = nessesary;

    }

    /**
     * 构造函数
     *
     * @param commitment 承诺内容
     * @param signRule   签章规则，不能为null
     */
    public SignatureObj(int Cid, SignRule signRule, String commitment) throws BadFormatException {

        // signRule is checked before anything is assigned; commitment may be null.
        if (null == signRule) {
            throw new BadFormatException("parameter signRule could not be null.");
        }
        this.SignRule = signRule;
        this.Cid = Cid;
        this.commitment = commitment;
        this.nessesary = true;
    }

    /**
     * 构造函数
     *
     * @param Cid                 任务上下文ID
     * @param signRule            签章规则，不能为null
     * @param title               标题内容
     * @param titleSpanFromOffset 设置特效的第一个字的位置（从0开始）
     * @param titleSpanToOffset   设置特效的最后一个字的位置（从0开始，包含在内）
     */
    public SignatureObj(int Cid, SignRule signRule, String title,
                        int titleSpanFromOffset, int titleSpanToOffset
    ) throws BadFormatException {
        this.Cid = Cid;
        if (null == signRule) {
            throw new BadFormatException("parameter signRule could not be null.");
        }
        this.SignRule = signRule;
        this.title = title;
        this.titleSpanFromOffset = titleSpanFromOffset;
        this.titleSpanToOffset = titleSpanToOffset;
        this.nessesary = true;

        // Example: title "abcdef" with from 1 and to 3 is valid and spans "bcd"; the steps below
        // give "a bcd ef" with from 2 and to 4, which still spans "bcd".
        if (isTitleSpanValid()) {
            // 在特效区间的前后各插入一个空格，并相应移动区间
            StringBuffer sb = new StringBuffer(this.title);
            sb.insert(this.titleSpanFromOffset, " ");
            // The end position adds the span length (to - from + 1) plus one more for the space
            // already inserted at from; in the example this is 1 + 3 + 1 = 5.
            sb.insert(this.titleSpanFromOffset + (this.titleSpanToOffset - this.titleSpanFromOffset + 1) + 1, " ");
            this.title = sb.toString();
            // Both ends move by one, because only the first space lies before the span.
            this.titleSpanFromOffset = this.titleSpanFromOffset + 1;
            this.titleSpanToOffset = this.titleSpanToOffset + 1;
        }
    }

    private void deleteSoundEvidence(int index, int posInAll) {
        if (Points == null) return;
        if (Points.CertOID == null) return;
        if (Points.CertOID.BioFeature == null) return;
        Points.CertOID.BioFeature.deleteSoundEvidence(index, posInAll);
    }


    private void deleteVideoEvidence(int index, int posInAll) {
        if (Points == null) return;
        if (Points.CertOID == null) return;
        if (Points.CertOID.BioFeature == null) return;
        Points.CertOID.BioFeature.deleteVideoEvidence(index, posInAll);
    }

    private void setEvidenceHash(int index, String hash, BioType bioType) {
        synchronized (SignatureObj.this) {
            if (evidenceHashList == null) {
                evidenceHashList = new ArrayList<SealBioHash>();
            }
            if (hash == null) return;
            SealBioHash evidence;
            String format = "image/gif";
            switch (bioType) {
                case VIDEO_SIGNER_ACTIVE:
                case VIDEO_SIGNER_ACTIVE_OTHER:
                    format = "media/mp4";
                    break;
                case SOUND_SIGNER_RETELL:
                case SOUND_SIGNER_OTHER:
                    format = "media/3gp";
                    break;
                default:
                    format = "image/gif";
                    break;
            }

            if (evidenceHashList.size() == 0) {
                evidence = new SealBioHash();
                evidence.index = index;
                evidence.Format = format;
                evidence.Content = hash;
                evidenceHashList.add(evidence);
                return;
            }

            for (SealBioHash existing : evidenceHashList) {
                if (existing.index == index) {
                    existing.Format = format;
                    existing.Content = hash;
                    return;
                }
            }
            evidence = new SealBioHash();
            evidence.index = index;
            evidence.Format = format;
            evidence.Content = hash;
            evidenceHashList.add(evidence);
        }
    }

    /**
     * Returns quietly if Points, CertOID or BioFeature is missing, so deleting before any evidence
     * was added does nothing.
     */
    protected final void deletePhotoEvidence(int index, int posInAll) {
        if (Points == null) return;
        if (Points.CertOID == null) return;
        if (Points.CertOID.BioFeature == null) return;
        Points.CertOID.BioFeature.deletePhotoEvidence(index, posInAll);
    }

    /**
     * 将第index张图像对应的地理位置信息写入Points中的BioFeature。
     */
    protected final void addPhotoGeo(int index, Location location) {
        // Creates each missing link of Points, CertOID and BioFeature so that the first geo or
        // evidence call works on an empty object; the other add methods repeat this.
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        Points.CertOID.BioFeature.addPhotoGeo(index, location);
    }

    /**
     * media must not be null; if it is neither audio nor video, the chain is still created but
     * nothing is recorded.
     */
    protected final void addMediaGeo(int index, Location location, MediaObj media) {
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();

        if (media.isAudioObj()) {
            Points.CertOID.BioFeature.addSoundGeo(index, location);
        } else if (media.isVideoObj()) {
            Points.CertOID.BioFeature.addVideoGeo(index, location);
        }
    }

    protected final void addPhotoEvidence(int index, String photoHash, BioType bioType) {
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        Points.CertOID.BioFeature.addPhotoEvidence(index, photoHash, bioType);
    }

    protected final void addMediaEvidence(int index, String mediaHash, BioType bioType, MediaObj media) {
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        // Sound and video evidence keep the media's own mediaFormat, unlike addSound3gpEvidence
        // and addVideoMpeg4Evidence, which fix the format.
        if (media.isAudioObj()) {
            Points.CertOID.BioFeature.addSoundEvidence(index, mediaHash, bioType, media.mediaFormat);
        } else if (media.isVideoObj()) {
            Points.CertOID.BioFeature.addVideoEvidence(index, mediaHash, bioType, media.mediaFormat);
        }
    }

    /**
     * 笔迹地理位置取样
     */
    protected final void setScriptGeo(Location location) {
        // Records one location for the handwriting itself, separate from the per-index photo and
        // media locations.
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        Points.CertOID.BioFeature.setScriptGeo(location);
    }

    /**
     * 标题特效区间是否有效
     */
    protected final boolean isTitleSpanValid() {
        // Valid means title is non-null and 0 <= from <= to < title.length(); for "abc", from 2
        // and to 3 fails because 3 is not below 3.
        return !(null == title || titleSpanFromOffset < 0 || titleSpanFromOffset > titleSpanToOffset || titleSpanToOffset >= title.length());
    }

    /**
     * 将签名图片压缩为PNG并以Base64编码存入Image，随后释放图片
     */
    protected final void encodeSignatureImage() {
        // Does nothing without a bitmap, so a second call keeps the earlier Image, since the
        // bitmap is released after the first call.
        if (signature == null) {
            return;
        }
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the bytes.
            signature.compress(Bitmap.CompressFormat.PNG, 100, bo);
            bo.flush();
            // The bitmap is recycled and dropped before Image is set; from here on, this object
            // keeps the picture only as the Base64 string.
            signature.recycle();
            signature = null;
            // NO_WRAP produces a single line with no line breaks inside.
            Image = Base64.encodeToString(bo.toByteArray(), Base64.NO_WRAP);
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void addSound3gpEvidence(int index, String hash, BioType bioType) {
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        // The format is fixed to "3gp", whatever the caller's media is.
        Points.CertOID.BioFeature.addSoundEvidence(index, hash, bioType, "3gp");
    }

    protected final void addVideoMpeg4Evidence(int index, String hash, BioType bioType) {
        if (Points == null) Points = new PlainData();
        if (Points.CertOID == null) Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        Points.CertOID.BioFeature.addVideoEvidence(index, hash, bioType, "mpeg4");
    }

    /**
     * Synchronized so concurrent callers see a consistent busy check; returns true whenever
     * useLocalKeyPair is set, and launches a KeyPairGenerateTask on this object unless busy is
     * already true.
     */
    protected final synchronized boolean tryStartKeyPairTask() {
        if (!useLocalKeyPair) return false;
        if (busy) return true;
        new KeyPairGenerateTask(this).execute(new String[]{""});
        return true;
    }

    protected int selectSignRule(int templateIndex) {
        return 0;
    }

    /**
     * A null rule is ignored; otherwise the image size is the rounded span of the rule's box, with
     * Top above Bottom: Left 100, Right 250, Top 300 and Bottom 180 give 150 by 120.
     */
    public void onXYZRuleChangedIfExists(SignRule.XYZRule xyz) {
        if (xyz != null) {
            int width = Math.round(xyz.Right - xyz.Left);
            int height = Math.round(xyz.Top - xyz.Bottom);

            if (SignRule != null) {
                // ImageSize is updated even when SignRule is null; only storing the rule needs
                // SignRule.
                SignRule.XYZRule = xyz;
            }
            ImageSize.Unit = xyz.Unit;
            ImageSize.set(width, height);
        }
    }

    /**
     * Option holder whose defaults keep face detection and capture on and picture saving off; only
     * savePicture and openFaceDetection can be set here.
     */
    public static class Parameters {
        protected boolean savePicture = false;
        protected boolean openFaceDetection = true;
        protected boolean captureEnabled = true;
        @Deprecated
        protected boolean showPreview = true;
        @Deprecated
        protected boolean legacyFlagC = false;
        @Deprecated
        protected boolean legacyFlagE = false;
        @Deprecated
        protected int captureTimes = 2;
        @Deprecated
        protected int captureInterval = 2;
        @Deprecated
        protected int legacyCountI = 1;

        public void setOpenFaceDetection(boolean openFaceDetection) {
            this.openFaceDetection = openFaceDetection;
        }

        public void setSavePicture(boolean savePicture) {
            this.savePicture = savePicture;
        }
    }
}

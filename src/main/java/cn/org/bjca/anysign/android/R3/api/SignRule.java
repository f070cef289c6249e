/*
 * Describes where a signature field is placed: a SignRuleType plus a keyword rule, a coordinate
 * rule or a server-side template id (Tid). The type is fixed at creation and the matching rule is
 * set afterwards; the setters do not check it against the type. The @Expose fields are the ones
 * Gson serializes when it is told to honour that annotation.
 */
package cn.org.bjca.anysign.android.R3.api;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * 签名规则：关键字、坐标或服务器端配置定位签名域
 */
public class SignRule {

	public enum SignRuleType {
		TYPE_KEY_WORD, TYPE_XYZ, TYPE_USE_SERVER_SIDE_CONFIG
	}

	@Expose
	public SignRuleType mSignRuleType;
	@Expose
	public KWRule kwRule;
	@Expose
	public XYZRule XYZRule;
	@Expose
	public String Tid;

	private SignRule(SignRuleType type) {
		mSignRuleType = type;
	}

	public static SignRule getInstance(SignRuleType type) {
		return new SignRule(type);
	}

	public void setKWRule(KWRule kw) {
		kwRule = kw;
	}

	public void setXYZRule(XYZRule xyz) {
		XYZRule = xyz;
	}

	public void setServerConfigRule(String tid) {
		Tid = tid;
	}

	public String getServerConfigRule() {
		return Tid;
	}

	/**
	 * 坐标规则的签名框按图片尺寸（像素，换算为规则单位）从左上角展开
	 */
	void applyImageSize(ConfigManager cg, int width, int height) {
		// Right = Left + width and Bottom = Top - height, so Top lies above Bottom. For example,
		// with Left 100 and a pixelToPt(200) of 150, Right becomes 250. Any Unit other than "pt",
		// including the default "dp", converts with pixelToDp. With no XYZRule nothing changes.
		if (XYZRule != null) {
			boolean pt = "pt".equals(XYZRule.Unit);
			XYZRule.Right = XYZRule.Left + (pt ? cg.pixelToPt(width) : cg.pixelToDp(width));
			XYZRule.Bottom = XYZRule.Top - (pt ? cg.pixelToPt(height) : cg.pixelToDp(height));
		}
	}

	public static class KWRule {

		public enum SigAlignMethod {
			to_right_of_keyword, below_keyword
		}

		@Expose
		public String KW;
		@Expose
		public SigAlignMethod KWPos;
		@Expose
		public int KWOffset;
		@Expose
		public int KWPageNo;
		@Expose
		public int KWIndex;

		/**
		 * This constructor sets page and index to 0.
		 */
		public KWRule(String keyword, SigAlignMethod align, int offset) {
			this(keyword, align, offset, 0, 0);
		}

		public KWRule(String keyword, SigAlignMethod align, int offset, int pageNo, int index) {
			KW = keyword;
			KWPos = align;
			KWOffset = offset;
			KWPageNo = pageNo;
			KWIndex = index;
		}
	}

	public static class XYZRule {
		@Expose
		public float Left;
		@Expose
		public float Right;
		@Expose
		public float Top;
		@Expose
		public float Bottom;
		/**
		 * Only "pt" is treated differently by applyImageSize.
		 */
		@Expose
		public String Unit = "dp";
	}
}

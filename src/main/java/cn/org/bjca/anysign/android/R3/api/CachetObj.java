/*
 * Pairs a signer with a signing-field rule of one of three kinds: XYZ coordinates, a keyword, or a
 * server-side template ID. Each constructor checks and stores the signer before checking its rule
 * argument. It then gets a SignRule of the matching type from SignRule.getInstance and fills in
 * that one rule. The setters write straight into the SignRule that the constructor created.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.SignRule.KWRule;
import cn.org.bjca.anysign.android.R3.api.SignRule.SignRuleType;
import cn.org.bjca.anysign.android.R3.api.SignRule.XYZRule;
import com.google.gson.annotations.Expose;

/**
 * 签名印章对象<br/>
 * 
 *
 */
public class CachetObj {

	/**  签名者信息 */
	@Expose  protected Signer Signer;
	
	/**  签字域配置规则 */
	@Expose  protected SignRule signRule;
	
	@Expose  public boolean IsTSS = false;
	
	/**
	 * 构造函数
	 * @param xyz XYZ印章域
	 * @param signer 签名者
	 */
	public CachetObj(XYZRule xyz, Signer signer) {
		super();
		// When both arguments are null, the signer exception is the one thrown, because the signer
		// is checked first.
		if(signer == null) { throw new IllegalArgumentException("Parameter signer is null"); }
		Signer = signer;
		if(xyz == null) { throw new IllegalArgumentException("Parameter xyzRule is null"); }
		
		signRule = SignRule.getInstance(SignRuleType.TYPE_XYZ);
		signRule.XYZRule = xyz;
	}

	/**
	 * 构造函数
	 * @param kw 关键字规则
	 * @param signer 签名者
	 */
	public CachetObj(KWRule kw, Signer signer) {
		super();
		if(signer == null) { throw new IllegalArgumentException("Parameter signer is null"); }
		Signer = signer;
		if(kw == null) { throw new IllegalArgumentException("Parameter kwRule is null"); }
		
		signRule = SignRule.getInstance(SignRuleType.TYPE_KEY_WORD);
		signRule.kwRule = kw;
	}
	
	/**
	 * 构造函数
	 * @param tid 模板ID(使用服务器定义的签字域定位规则)
	 * @param signer 签名者
	 */
	public CachetObj(String tid, Signer signer) {
		super();
		if(signer == null) { throw new IllegalArgumentException("Parameter signer is null"); }
		Signer = signer;
		// An empty template ID is rejected just like a null one.
		if(tid == null || tid.length() == 0)  { throw new IllegalArgumentException("Parameter tid is null or empty"); }
		
		signRule = SignRule.getInstance(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
		signRule.setServerConfigRule(tid);
	}

	/**
	 * 获取签名者
	 * @return
	 */
	public Signer getSigner() {
		return Signer;
	}

	/**
	 * 获取模板ID
	 * @return
	 */
	public String getTid() {
		// A missing rule gives null here instead of an exception.
		if(signRule==null){
			return null;
		}else{
			return signRule.getServerConfigRule();
		}
	}
	
	/**
	 * 设置关键字规则
	 * @param kw
	 */
	public void setKWRule(KWRule kw) {
		
		signRule.setKWRule(kw);
	}

	/**
	 * 设置签名者
	 * @param signer
	 */
	public void setSigner(Signer signer) {
		// Only the signer is validated among the setters; setKWRule, setTid and setXYZRule pass
		// their arguments to SignRule without a check here.
		if(signer == null) { throw new IllegalArgumentException("Parameter signer is null"); }
		
		Signer = signer;
	}

	/**
	 * 设置模板ID
	 * @param tid
	 */
	public void setTid(String tid) {
		
		signRule.setServerConfigRule(tid);
	}
	
	/**
	 * 设置X,Y,Z排序
	 * @param xyz
	 */
	public void setXYZRule(XYZRule xyz) {
		signRule.setXYZRule(xyz);
	}
}

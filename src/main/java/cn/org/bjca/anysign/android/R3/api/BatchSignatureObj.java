/*
 * A SignatureObj that holds a list of sign rules, with the first rule active after construction.
 * The public constructors validate the list before storing it, and the title constructor also pads
 * a highlighted span of the title with spaces. selectSignRule switches the active rule by index.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

import java.util.ArrayList;

@Deprecated
public class BatchSignatureObj extends SignatureObj {
	
	private ArrayList<SignRule> signRules;
	/**
	 * Unlike the public constructors, a null or empty list is not rejected here: the constructor
	 * returns early and leaves every field at its default.
	 */
	private BatchSignatureObj(int cid, ArrayList<SignRule> signRules, Bitmap signature, String name, boolean nessesary){
		if(signRules == null || signRules.size() == 0)return;
		SignRule = signRules.get(0);
		
		this.Cid = cid;
		this.SignRule = signRules.get(0);
		this.signature = signature;
		this.name = name;
		this.nessesary = nessesary;
		this.signRules = signRules;
	}

    /**
     * 按照AnySign设置的签名规则进行签名的SignatureObj的构造方法
     */
	public BatchSignatureObj(int cid, ArrayList<SignRule> signRules, String commitment)
			throws BadFormatException {
		validateSignRules(signRules);
		SignRule = signRules.get(0);
		
		this.Cid = cid;
		this.commitment = commitment;
		this.nessesary = true;
		this.signRules = signRules;

	}
	
	/**
	 * Each rule must carry the content its type needs: kwRule for keyword rules, XYZRule for XYZ
	 * rules and Tid for server-config rules. The first failure throws with that index, and types
	 * outside these three cases pass unchecked.
	 */
	private static void validateSignRules(ArrayList<SignRule> signRules) throws BadFormatException{
		if(signRules == null || signRules.size() == 0){
			throw new BadFormatException("parameter signRules could not be null or empty.");
		}
		int Size = signRules.size();
		for (int i = 0; i < Size; i++) {
			SignRule signRule = signRules.get(i);
			if(signRule == null){
				throw new BadFormatException(String.format("SignRule in ArrayList<SignRule>'s index:%d is null, please check add method", i));
			}
			switch(signRule.mSignRuleType){
			case TYPE_KEY_WORD:
				if(signRule.kwRule == null){
					throw new BadFormatException(String.format("SignRule at index %d need content, please call setKWRule(KWRule rule) to specify content",i));
				}
				break;
			case TYPE_XYZ:
				if(signRule.XYZRule == null){
					throw new BadFormatException(String.format("SignRule at index %d need content, please call setXYZRule(XYZRule rule) to specify content",i));
				}
				break;
			case TYPE_USE_SERVER_SIDE_CONFIG:
				if(signRule.Tid == null){
					throw new BadFormatException(String.format("SignRule at index %d need content, please call setServerConfigRule(String configName) to specify content",i));
				}
				break;
			}
		}
	}
	/**
	 * 带标题及标题高亮区间的构造方法
	 */
	public BatchSignatureObj(int cid, ArrayList<SignRule> signRules, 
			String title, int titleSpanFromOffset, int titleSpanToOffset) 
					throws BadFormatException {
		validateSignRules(signRules);
		
		this.Cid = cid;
		this.SignRule = signRules.get(0);
		this.title = title;
		this.titleSpanFromOffset = titleSpanFromOffset;
		this.titleSpanToOffset = titleSpanToOffset;
		this.nessesary = true;
		if(isTitleSpanValid()) {
            StringBuffer buffer = new StringBuffer(this.title);
            buffer.insert(this.titleSpanFromOffset, " ");// sentence._.key._.word
            // Example: title "abcdef" with from 2 and to 4. The first insert gives "ab cdef", and
            // the second goes at 2 + (4 - 2 + 2) = 6, giving "ab cde f". The offsets then become 3
            // and 5 and still point at "c" and "e", now set off by spaces.
            buffer.insert(this.titleSpanFromOffset + (this.titleSpanToOffset - this.titleSpanFromOffset + 2), " ");// ..._.._.
            this.title = buffer.toString();
            this.titleSpanFromOffset = this.titleSpanFromOffset + 1;
            this.titleSpanToOffset = this.titleSpanToOffset + 1;
        }
		this.signRules = signRules;
	}
	
	
	private int getSignRuleCount(){
		if(signRules == null)return 0;
		return signRules.size();
	}
	@Override
	protected final int selectSignRule(int templateIndex) {
		int signRuleCount = signRules.size();
		// Returns 0 on success. An out-of-range index returns the rule count and keeps the current
		// rule; with 3 rules, index 3 returns 3.
		if(templateIndex < 0 || templateIndex >= signRuleCount)return signRuleCount;
		this.SignRule = signRules.get(templateIndex);
		return 0;
	}
	
}

/*
 * Holds signing state for one node: child caches, texts and bio-hash lists, each keyed by int in a
 * SparseArray, plus a SignDataObj built lazily and a signature with its hasSign flag. clear
 * empties the three maps and drops the sign data.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealBioHash;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SignDataObj;

import java.util.ArrayList;

public class SignCache
{
    private SparseArray<SignCache> children;
    private SparseArray<String> texts;
    private SparseArray<ArrayList<SealBioHash>> bioHashLists;
    public boolean hasSign;
    private SignDataObj signData;
    public SignatureObj signature;

    public SignCache() {
        this.children = new SparseArray<SignCache>();
        this.texts = new SparseArray<String>();
        this.bioHashLists = new SparseArray<ArrayList<SealBioHash>>();
        this.signData = null;
    }

    /**
     * Sets only signature and hasSign, so the three maps stay null; getChildren, getTexts,
     * getBioHashLists and clear need an instance from the public constructor.
     */
    private SignCache(final SignatureObj signatureObj, final boolean hasSign){
    	this.hasSign = false;
    	signature = signatureObj;
    	this.hasSign = hasSign;
    }

    private SparseArray<SignCache> getChildren() {
        return this.children;
    }

    private SparseArray<String> getTexts() {
        return this.texts;
    }

    private SparseArray<ArrayList<SealBioHash>> getBioHashLists() {
        return this.bioHashLists;
    }

    private SignDataObj getSignData() {
        // Built on first request and kept until clear sets it back to null.
        if (this.signData == null) {
            this.signData = new SignDataObj();
        }
        return this.signData;
    }

    private void clear() {
        this.children.clear();
        this.texts.clear();
        this.bioHashLists.clear();
        this.signData = null;
    }
}

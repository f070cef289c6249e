/*
 * Groups four lists (signatures, data objects, cachets and templates), each created empty in the
 * constructor. The getters return the lists themselves, not copies, so callers add and remove
 * items directly, and clear empties what every holder of those references sees.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.Template;

import java.util.ArrayList;

public final class SignDataStore
{
    private ArrayList<SignatureObj> signatures;
    private ArrayList<DataObj> datas;
    private ArrayList<CachetObj> cachets;
    private ArrayList<Template> templates;

    public SignDataStore()
    {
        this.signatures = new ArrayList<SignatureObj>();
        this.datas = new ArrayList<DataObj>();
        this.cachets = new ArrayList<CachetObj>();
        this.templates = new ArrayList<Template>();
    }

    public final ArrayList<SignatureObj> getSignatures() {
        return this.signatures;
    }

    public final ArrayList<DataObj> getDatas() {
        return this.datas;
    }

    public final ArrayList<CachetObj> getCachets() {
        return this.cachets;
    }

    public final ArrayList<Template> getTemplates() {
        return this.templates;
    }

    /**
     * Clears in place, so references already taken through the getters stay valid but become
     * empty.
     */
    public final void clear() {
        this.signatures.clear();
        this.datas.clear();
        this.cachets.clear();
        this.templates.clear();
    }
}

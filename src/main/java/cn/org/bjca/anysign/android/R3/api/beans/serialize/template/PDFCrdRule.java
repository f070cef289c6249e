package cn.org.bjca.anysign.android.R3.api.beans.serialize.template;

import cn.org.bjca.anysign.common.annotation.Serialized;

public class PDFCrdRule {
    @Serialized
    public String DocCrdTid;
    @Serialized
    public String DocStyleTid;
    @Serialized
    public int DocFormat;
}

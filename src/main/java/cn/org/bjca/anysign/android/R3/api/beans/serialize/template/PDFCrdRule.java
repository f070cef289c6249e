/*
 * Holds three fields, two strings and an int, that Gson serializes because each carries @Expose.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.template;

import com.google.gson.annotations.Expose;

public class PDFCrdRule {
    @Expose
    public String DocCrdTid;
    @Expose
    public String DocStyleTid;
    @Expose
    public int DocFormat;
}

// Stand-in for the Tencent WeWork (WeCom) SDK's com.tencent.wework.api.model.WWMediaLink: a link message.
package com.tencent.wework.api.model;

public class WWMediaLink {
	public String thumbUrl;
	public String webpageUrl;
	public String title;
	public String description;
	public String appPkg;
	public String appName;
	public String appId;
	public String agentId;
}

// Stand-in for the WeChat Work (WeCom) Open SDK (not served by any registry): a link to share.
package com.tencent.wework.api.model;

public class WWMediaLink {
    public String title;
    public String thumbUrl;
    public String webpageUrl;
    public String description;
    public String appName;
    public String appPkg;
    public String appId;
    public String agentId;
}

/*
 * Stand-in for the Sina Weibo share SDK 3.x api.WebpageObject.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}

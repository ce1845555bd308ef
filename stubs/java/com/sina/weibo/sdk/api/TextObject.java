/*
 * Stand-in for the Sina Weibo share SDK 3.x api.TextObject.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}

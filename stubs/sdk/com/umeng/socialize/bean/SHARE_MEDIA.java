// Stand-in for the Umeng share SDK (com.umeng.socialize), written from the app's calls:
// the share platforms the app names.
package com.umeng.socialize.bean;

/**
 * Only the four platforms the app names; Umeng's real SHARE_MEDIA has many more, such as QZONE.
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}

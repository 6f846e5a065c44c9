// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, TENCENT, DOUBAN, EMAIL, SMS, WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, SINA
}

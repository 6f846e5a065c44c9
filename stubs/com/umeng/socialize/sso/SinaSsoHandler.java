// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the Sina Weibo handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}

// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): content for one platform.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}

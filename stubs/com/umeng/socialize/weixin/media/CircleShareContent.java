// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): content for one platform.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}

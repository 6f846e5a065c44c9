// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): what a share carries.
package com.umeng.socialize.media;

public interface UMediaObject {
}

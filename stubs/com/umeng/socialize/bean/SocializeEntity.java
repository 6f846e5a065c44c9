// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the entity handed to a share listener.
package com.umeng.socialize.bean;

public class SocializeEntity {
}

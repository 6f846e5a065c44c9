// Stand-in for UMeng social share SDK 4.x (com.umeng.socialize, not served by any registry): the request type the app names.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}

/*
 * Fills one UMeng share panel from a single ShareData and opens it; when a share completes, it
 * asks the server for a gem reward. initShare hides some platforms and orders the rest.
 * postShareContent builds titled content for WeChat, WeChat Moments, QQ and QZone, registers a
 * handler for each platform, sets a generic text and image, and opens the panel. shareNullPic
 * chooses each image from the same picture string.
 */
package com.renvelor.aiyo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ShareData;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMengShare {

	/**
	 * These are public and not final, so a new value only takes effect for handlers that
	 * postShareContent creates after the change.
	 */
	public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	public static void initShare(UMSocialService mController) {

		// 隐藏掉的平台
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);

		// 平台排序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.SINA);
	}

	public static void postShareContent(final UMSocialService mController,
			final Activity context, final ShareData data) {

		// 微信设置
		// UMWXHandler 参数1为当前Activity，参数2为微信开放平台的appId，参数3为微信开放平台的appSecret
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(data.getContent());
		weixinContent.setTitle(data.getTitle());
		weixinContent.setTargetUrl(data.getTagetUrl());
		shareNullPic(context, weixinContent, data.getImageUrl());

		mController.setShareMedia(weixinContent);

		// Two UMWXHandler instances are needed. This one registers WeChat chat, and the second,
		// with setToCircle(true), registers Moments.
		UMWXHandler wxHandler = new UMWXHandler(context, WEIXIN_APP_ID,
				WEIXIN_APP_SECRET);
		wxHandler.addToSocialSDK();

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(data.getContent());
		circleMedia.setTitle(data.getTitle());
		shareNullPic(context, circleMedia, data.getImageUrl());
		circleMedia.setTargetUrl(data.getTagetUrl());
		mController.setShareMedia(circleMedia);

		// 添加朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, WEIXIN_APP_ID,
				WEIXIN_APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(data.getContent());
		qqShareContent.setTitle(data.getTitle());
		shareNullPic(context, qqShareContent, data.getImageUrl());
		qqShareContent.setTargetUrl(data.getTagetUrl());
		mController.setShareMedia(qqShareContent);

		// 添加QQ的SSO授权
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, QQ_APP_ID,
				QQ_APP_KEY);

		// The QQ and QZone handlers share the same app id and key, so changing QQ_APP_ID or
		// QQ_APP_KEY affects both platforms.
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(data.getContent());
		qzone.setTargetUrl(data.getTagetUrl());
		qzone.setTitle(data.getTitle());
		shareNullPic(context, qzone, data.getImageUrl());
		mController.setShareMedia(qzone);

		// 添加QQ空间的SSO授权
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context, QQ_APP_ID,
				QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();

		// 设置新浪的SSO授权
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		// Sina gets no per-platform content object. It is wired through the config's SSO handler
		// rather than addToSocialSDK.
		mController.getConfig().setSsoHandler(sinaSsoHandler);

		mController.setShareContent(data.getTagetUrl() + "\n"+ data.getContent());
		// The default image maps the empty and keyword values as shareNullPic does.
		String picUrl = data.getImageUrl();
		// The generic image follows the same order of checks as shareNullPic, so an empty string
		// or either keyword gives a bundled drawable instead of loading a URL.
		mController.setShareMedia(StringUtils.isEmpty(picUrl) ? new UMImage(context, R.drawable.ic_launcher)
				: "lovetest".equals(picUrl) ? new UMImage(context, R.drawable.lovetest_icon)
				: "lovematch".equals(picUrl) ? new UMImage(context, R.drawable.lovematch_icon) : new UMImage(context, picUrl));

		mController.openShare(context, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			// The platform and eCode arguments are not checked, so the gem request runs on every
			// completion callback.
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {

				ApiClient.getInstance().shareToGetGem(context, new CommonCallback(context){
					@Override
					public void doExtra(){
						Intent it = new Intent();
						// Receivers must register this exact action with LocalBroadcastManager.
						// Only receivers in this process get it.
						it.setAction("action.update.homekeys");
						LocalBroadcastManager.getInstance(context).sendBroadcast(it);
						// The toast and the broadcast run only from doExtra, so they depend on how
						// CommonCallback handles the server reply.
						UIHelper.makeDefaultToast(context, "您已成功分享得到1颗宝石", false);
					}
				});
					
			}
		});
	}

	/**
	 * Keyword matching uses equals on the literal, so it is exact and case-sensitive. For example,
	 * "LoveTest" falls through and is treated as an image URL.
	 */
	private static void shareNullPic(Context context,
			BaseShareContent shareContent, String picUrl) {
		if (StringUtils.isEmpty(picUrl)) {
			shareContent.setShareImage(new UMImage(context,
					R.drawable.ic_launcher));
		
		} else if("lovetest".equals(picUrl)){
			shareContent.setShareImage(new UMImage(context,
					R.drawable.lovetest_icon));
		} else if("lovematch".equals(picUrl)){
			shareContent.setShareImage(new UMImage(context,
					R.drawable.lovematch_icon));
		} else{
			shareContent.setShareImage(new UMImage(context, picUrl));
		}
	}
}

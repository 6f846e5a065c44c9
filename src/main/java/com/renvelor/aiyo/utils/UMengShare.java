/*
 * Configures and opens the UMeng share panel. initShare removes unused platforms and fixes the
 * order of the rest. postShareContent fills one content object per platform (WeChat, WeChat
 * Moments, QQ, QZone) from the same ShareData, registers each platform's handler with the app
 * keys, sets fallback text and image, and opens the panel. When the panel reports a completed
 * share, the server is asked to award a gem, and the app then sends a local broadcast and shows a
 * toast. shareNullPic turns the image field into a picture: empty gives the launcher icon, two
 * keywords give bundled icons, and anything else is treated as a URL.
 */
package com.renvelor.aiyo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ShareData;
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

/**
 * UMeng分享
 */
public class UMengShare {
	/**
	 * Public and non-final, so other code can change these before postShareContent runs. They are
	 * read only when the handlers are constructed.
	 */
	public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	/**
	 * Keywords that the image field of ShareData may hold instead of a URL, to pick a bundled
	 * icon.
	 */
	public static String LOVE_TEST = "loveTest";
	public static String LOVE_MATCH = "loveMatch";
	/**
	 * 初始化分享
	 * 
	 * @param mController
	 */
	public static void initShare(UMSocialService mController) {
		// 移除不使用的平台
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.TENCENT, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL,
				SHARE_MEDIA.SMS);

		// 设置平台顺序
		mController.getConfig()
				.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.SINA);
	}

	/**
	 * 分享内容
	 * 
	 * @param context
	 * @param data
	 */
	public static void postShareContent(final UMSocialService mController,
			final Activity context, ShareData data) {

		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(data.getContent());
		weixinContent.setTitle(data.getTitle());
		weixinContent.setTargetUrl(data.getTagetUrl());
		// Every platform content gets its image through shareNullPic, so an empty or keyword value
		// never reaches UMImage as a URL.
		shareNullPic(context, weixinContent, data.getImageUrl());
		mController.setShareMedia(weixinContent);

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context,WEIXIN_APP_ID, WEIXIN_APP_SECRET);
		wxHandler.addToSocialSDK();

		// 分享到微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(data.getContent());

		circleMedia.setTitle(data.getTitle());
		shareNullPic(context, circleMedia, data.getImageUrl());
		circleMedia.setTargetUrl(data.getTagetUrl());
		mController.setShareMedia(circleMedia);

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context,WEIXIN_APP_ID, WEIXIN_APP_SECRET);
		// Moments needs its own handler, with the same keys, marked by setToCircle(true).
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(data.getContent());
		qqShareContent.setTitle(data.getTitle());
		shareNullPic(context, qqShareContent, data.getImageUrl());
		qqShareContent.setTargetUrl(data.getTagetUrl());
		mController.setShareMedia(qqShareContent);

		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, QQ_APP_ID,QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();

		// QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(data.getContent());
		qzone.setTargetUrl(data.getTagetUrl());
		qzone.setTitle(data.getTitle());
		shareNullPic(context, qzone, data.getImageUrl());
		mController.setShareMedia(qzone);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,
				QQ_APP_ID, QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		// 添加新浪微博SSO授权支持
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		// Sina Weibo is authorized through an SSO handler set on the config, not through
		// addToSocialSDK.
		mController.getConfig().setSsoHandler(sinaSsoHandler);
		
		// 设置分享内容
		mController.setShareContent(data.getTagetUrl() + "\n"+data.getContent());
		// The default image (Sina has no content of its own) maps the empty and keyword values as
		// shareNullPic does.
		String picUrl = data.getImageUrl();
		mController.setShareMedia(StringUtils.isEmpty(picUrl) ? new UMImage(context, R.drawable.ic_launcher)
				: LOVE_TEST.equals(picUrl) ? new UMImage(context, R.drawable.lovetest_icon)
				: LOVE_MATCH.equals(picUrl) ? new UMImage(context, R.drawable.lovematch_icon) : new UMImage(context, picUrl));

		// 显示分享面板，分享成功后领取宝石
		mController.openShare(context, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// The gem award is requested from the server. doExtra, called by CommonCallback,
				// broadcasts action.update.homekeys locally for any receiver registered for that
				// action, then confirms with a toast.
				ApiClient.getInstance().shareToGetGem(context, new CommonCallback(context) {
					
					@Override
					public void doExtra() {
						Intent it = new Intent();
						it.setAction("action.update.homekeys");
						LocalBroadcastManager.getInstance(context).sendBroadcast(it);
						UIHelper.makeDefaultToast(context, "您已成功分享得到1颗宝石",false);
					}
				});
			}
		});
	}

	/**
	 * 为图片空值进行分享内容的处理
	 * 
	 * @param context
	 * @param shareContent
	 * @param picUrl
	 */
	private static void shareNullPic(Context context,BaseShareContent shareContent, String picUrl) {
		// Checks for empty first, then for the two keywords by exact match. For example, loveTest
		// gives the love test icon, while a URL falls through to a remote UMImage.
		if (StringUtils.isEmpty(picUrl)) {
			shareContent.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		} else if (LOVE_TEST.equals(picUrl)) { //恋爱测试图片
			shareContent.setShareImage(new UMImage(context, R.drawable.lovetest_icon));
		} else if (LOVE_MATCH.equals(picUrl)) { //星座匹配图片
			shareContent.setShareImage(new UMImage(context, R.drawable.lovematch_icon));
		} else {
			shareContent.setShareImage(new UMImage(context, picUrl));
		}
	}
}

/*
 * Sends every request the app makes to its PHP backend, each one going through the shared AQuery
 * instance `AppContext.aq` and delivering the parsed `JSONObject` reply to the caller's
 * `AjaxCallback`. Each public method builds a parameter map and an endpoint URL with
 * `UrlManager.getHttpUrl`, then usually passes them to `httpRequestConfig`. That method signs the
 * request with the stored token: a `timestamp`, a `keysign` MD5 digest, a `PHPSESSID` cookie and a
 * user agent, plus an optional progress dialog. `login`, `getVerifyCode`, `changePassword` and
 * `registPhone` call AQuery directly with no signing. `getTags`, `imageHeaderUpload` and
 * `editPersonInfo` sign with a token passed in by the caller. The agent string is set through the
 * static `AjaxCallback.setAgent`, so it is shared by all requests.
 */
package com.renvelor.aiyo.api;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.androidquery.callback.AjaxCallback;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-instance state, so the single instance returned by `getInstance` is only an access
 * point for the request methods.
 */
public class ApiClient {

    /**
     * Declared `volatile` so that the double-checked locking in `getInstance` publishes a fully
     * constructed object to other threads.
     */
    private volatile static ApiClient uniqueInstance = null;

    /**
     * Uses double-checked locking. The outer check skips the lock once the instance exists, and
     * the inner check, under the class lock, stops two racing threads from each creating one.
     */
    public static ApiClient getInstance() {
        if (uniqueInstance == null) {
            synchronized (ApiClient.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ApiClient();
                }
            }
        }
        return uniqueInstance;
    }

    // salt appended to token + timestamp when computing keysign
    public static String MD = "YOUR_KEYSIGN_SALT";


    /**
     * 获取进度dialog
     *
     * @param context
     * @param msgtips
     * @return
     */
    private ProgressDialog AjaxDialogByString(Context context, String msgtips) {
        // Only builds the dialog. Showing it during the request and dismissing it afterwards is
        // left to AQuery's `progress(...)` in the callers or in `httpRequestConfig`.
        return UIHelper.createProgressDialog(context, null, msgtips, false);
    }

    /**
     * 一些http request的配置请求
     *
     * @param context
     * @param url
     * @param params
     * @param ajaxDialog
     * @param callback
     */
    private void httpRequestConfig(Context context, String url, Map<String, Object> params, Dialog ajaxDialog, AjaxCallback<JSONObject> callback) {
        // Reads the session token saved in the app properties. If it is null, Java string
        // concatenation turns it into the text "null" in both the keysign input and the cookie
        // value.
        String token = AppContext.getInstance().getProperty("token");
        // Converts to whole seconds since the epoch. For example, 1700000000123 ms becomes
        // 1700000000.
        long timestamp = System.currentTimeMillis() / 1000L;
        // Hashes the token, then the seconds timestamp, then the salt `MD`, in that order. With
        // token "abc" and timestamp 1700000000 the MD5 input is "abc1700000000" followed by `MD`.
        // The same timestamp is sent alongside, so the two values must come from this one
        // computation.
        String keysign = StringUtils.stringMD5(token + timestamp + MD);
        String phpseesionid = "PHPSESSID=" + token;
        // Sets the cookie on this callback only, so each request carries the token as its PHP
        // session id.
        callback.header("Cookie", phpseesionid);
        // `setAgent` is static, so this changes the agent for every later AQuery request, not just
        // this one. Here the format is version, underscore, device model; `getTags`,
        // `imageHeaderUpload` and `editPersonInfo` put the model first.
        AjaxCallback.setAgent(StringUtils.getVersion(context) + "_" + Build.MODEL);
        // Four branches: with or without a progress dialog, and with the caller's map or a new
        // one. In each case the request carries the signing fields.
        if (ajaxDialog != null) {
            if (params != null) {
                // Writes into the caller's map, so after this call the caller's map also holds
                // `timestamp` and `keysign`. Reusing it overwrites those two keys on the next
                // call.
                params.put("timestamp", timestamp);
                params.put("keysign", keysign);
                AppContext.aq.progress(ajaxDialog).ajax(url, params, JSONObject.class, callback);
            } else {
                // A null map is replaced with one holding only the signing fields, so
                // parameterless endpoints still receive `timestamp` and `keysign`.
                Map<String, Object> mp = new HashMap<String, Object>();
                mp.put("timestamp", timestamp);
                mp.put("keysign", keysign);
                AppContext.aq.progress(ajaxDialog).ajax(url, mp, JSONObject.class, callback);
            }
        } else {
            if (params != null) {
                params.put("timestamp", timestamp);
                params.put("keysign", keysign);
                // Without a dialog the request runs in the background and only the callback
                // reports the outcome.
                AppContext.aq.ajax(url, params, JSONObject.class, callback);
            } else {
                Map<String, Object> mp = new HashMap<String, Object>();
                mp.put("timestamp", timestamp);
                mp.put("keysign", keysign);
                AppContext.aq.ajax(url, mp, JSONObject.class, callback);
            }
        }

    }

    /**
     * Bypasses `httpRequestConfig`, so the request has no cookie, `timestamp` or `keysign`. The
     * password is sent exactly as passed in, unlike `changePassword` and `registPhone`, which MD5
     * it here.
     */
    public void login(Context context, String userName, String password, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appunr", userName);
        params.put("apppsw", password);
        Dialog ajaxDialog = AjaxDialogByString(context, "登录中...");
        // No agent is set here, so the request uses whatever agent the last `setAgent` call left
        // in place.
        AppContext.aq.progress(ajaxDialog).ajax(
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Member&a=login"),
                params, JSONObject.class, callback);
    }


    /**
     * Passes null params, so `httpRequestConfig` builds a map containing only the signing fields.
     */
    public void logout(Context context, AjaxCallback<JSONObject> callback) {
        Dialog ajaxDialog = AjaxDialogByString(context, "正在退出...");
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Member&a=login_out"),
                null, ajaxDialog, callback);
    }

    /**
     * The `type` value is fixed and the phone number goes in `value`. `regorres` is forwarded
     * unchanged as `from`.
     */
    public void getVerifyCode(Context context, String phoneNum, String regorres, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "telphone");
        params.put("value", phoneNum);
        params.put("from", regorres);
        Dialog ajaxDialog = AjaxDialogByString(context, "获取中...");
        AppContext.aq.progress(ajaxDialog).ajax(
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Member&a=get_verif"),
                params, JSONObject.class, callback);
    }

    /**
     * Sends the password as its MD5 digest, while the verification code goes as typed. No token or
     * signature is attached.
     */
    public void changePassword(Context context, String password, String verifyCode, AjaxCallback<JSONObject> callback) {
        Dialog ajaxDialog = AjaxDialogByString(context, "修改中...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", StringUtils.stringMD5(password));
        params.put("verif", verifyCode);
        AppContext.aq.progress(ajaxDialog).ajax(
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Member&a=edit_pwd"),
                params, JSONObject.class, callback);
    }

    /**
     * Repeats the signing steps of `httpRequestConfig` but with the token given by the caller
     * instead of the stored property, so a token that is not yet saved can be used.
     */
    public void getTags(Context context, String token, AjaxCallback<JSONObject> callback) {
        long timestamp = System.currentTimeMillis() / 1000L;
        String keysign = StringUtils.stringMD5(token + timestamp + MD);
        String phpseesionid = "PHPSESSID=" + token;
        callback.header("Cookie", phpseesionid);
        AjaxCallback.setAgent(Build.MODEL + "_" + StringUtils.getVersion(context));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("keysign", keysign);
        AppContext.aq.ajax(UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=get_tags_v2"),
                params, JSONObject.class, callback);
    }

    /**
     * Both tag arguments are already serialized strings and are sent as-is under `tag` and `rtag`.
     */
    public void editTags(Context context, String tagsArrayString, String rTagsArrayString, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tag", tagsArrayString);
        params.put("rtag", rTagsArrayString);
        Dialog ajaxDialog = AjaxDialogByString(context, "保存中...");
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=edit_tags"),
                params, ajaxDialog, callback);
    }

    /**
     * Hashes the password with MD5 before sending, matching `changePassword`. The username and
     * code are sent unchanged.
     */
    public void registPhone(Context context, String userName, String passWord, String verifiCode, AjaxCallback<JSONObject> callback) {
        Dialog ajaxDialog = AjaxDialogByString(context, "注册中...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", StringUtils.stringMD5(passWord));
        params.put("verif", verifiCode);
        AppContext.aq.progress(ajaxDialog).ajax(
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Member&a=register"),
                params, JSONObject.class, callback);
    }

    /**
     * Same endpoint as `requestHomeData`, with `province` and `city` added. `cacheType` travels as
     * `cache_f`.
     */
    public void requestHomeDataByGps(Context context, double lat,
                                     double lng, String province, String city,
                                     AjaxCallback<JSONObject> callback, int cacheType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("city", city);
        params.put("province", province);
        params.put("cache_f", cacheType);
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=index_onepsix"),
                params, null, callback);
    }

    public void requestHomeData(Context context, double lat,
                                double lng, AjaxCallback<JSONObject> callback,
                                int cacheType) {
        // Sends only coordinates and the cache flag, without any dialog, so loading happens
        // silently.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("cache_f", cacheType);
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=index_onepsix"),
                params, null, callback);
    }

    /**
     * 主页打开新规则
     *
     * @param context
     * @param ruleName
     */
    public void homeDataOpenKey(Context context, String ruleName, AjaxCallback<JSONObject> callback) {
        // `ruleName` is sent as `rulename`, signed with the stored token and without a dialog.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rulename", ruleName);
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=open_key"),
                params, null, callback);
    }

    /**
     * 获取主页配置广告
     *
     * @param context
     */
    public void getHomeExpandAd(Context context, AjaxCallback<JSONObject> callback) {
        // No extra parameters, so the body holds only the signing fields.
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=get_ad_table_ceil_new_v4"),
                null, null, callback);
    }

    /**
     * 获取主页配置广告
     *
     * @param context
     */
    public void getHomeAds(Context context, AjaxCallback<JSONObject> callback) {
        // Signed request with no parameters and no dialog, aimed at the `get_ad` action.
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=get_ad"),
                null, null, callback);
    }

    /**
     * 获取启动页广告
     *
     * @param context
     * @param callback
     */
    public void getFirstAd(Context context, AjaxCallback<JSONObject> callback) {
        // Signed request with no parameters and no dialog, aimed at the `get_fad_v2` action.
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=get_fad_v2"),
                null, null, callback);
    }

    /**
     * 其它用户信息请求
     *
     * @param context
     * @param suid
     */
    public void requestOtherInfo(Context context, String suid, AjaxCallback<JSONObject> callback) {
        // The URL names only the module and no `a=` action. The target user goes in `suid`.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("suid", suid);
        httpRequestConfig(context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Space"),
                params, null, callback);
    }

    /**
     * 用户头像修改图片
     *
     * @param context
     * @param token
     * @param params
     */
    public void imageHeaderUpload(Context context, String token, Map<String, Object> params, AjaxCallback<JSONObject> callback) {
        // `params` must be non-null, because the signing fields are put into it directly. A null
        // map throws NullPointerException before any request is sent.
        Dialog ajaxDialog = AjaxDialogByString(context, "上传中...");
        long timestamp = System.currentTimeMillis() / 1000L;
        String keysign = StringUtils.stringMD5(token + timestamp + MD);
        String phpseesionid = "PHPSESSID=" + token;
        callback.header("Cookie", phpseesionid);
        AjaxCallback.setAgent((Build.MODEL + "_" + StringUtils.getVersion(context)));
        // Adds the signing fields to the caller's map, which in `uploadUserImage` also holds the
        // picture `File`.
        params.put("timestamp", timestamp);
        params.put("keysign", keysign);
        AppContext.aq.progress(ajaxDialog).ajax(
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Space&a=change_avatar"),
                params, JSONObject.class, callback);
    }


    /**
     * 喜欢用户
     *
     * @param context
     * @param user_id
     * @param okPairId
     */
    public void doLikeUser(Context context, String user_id, String okPairId, AjaxCallback<JSONObject> callback) {
        // `frid` is always sent. `rule_name` is added only when `okPairId` is neither null nor
        // empty per `StringUtils.isEmpty`.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("frid", user_id);
        if (!StringUtils.isEmpty(okPairId))
            params.put("rule_name", okPairId);
        httpRequestConfig(context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Interact&a=likey"),
                params, null, callback);
    }

    /**
     * 取消喜欢某个用户
     *
     * @param context
     * @param userId
     */
    public void doUnLikeUser(Context context, String userId, AjaxCallback<JSONObject> callback) {
        // Sends only `frid`, the same key `doLikeUser` uses, to the `unlikey` action.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("frid", userId);
        httpRequestConfig(context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Interact&a=unlikey"),
                params, null, callback);
    }

    public void getAllMessages(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless and without a dialog.
        httpRequestConfig(context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Space&a=get_message"),
                null, null, callback);
    }

    /**
     * A nonzero `type` sends `type` and `content` to the `send_message_hn` endpoint and ignores
     * `user_id`. A `type` of 0 sends `frid` and `content` to `send_message`.
     */
    public void sendOtherMessage(Context context, int type, String user_id, String msg, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (type != 0) {
            //发给红娘
            params.put("type", type);
            params.put("content", msg);
            httpRequestConfig(context,
                    UrlManager
                            .getHttpUrl("index_new.php?g=app1&m=Interact&a=send_message_hn"),
                    params, null, callback);
        } else {
            params.put("frid", user_id);
            params.put("content", msg);
            httpRequestConfig(context,
                    UrlManager
                            .getHttpUrl("index_new.php?g=app1&m=Interact&a=send_message"),
                    params, null, callback);
        }
    }

    public void getLocalCities(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request for the place list.
        httpRequestConfig(context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Space&a=get_places"),
                null, null, callback);
    }

    /**
     * Signs with the caller's token, as `getTags` does, rather than the stored one. `gid` is
     * always "1", and `sex` is sent as an int.
     */
    public void editPersonInfo(Context context, String token, String uid, String province, String city, String nick, int sex, String birthday, String tags, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("province", province);
        params.put("city", city);
        params.put("nick", nick);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("tags", tags);
        params.put("gid", "1");
        Dialog ajaxDialog = AjaxDialogByString(context, "提交中...");
        long timestamp = System.currentTimeMillis() / 1000L;
        String keysign = StringUtils.stringMD5(token + timestamp + MD);
        String phpseesionid = "PHPSESSID=" + token;
        callback.header("Cookie", phpseesionid);
        AjaxCallback.setAgent(Build.MODEL + "_" + StringUtils.getVersion(context));
        params.put("timestamp", timestamp);
        params.put("keysign", keysign);
        AppContext.aq.progress(ajaxDialog).ajax(
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Space&a=edit_info"),
                params, JSONObject.class, callback);
    }

    /**
     * Requests the `Square` module with no action and no parameters.
     */
    public void square(Context context, AjaxCallback<JSONObject> callback) {
        httpRequestConfig(context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Square"), null, null, callback);
    }

    /**
     * Signed, parameterless request to the `index_nsqp_v3` action.
     */
    public void getFindData(Context context, AjaxCallback<JSONObject> callback) {
        httpRequestConfig(context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Square&a=index_nsqp_v3"), null, null, callback);
    }

    /**
     * When `isMine` is true, the method switches to the other user-scoped endpoint and sends
     * `uid`. Otherwise params stays null and only the signing fields are posted.
     */
    public void getActivityList(Context context, boolean isMine, String uid, int pagesize, int page, AjaxCallback<JSONObject> callback) {
        String url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=get_activity_list");
        HashMap<String, Object> params = null;
        if (isMine) {
            url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=get_taractivity_list");
            params = new HashMap<>();
            params.put("uid", uid);
        }
        // Pagination goes in the query string, since the endpoint path already contains '?'. For
        // example, pagesize 10 and page 2 append "&pagesize=10&p=2".
        url += "&pagesize=" + pagesize + "&p=" + page;
        httpRequestConfig(
                context,
                url,
                params, null, callback);
    }

    public void getInterviewList(Context context, int pagesize, int page, AjaxCallback<JSONObject> callback) {
        String url = UrlManager
                .getHttpUrl("index_new.php?g=app1&m=Square&a=get_interview_list");
        // Same query-string pagination as `getActivityList`, with no body parameters besides
        // signing.
        url += "&pagesize=" + pagesize + "&p=" + page;
        httpRequestConfig(
                context,
                url,
                null, null, callback);
    }

    public void getActivityDetail(Context context, String activeId, AjaxCallback<JSONObject> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The activity id travels as `aid`.
        params.put("aid", activeId);
        httpRequestConfig(
                context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=get_activity"),
                params, null, callback);
    }

    public void replyActivityComment(Context context, String aid, String content, AjaxCallback<JSONObject> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        params.put("content", content);
        // Shows a dialog while the comment posts. `aid` and `content` are sent together.
        Dialog dialog = AjaxDialogByString(context, "发表评论中...");
        httpRequestConfig(
                context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=activity_comment"),
                params, dialog, callback);
    }

    public void joinActivity(Context context, String name, String tel, String wxId, String aid, String others, AjaxCallback<JSONObject> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", tel);
        params.put("weixin", wxId);
        params.put("aid", aid);
        params.put("others", others);
        // The dialog text comes from a string resource, unlike the literal messages used elsewhere
        // here.
        httpRequestConfig(
                context,
                UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=sign_up"),
                params, AjaxDialogByString(context, context.getResources().getString(R.string.info_commiting)), callback);
    }

    public void getInterviewDetail(Context context, String detailId, AjaxCallback<JSONObject> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("iid", detailId);
        // The interview id is sent as `iid`.
        httpRequestConfig(
                context,
                UrlManager
                        .getHttpUrl("index_new.php?g=app1&m=Square&a=get_interview_v3"),
                params, null, callback);
    }

    /**
     * `more_link` is used as the complete URL without `UrlManager`, so it must already be
     * absolute, and its own query string is kept.
     */
    public void getLikeUsers(Context context, String more_link, AjaxCallback<JSONObject> callback) {
        httpRequestConfig(
                context,
                more_link,
                null, null, callback);
    }

    /**
     * `getInstance` is static, so the call goes to the shared singleton whatever the receiver is.
     * The `File` is sent under `avatar`, signed with the given token.
     */
    public void uploadUserImage(Context context, String token, File picfile, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap();
        params.put("avatar", picfile);
        this.getInstance().imageHeaderUpload(context, token, params, callback);
    }

    public void uploadAlbum(Context context, File picFile, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap();
        // Sends a single file under `albumpic1`.
        params.put("albumpic1", picFile);
        Dialog dialog = AjaxDialogByString(context, "上传中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=album_up"), params, dialog, callback);
    }

    /**
     * Keys start at index 0. Three files give `albumpic0`, `albumpic1` and `albumpic2`, which
     * differs from the single `albumpic1` key in `uploadAlbum`. An empty list sends only the
     * signing fields.
     */
    public void uploadAlbumList(Context context, ArrayList<File> files, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap();
        for (int i = 0; i < files.size(); i++) {
            params.put("albumpic" + i, files.get(i));
        }
        Dialog dialog = AjaxDialogByString(context, "图片上传中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=album_up"), params, dialog, callback);
    }

    public void deleteAlbum(Context context, String albumPicID, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap();
        // The picture id is sent as `aid` with a progress dialog.
        params.put("aid", albumPicID);
        Dialog dialog = AjaxDialogByString(context, "删除中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=del_album"), params, dialog, callback);
    }

    /**
     * Sends the caller's map unchanged apart from the signing fields added to it. It uses the same
     * `edit_info` action as `editPersonInfo`, but with the stored token.
     */
    public void modifyMineInfo(Context context, Map<String, Object> params, AjaxCallback<JSONObject> callback) {
        Dialog dialog = AjaxDialogByString(context, "提交中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=edit_info"), params, dialog, callback);
    }

    /**
     * Same pattern as `modifyMineInfo`, aimed at the `edit_rinfo` action.
     */
    public void modifyMineReqInfo(Context context, Map<String, Object> params, AjaxCallback<JSONObject> callback) {
        Dialog dialog = AjaxDialogByString(context, "提交中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=edit_rinfo"), params, dialog, callback);
    }

    public void jubaoOther(Context context, String s_user_id, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap();
        // The reported user goes under `s_uid`, while shield and unshield use `frid`.
        params.put("s_uid", s_user_id);
        Dialog dialog = AjaxDialogByString(context, "举报中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Interact&a=t_inform"), params, dialog, callback);
    }

    public void shieldOther(Context context, String s_user_id, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // No dialog is shown. Only `frid` and the signing fields are sent.
        params.put("frid", s_user_id);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Interact&a=Shielding"), params, null, callback);
    }

    public void unShieldOther(Context context, String s_user_id, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // Mirror of `shieldOther`, with the same `frid` key and the `unShielding` action.
        params.put("frid", s_user_id);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Interact&a=unShielding"), params, null, callback);
    }

    public void getDetailContent(Context context, String cnt_url, AjaxCallback<JSONObject> callback) {
        // `cnt_url` must be a full URL, because it is not passed through `UrlManager`.
        httpRequestConfig(context, cnt_url, null, null, callback);
    }

    public void getHongNiangInfo(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request with no dialog.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=about_hn_v2"), null, null, callback);
    }

    public void getLoveTestList(Context context, String otherUserId, int pageNum, int pageSize, AjaxCallback<JSONObject> callback) {
        String url;
        // A null or empty `otherUserId` lists the caller's own tests. Otherwise the other endpoint
        // is used and `uid` is appended to the query string.
        if (StringUtils.isEmpty(otherUserId)) {
            url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=get_tglist");
            url += "&pagesize=" + pageSize + "&p=" + pageNum;
            httpRequestConfig(context, url, null, null, callback);
        } else {
            url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=other_tglist");
            // For pageSize 20, page 1 and user "42", the suffix is "&pagesize=20&p=1&uid=42". The
            // id is appended without URL encoding.
            url += "&pagesize=" + pageSize + "&p=" + pageNum + "&uid=" + otherUserId;
            httpRequestConfig(context, url, null, null, callback);
        }
    }

    public void getLoveTestDetail(Context context, String gid, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The test id is sent under `id`, while `uploadTestResult` and `getTestResult` use `gid`.
        params.put("id", gid);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=get_tqa"), params, null, callback);
    }

    public void uploadTestResult(Context context, String gid, String matchAns, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        // `matchAns` is sent unchanged as `result`.
        params.put("result", matchAns);
        Dialog dialog = AjaxDialogByString(context, "提交中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=up_result"), params, dialog, callback);
    }

    public void getTestResult(Context context, String id, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The parameter `id` is sent under the key `gid`.
        params.put("gid", id);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=get_result"), params, null, callback);
    }

    public void getMatchLoveData(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request with no dialog.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=themostone"), null, null, callback);
    }

    public void getMatchLoveDataAgain(Context context, boolean pay, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The boolean becomes the strings "YES" or "NO" under `ifp`.
        if (pay) {
            params.put("ifp", "YES");
        } else {
            params.put("ifp", "NO");
        }
        Dialog dialog = AjaxDialogByString(context, "请稍后...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=themostone_check"), params, dialog, callback);
    }

    public void getMatchHistory(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request for the records list.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Interact&a=themostone_records"), null, null, callback);
    }

    public void orderDiamonds(Context context, int id, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", "recharge");
        // `id` is sent as `amount`, and `from` is fixed to "recharge".
        params.put("amount", id);
        Dialog dialog = AjaxDialogByString(context, "请稍后...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=create_order"), params, dialog, callback);
    }

    public void myAccount(Context context, AjaxCallback<JSONObject> callback, boolean isShow) {
        // The dialog is optional. With `isShow` false, the null dialog makes `httpRequestConfig`
        // send silently.
        Dialog dialog = null;
        if (isShow) {
            dialog = AjaxDialogByString(context, "加载中...");
        }
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=account"), null, dialog, callback);
    }

    public void getDiamondList(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request for the combo list.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Pay&a=order_combo"), null, null, callback);
    }

    public void entryGroupTalk(Context context, String tid, String verifyCode, boolean showDialog, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("talk_id", tid);
        // `verifycode` is sent only when the given code is non-empty. Otherwise only `talk_id` and
        // the signing fields are sent.
        if (!StringUtils.isEmpty(verifyCode)) {
            params.put("verifycode", verifyCode);
        }

        // The progress dialog is created only when `showDialog` is true.
        Dialog dialog = null;
        if (showDialog) {
            dialog = AjaxDialogByString(context, "加入群聊中...");
        }
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=entrytalk"), params, dialog, callback);
    }

    public void getGroupTalkMessages(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request with no dialog.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=getmessage"), null, null, callback);
    }

    public void sendGroupTalkMessage(Context context, String tsid, String msg, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The talk id and message text are sent without a dialog.
        params.put("talk_id", tsid);
        params.put("message", msg);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=sendmessage"), params, null, callback);
    }

    public void getGroupMembers(Context context, String tsid, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // Only `talk_id` is sent.
        params.put("talk_id", tsid);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=talk_members"), params, null, callback);
    }

    public void openMemberKey(Context context, int what, String s_user_id, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The member id is sent under `tsid` for both endpoints chosen below.
        params.put("tsid", s_user_id);
        Dialog dialog = AjaxDialogByString(context, "解锁中...");
        String url;
        // Only `what == 1` selects the Talk endpoint. Any other value, including 0, selects the
        // Square one.
        if (what == 1) {
            url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=open_key_tmember");
        } else {
            url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=open_key_amember");
        }

        httpRequestConfig(context, url, params, dialog, callback);
    }

    public void exitGroupTalk(Context context, String tsid, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends `talk_id` with an exit dialog.
        params.put("talk_id", tsid);
        Dialog dialog = AjaxDialogByString(context, "退出群聊中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=exittalk"), params, dialog, callback);
    }

    public void getActivityMembers(Context context, String activityId, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The key is `activity_id` here, while other activity calls use `aid`.
        params.put("activity_id", activityId);
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Square&a=activity_member_list"), params, null, callback);
    }

    public void postLiveCode(Context context, String tsid, String code, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("talk_id", tsid);
        // The code goes under `livecode` together with `talk_id`.
        params.put("livecode", code);
        Dialog dialog = AjaxDialogByString(context, "签到中...");
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Talk&a=livecode"), params, dialog, callback);
    }

    public void shareToGetGem(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request with no dialog.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=share_gem"), null, null, callback);
    }

    public void orderList(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request with no dialog.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=order_list"), null, null, callback);
    }

    public void getGuideMessages(Context context, AjaxCallback<JSONObject> callback) {
        // Signed, parameterless request with no dialog.
        httpRequestConfig(context, UrlManager.getHttpUrl("index_new.php?g=app1&m=Interact&a=guide_message"), null, null, callback);
    }

    public void getTopicList(Context context, int pageSize, int page, AjaxCallback<JSONObject> callback) {
        // The page size travels in the body while the page number goes in the query string, unlike
        // `getActivityList`, which puts both in the URL.
        Map<String, Object> params = new HashMap<>();
        params.put("pagesize", pageSize);
        // For page 3, "&p=3" is appended to the path's existing query string.
        String url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Topic&a=index") + "&p=" + page;
        httpRequestConfig(context, url, params, null, callback);
    }

    public void getTopicDetail(Context context, String id, int page, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // `tid` goes in the body and the page goes in the URL, as in `getTopicList`.
        params.put("tid", id);
        String url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Topic&a=get_topic_detail") + "&p=" + page;
        httpRequestConfig(context, url, params, null, callback);
    }

    public void giveCommentPoint(Context context, String topicId, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The comment id is sent as `tcid`, with a dialog while the request runs.
        params.put("tcid", topicId);
        Dialog dialog = AjaxDialogByString(context, "点赞...");
        String url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Topic&a=give_point");
        httpRequestConfig(context, url, params, dialog, callback);
    }

    public void replyTopicComment(Context context, String content, String tid, String tcid, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // `tcid` is sent as `to_tcid`, alongside the topic id and the text.
        params.put("content", content);
        params.put("tid", tid);
        params.put("to_tcid", tcid);
        Dialog dialog = AjaxDialogByString(context, "发送中...");
        String url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Topic&a=comment");
        httpRequestConfig(context, url, params, dialog, callback);
    }

    public void openTopicCommentMember(Context context, String tuid, AjaxCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // The `tuid` argument is sent under the key `tcid`.
        params.put("tcid", tuid);
        Dialog dialog = AjaxDialogByString(context, "解锁中...");
        String url = UrlManager.getHttpUrl("index_new.php?g=app1&m=Topic&a=open_topic_member");
        httpRequestConfig(context, url, params, dialog, callback);
    }
}

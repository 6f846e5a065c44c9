/*
 * Collects a new user's profile (avatar, nickname, sex, birthday, location, personality and
 * interest tags) and submits it to the server. onCreate reads uid, token and the "nomal" flag from
 * the intent, wires the views, creates the image folder and fetches the tags, which are drawn into
 * two GridLayouts; taps toggle them in natureTagList and interestTagList. The avatar goes through
 * camera or gallery, then the crop activity, then compression and upload, which sets the
 * cameraBitmap that submission requires. Location arrives as an EventBus Province event. Typed
 * values and the pending photo file and uri are kept in the saved-state bundle across recreation.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.bean.Province;
import com.renvelor.aiyo.bean.Tag;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.Constants;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class CompleteDetailInfoActivity extends BaseActivity {

    @ViewInject(R.id.return_imb)
    private ImageButton backBtn;
    @ViewInject(R.id.title_name)
    private TextView titleName;
    @ViewInject(R.id.add_real_image)
    private CircleImageView headImg;
    @ViewInject(R.id.interest_tag_gridLayout)
    private GridLayout interestGL;
    @ViewInject(R.id.nature_tag_gridLayout)
    private GridLayout natureGL;
    @ViewInject(R.id.nick_et)
    private EditText nickEt;
    @ViewInject(R.id.sex_layout)
    private RelativeLayout sexLayout;
    @ViewInject(R.id.sex_tv)
    private TextView sexTv;
    @ViewInject(R.id.birthday_layout)
    private RelativeLayout birthdayLayout;
    @ViewInject(R.id.birthday_tv)
    private TextView birthdayTv;
    @ViewInject(R.id.location_layout)
    private RelativeLayout locationLayout;
    @ViewInject(R.id.location_tv)
    private TextView locationTv;
    @ViewInject(R.id.btn_submit_regist)
    private Button submitBtn;

    /**
     * Selected personality tags, at most 2 (enforced in chooseTag); rebuilt empty by every
     * getPersonalTags call, and submission needs at least one.
     */
    private ArrayList<Tag> natureTagList;
    /**
     * Selected interest tags, at most 3; submission accepts none.
     */
    private ArrayList<Tag> interestTagList;
    /**
     * Full personality tag list parsed from element 0 of the server's "variables" array.
     */
    private List<Tag> natureTags;
    /**
     * Full interest tag list parsed from element 1 of the server's "variables" array.
     */
    private List<Tag> interestTags;
    /**
     * Camera output file; saved across recreation so a camera result (request 0) can still be
     * passed to the crop step.
     */
    private File mCurrentCameraFile;
    /**
     * Crop output file for a gallery pick, named by the current time in milliseconds under
     * photoDir.
     */
    private File mCurrentPhotoFile;
    /**
     * Folder under external storage named by Constants.IMAGE_CACHE_FOLDER_NAME; onCreate creates
     * it if missing, and both camera and crop files are placed in it.
     */
    public File photoDir;
    /**
     * Sex choices; uploadData sends 1 for index 0 and 0 for any other text.
     */
    private final String[] items = new String[]{"男", "女"};
    /**
     * Set once a cropped image is decoded, before its upload finishes; the submit button refuses
     * to continue while it is null.
     */
    private Bitmap cameraBitmap = null;
    /**
     * Output uri of the latest camera capture or crop request; the crop result (request 1) finds
     * its file through this uri.
     */
    private Uri imageTempUri;
    private boolean isNomal;/**用于判断是正常注册 还是三方注册 选择是否退出登录*/

    /**
     * Both uid and token come from the launching intent and are sent with every profile request.
     */
    private String uid = "";
    private String token = "";
    /**
     * province and city are set by the Province event or by state restore, and are submitted in
     * place of the location label text.
     */
    private String province = "";
    private String city = "";

    /**
     * Created with the activity on the main thread, so posted runnables run there after the
     * current message.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_detail_info_activity);
        ViewUtils.inject(this);
        tintManager.setStatusBarTintEnabled(false);
        uid = getIntent().getStringExtra("uid") ;
        token = getIntent().getStringExtra("token") ;
        // Defaults to true when the launching intent carries no "nomal" extra.
        isNomal = getIntent().getBooleanExtra("nomal",true);
        initView();

        photoDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + Constants.IMAGE_CACHE_FOLDER_NAME);

        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // A recreated screen fetches its tags in onRestoreInstanceState instead.
        if (savedInstanceState == null)
            getPersonalTags(token);

        // Registration lets onEventMainThread receive the Province chosen in ChooseCityActivity;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread; the label joins the two names with no separator,
     * e.g. province "A" and city "B" show as "AB".
     */
    public void onEventMainThread(Province pro){
        province = pro.getName();
        city = pro.getChooseCity();
        locationTv.setText(province+city);
    }

    /**
     * Shows a progress dialog, clears both selection lists and requests the tags; doElse closes
     * the dialog. In doExtra, element 0 of data.variables fills the personality grid and element 1
     * the interest grid; any further elements are ignored.
     */
    private void getPersonalTags(String token){
        showDialog();
        natureTagList = new ArrayList<>();
        interestTagList = new ArrayList<>();
        ApiClient.getInstance().getTags(activity, token, new CommonCallback(activity){
            @Override
            public void doExtra() {
                JSONArray variables = object.optJSONObject("data").optJSONArray("variables");
                for(int i = 0 ; i < variables.length() ; i ++){
                    if(i ==0){
                        natureTags = Tag.parse(variables.optJSONArray(i));
                        initGridLayoutData(natureGL, natureTags);
                    }else if(i == 1){
                        interestTags = Tag.parse(variables.optJSONArray(i));
                        initGridLayoutData(interestGL, interestTags);
                    }
                }
            }

            @Override
            public void doElse() {
                dismissDialog();
            }
        });
    }

    /**
     * 初始化标签布局数据
     * @param gridLayout 标签的容器
     * @param tags 标签数据
     */
    private void initGridLayoutData(final GridLayout gridLayout, final List<Tag> tags) {
        // A null or empty list adds no views to the grid.
        if (tags == null || tags.size() == 0) {
            return;
        }
        // Views are added inside a posted runnable so the grid is changed on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tags.size(); i++) {

                    // mutate() gives each tag its own drawable state; without it setStroke would
                    // change the shared state of every drawable loaded from this resource.
                    final GradientDrawable tagBG = (GradientDrawable) getResources()
                            .getDrawable(R.drawable.tag_shape_nomal).mutate();
                    LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.item_tag_textview_nomal, null);
                    final TextView tagTv = (TextView) tagLayout.findViewById(R.id.tag_tv);
                    final Tag tag = tags.get(i);
                    tagTv.setText(tag.getTag());
                    // Unselected style: 1-pixel grey stroke and grey text, the same as in the
                    // deselect branches of chooseTag.
                    tagBG.setStroke(1, Color.parseColor("#666666"));
                    tagTv.setTextColor(Color.parseColor("#666666"));

                    // The whole tag layout takes the click; chooseTag looks up tag_tv inside it to
                    // restyle the text.
                    tagLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chooseTag(tag, view);
                        }
                    });

                    tagTv.setBackgroundDrawable(tagBG);

                    gridLayout.addView(tagLayout);
                }
            }
        });
    }

    /**
     * 选择标签
     *
     * @param tag  当前选中标签实体类
     * @param view
     */
    private void chooseTag(Tag tag, View view) {
        // The tag's isSelected flag decides between select and deselect. Type "1" goes to
        // natureTagList (limit 2), type "2" to interestTagList (limit 3), and any other type is
        // ignored. At the limit a tap on an unselected tag only shows a toast; e.g. with two
        // personality tags chosen, a third is refused until one is tapped again to free a slot.
        // Selected tags get a 2-pixel stroke and text in "#" + tag.getColor(), so the color must
        // be hex digits without '#'.
        int isSelected = tag.getIsSelected();
        String type = tag.getType();
        TextView tv = (TextView) view.findViewById(R.id.tag_tv);
        GradientDrawable tagDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.tag_shape_nomal).mutate();
        if ("1".equals(type)) {
            if (1 == isSelected) {//已选中，则置灰未选中
                tag.setIsSelected(0);
                natureTagList.remove(tag);
                tv.setTextColor(Color.parseColor("#666666"));
                tagDrawable.setStroke(1, Color.parseColor("#666666"));
                tv.setBackgroundDrawable(tagDrawable);
            } else {
                if (natureTagList.size() < 2) {
                    tag.setIsSelected(1);
                    natureTagList.add(tag);
                    tagDrawable.setStroke(2, Color.parseColor("#" + tag.getColor()));
                    tv.setTextColor(Color.parseColor("#" + tag.getColor()));
                    tv.setBackgroundDrawable(tagDrawable);
                } else {
                    toast("最多选择2个性格标签哦", false);
                }
            }
        } else if ("2".equals(type)) {
            if (1 == isSelected) {
                tag.setIsSelected(0);
                interestTagList.remove(tag);
                tv.setTextColor(Color.parseColor("#666666"));
                tagDrawable.setStroke(1, Color.parseColor("#666666"));
                tv.setBackgroundDrawable(tagDrawable);
            } else {
                if (interestTagList.size() < 3) {
                    tag.setIsSelected(1);
                    interestTagList.add(tag);
                    tagDrawable.setStroke(2, Color.parseColor("#" + tag.getColor()));
                    tv.setTextColor(Color.parseColor("#" + tag.getColor()));
                    tv.setBackgroundDrawable(tagDrawable);
                } else {
                    toast("最多选择3个兴趣标签哦", false);
                }
            }
        }
    }

    /**
     * Sets the title and the listeners for back, avatar, sex, birthday, location and submit.
     */
    private void initView() {
        titleName.setText("完善个人资料");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCompleteData();
            }
        });

        headImg.setOnClickListener(new ImgDoOnClickListener());
        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 0 is shown checked, but sexTv changes only when an item is clicked.
                new AlertDialog.Builder(activity).setTitle("请选择")
                        .setSingleChoiceItems(items, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String youChoice = items[which];
                                        sexTv.setText(youChoice);
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            // Built once for this listener: the picker opens on the current year minus 18 and
            // today's month and day. After a pick, calendar keeps the picked month and day while
            // year stays fixed, so reopening shows the default year with the last picked month and
            // day.
            final Calendar calendar = Calendar.getInstance();
            final int year = calendar.get(Calendar.YEAR) - 18;

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(activity,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(final DatePicker view,
                                                  final int y, final int monthOfYear,
                                                  final int dayOfMonth) {
                                calendar.set(Calendar.YEAR, y);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // Shows the picked date formatted with dateFormater2; the submit
                                // check later turns this text back into an age.
                                birthdayTv.setText(StringUtils.dateFormater2.format(calendar
                                        .getTime()));
                            }
                        }, year, calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen location comes back as a Province event, not as an activity result.
                skip(ChooseCityActivity.class);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: avatar, empty fields, age under 18, age over 70, then at
                // least one personality tag; ages 18 to 70 pass.
                if(cameraBitmap == null){
                    toast("头像需要上传哦",false);
                }else {
                    String location = locationTv.getText().toString();
                    String nick = nickEt.getText().toString();
                    String sexStr = sexTv.getText().toString();
                    String birthday = birthdayTv.getText().toString();
                    if (StringUtils.isEmpty(location) || StringUtils.isEmpty(nick) || StringUtils.isEmpty(sexStr) || StringUtils.isEmpty(birthday)) {
                        toast("资料还有没有填写完整哦", false);
                    } else if (Integer.parseInt(StringUtils.birthdayToAge(birthday)) < 18) {
                        toast("未满18岁，暂不能注册爱哟", false);
                    }else if (Integer.parseInt(StringUtils.birthdayToAge(birthday)) >70) {
                        toast("超出年龄范围了哦，请填写真实的年龄", false);
                    } else if (natureTagList.size() < 1) {
                        toast("亲，性格标签必须选择1个哦", false);
                    } else {
                        String tagStr = "";
                        String tags = "";
                        // Each id is prepended with a comma, so the order is reversed: personality
                        // [a, b] then interest [c] give "c,b,a," and the trailing comma is then
                        // cut, giving "c,b,a".
                        for (int i = 0; i < natureTagList.size(); i++) {
                            tagStr = natureTagList.get(i).getId() + "," + tagStr;
                        }
                        if (interestTagList != null && interestTagList.size() != 0){
                            for (int i = 0; i < interestTagList.size(); i++) {
                                tagStr = interestTagList.get(i).getId() + "," + tagStr;
                            }
                        }
                        // At this point at least one personality tag is selected, so tagStr is not
                        // empty and the last character is the comma.
                        if (!StringUtils.isEmpty(tagStr)) {
                            tags = tagStr.substring(0, tagStr.length() - 1);
                        }
                        uploadData(nick, sexStr, birthday, tags);
                    }
                }
            }
        });
    }

    /**
     * 上传资料
     *
     * @param nick
     * @param sexStr
     * @param birthday
     * @param tags
     */
    private void uploadData(String  nick,String sexStr,String birthday, String tags) {
        // Sends the province and city fields, not the location label. On success the login data is
        // saved; then MainActivity opens when the "nomal" flag is set, otherwise the user info is
        // posted on EventBus. The screen finishes in both cases.
        ApiClient.getInstance().editPersonInfo(activity, token, uid, province, city, nick
        , sexStr.equals("男")?1:0, birthday, tags, new CommonCallback2<LoginData>(activity, LoginData.getParser()) {
            @Override
            public void onRequestEnd() {

            }

            @Override
            public void doSuccess(LoginData data) {
                saveLoginData(data);
                if(isNomal){
                    activity.skip(MainActivity.class);
                }else{
                    EventBus.getDefault().post(data.getUserinfo());
                }
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Camera result: crop the captured file in place, writing the crop back to the same
            // file.
            if (requestCode == 0 && resultCode == RESULT_OK) {//拍照
                if (mCurrentCameraFile != null) {
                    startPhotoZoom(Uri.fromFile(mCurrentCameraFile), mCurrentCameraFile);
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK) {//本地相册
                Uri picUri = data.getData();
                mCurrentPhotoFile = new File(photoDir, System.currentTimeMillis()
                        + ".jpeg");
                startPhotoZoom(picUri, mCurrentPhotoFile);
            } else if (requestCode == 1 && resultCode == RESULT_OK) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String filePath = StringUtils.decodeUriAsFilePath(activity, imageTempUri);
                            if (!StringUtils.isEmpty(filePath)) {
                                File picFile = new File(filePath);
                                // Loads a reduced bitmap, writes it compressed back over the crop
                                // file, then uploads that file.
                                cameraBitmap = ImageUtils.getSmallBitmap(picFile.getAbsolutePath());
                                ImageUtils.compressBmpToFile(cameraBitmap, picFile);
                                uploadPicFile(picFile);
                            }
                        } catch (Exception e) {
                            // Errors in the posted step are only printed; the toast in the outer
                            // catch covers errors raised before posting.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("图片上传失败，请重试", true);
        }
    }

    /**
     * Starts the system crop activity for uri with a 1:1 aspect, JPEG output and face detection
     * off. Its output goes to picFile, whose uri is kept in imageTempUri, and the result comes
     * back as request 1.
     */
    private void startPhotoZoom(Uri uri, File picFile) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        imageTempUri = Uri.fromFile(picFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageTempUri);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        // 去除面部识别
        intent.putExtra("noFaceDetection", true);
        // 图像是否缩放
        intent.putExtra("scale", true);
        startActivityForResult(intent, 1);
    }

    /**
     * 上传头像图片
     *
     * @param file
     */
    private void uploadPicFile(final File file) {
        // On success the avatar shows cameraBitmap and a toast says the image awaits review; on
        // failure the parent handling runs first, then a retry toast.
        ApiClient.getInstance().uploadUserImage(activity, token, file, new CommonCallback(activity) {
            @Override
            public void doExtra() {
                headImg.setImageBitmap(cameraBitmap);
                toast("图片上传成功，请耐心等待审核", true);
            }

            @Override
            public void doFailure() {
                super.doFailure();
                toast("图片上传失败，请重试", true);
            }
        });
    }

    /**
     * 监听返回按钮
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of the back key opens the exit dialog. The event is consumed, so the
        // default back handling does not finish the screen under the dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回键
            cancelCompleteData();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 点击返回按钮，退出完善资料流程
     */
    private void cancelCompleteData(){
        new AlertDialog.Builder(this).setMessage("资料还没有完善，是否退出？")
        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(isNomal) {
                            ApiClient.getInstance().logout(activity, new CommonCallback(activity){
                                @Override
                                public void doExtra() {

                                }

                                @Override
                                public void doElse() {
                                    finish();
                                }
                            });
                        }else{
                            finish();
                        }
                    }
        }).setNegativeButton("继续完善",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Bound by ViewUtils.inject in onCreate. Confirming opens MainActivity and finishes without
     * submitting anything, whatever the "nomal" flag is.
     */
    @OnClick(R.id.tv_skip_this)
    public void clickSkipThis(View v){
        new AlertDialog.Builder(this).setMessage("资料还没有完善，是否跳过？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        skip(MainActivity.class);
                        finish();
                    }
                }).setNegativeButton("继续完善",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Saves the typed and chosen values, the token and the pending camera file and uri, so a
     * camera or crop result can still be handled after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String nick = nickEt.getText().toString();
        String sexstr = sexTv.getText().toString();
        String birthday = birthdayTv.getText().toString();
        outState.putString("nick",nick);
        outState.putString("sex",sexstr);
        outState.putString("birthday",birthday);
        // "city" holds the displayed province+city text for locationTv, while "cityName" and
        // "province" restore the fields that are submitted.
        outState.putString("city",province+city);
        outState.putString("cityName",city);
        outState.putString("province",province);
        outState.putString("token",token);
        // File is Serializable, so it can be stored directly; restore casts it back.
        outState.putSerializable("cameraFile", mCurrentCameraFile);
        if(imageTempUri != null) {
            outState.putString("imageUri", imageTempUri.toString());
        }
    }

    /**
     * uid and the "nomal" flag are not saved here; onCreate reads them from the intent again on
     * recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            nickEt.setText(savedInstanceState.getString("nick"));
            sexTv.setText(savedInstanceState.getString("sex"));
            birthdayTv.setText(savedInstanceState.getString("birthday"));
            locationTv.setText(savedInstanceState.getString("city"));
            city = savedInstanceState.getString("cityName");
            province = savedInstanceState.getString("province");
            mCurrentCameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            String uriStr = savedInstanceState.getString("imageUri");
            if(!StringUtils.isEmpty(uriStr)) {
                imageTempUri = Uri.parse(uriStr);
            }
            // Restoring fetches the tags with the saved token (onCreate does not), and
            // getPersonalTags starts both selection lists empty.
            getPersonalTags(savedInstanceState.getString("token"));
        }
    }

    /**
     * Shows three choices whose indexes match the switch below: 0 camera, 1 gallery, 2 cancel.
     */
    private class ImgDoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(CompleteDetailInfoActivity.this)
                    .setItems(new String[]{"手机拍照", "从相册获取",
                                    getString(R.string.dialog_cancel)},
                            new OnMyOnClickListener()).show();
        }
        protected class OnMyOnClickListener implements
                DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://拍照
                        try {
                            // A new file named by the current time in milliseconds; the camera
                            // writes its full-size image there through EXTRA_OUTPUT, and the
                            // result comes back as request 0.
                            mCurrentCameraFile = new File(photoDir, System.currentTimeMillis()
                                    + ".jpeg");
                            Intent itCamera = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            imageTempUri = Uri.fromFile(mCurrentCameraFile);
                            itCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imageTempUri);
                            startActivityForResult(itCamera, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1://相册
                        // Opens an image picker; the chosen image's uri comes back in the result
                        // data as request 2.
                        Intent itPhoto = new Intent(Intent.ACTION_PICK);
                        itPhoto.setType("image/*");
                        startActivityForResult(itPhoto, 2);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}

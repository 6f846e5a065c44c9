/*
 * Shows a grid of photos passed in through the intent and lets the user pick as many as the album
 * has room for, which is eight minus the albums returned by getAlbums(). The adapter keeps the
 * picks in its map and reports how many there are through a text callback, which relabels the
 * submit button. On submit, the picked paths are shrunk and written to the cache on a worker
 * thread, and the upload then starts back on the main thread. When the upload succeeds, the new
 * album entries from the response are appended to the stored list and saved. A notice is posted
 * over EventBus and the screen closes.
 */
package com.renvelor.aiyo.ui.activity.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.utils.ImageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 这个是显示一个文件夹里面的所有图片时的界面
 */
public class ImageGridActivity extends BaseActivity {
	/**
	 * Key under which the caller must put a serializable List of ImageItem for the grid to show.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	ImageGridAdapter adapter;
	@ViewInject(R.id.title_name)
	private TextView titleName;
	@ViewInject(R.id.bt_submit)
	private Button btSubmit;
	@ViewInject(R.id.gridview)
	private GridView gridView;

	/**
	 * Created on the main thread along with the activity, so runnables posted to it from the
	 * compression thread run on the main thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Loaded during setup and read again in the upload callback, where new entries are appended
	 * before the whole list is saved.
	 */
	private ArrayList<Album> albums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		ViewUtils.inject(this);
		initViewAndDatas();
	}

	private void initViewAndDatas() {
		titleName.setText("选择图片上传");
		albums = getAlbums();
		// A null result becomes an empty list, so the size() below and the later addAll both work.
		if(albums==null){
			albums = new ArrayList<>();
		}

		// For example, 3 saved albums leave room for 5 new picks, and the adapter enforces this
		// limit.
		int uploadMaxSize = 8-albums.size();
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		
		// Unchecked cast of whatever the caller stored under EXTRA_IMAGE_LIST; the result is null
		// if the extra is absent.
		List<ImageItem> dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);

		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList,uploadMaxSize);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// For example, a count of 2 gives "完成(2)", and a count of 0 gives just "完成".
				String text = count == 0 ? "完成" : "完成(" + count + ")";
				btSubmit.setText(text);
			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap here only redraws the grid from the adapter's current data.
                adapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 返回按钮
	 */
	@OnClick(R.id.title_finish)
	public void clickFinish(View v) {
		finish();
	}

	/**
	 * 完成按钮
	 * 
	 */
	@OnClick(R.id.bt_submit)
	public void clickSubmit(View v) {
		ArrayList<String> list = new ArrayList<String>();
		// The values of the adapter's map are the file paths of the picked images; they are copied
		// into a list for the worker thread.
		Collection<String> c = adapter.map.values();
        // With no picks, only a toast is shown and nothing is compressed or uploaded.
        if (c.size() != 0) {
            Iterator<String> it = c.iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
            compressImageAndUpload(list);
        } else {
            toast("还没有选择照片哦",false);
        }
	}

    /**
     * 压缩图片并上传
     * @param list 选中图片的路径
     */
    private void compressImageAndUpload(ArrayList<String> list) {
        // The decoding and compression run on their own thread, so the screen stays responsive;
        // the request starts back on the main thread through mHandler, which was built there.
        new Thread(new Runnable() {
            public void run() {
                // Each file name uses only its index, so every run overwrites the cache files left
                // by earlier runs at the same index.
                ArrayList<File> album_uploads = new ArrayList<File>();
                for (int i = 0; i < list.size(); i++) {
                    Bitmap bitmap = ImageUtils.getSmallBitmap(list.get(i));
                    // The compressed copy goes to the cache and is uploaded; the chosen photo
                    // itself stays as it is.
                    File f = new File(getCacheDir(), "album_upload_" + i + ".jpg");
                    ImageUtils.compressBmpToFile(bitmap,f);
                    album_uploads.add(f);
                }
                // The request is handed back to the main thread because the callback below touches
                // the UI and finishes the activity.
                mHandler.post(new Runnable() {
                    public void run() {
                        ApiClient.getInstance().uploadAlbumList(activity, album_uploads, new CommonCallback(activity) {

                            @Override
                            public void doExtra() {
                                try {
                                    //上传成功
                                    toast("上传相册成功", false);
                                    // The new entries are read from data.new_avatar in the
                                    // response. Any exception here is caught below, so the list is
                                    // not saved and the screen stays open.
                                    JSONArray array = object.optJSONObject("data").optJSONArray("new_avatar");
                                    albums.addAll(Album.parse(array));
                                    //保存相册列表
                                    saveUserAlbums(albums);
                                    //刷新UI
                                    EventBus.getDefault().post(MeFragment.ALBUM_LIST_TAG);
                                    // The screen closes only after the list has been saved and the
                                    // notice posted.
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }
}

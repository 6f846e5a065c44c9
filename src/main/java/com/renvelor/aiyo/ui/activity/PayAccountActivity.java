/*
 * Shows the packages returned by the server in a list; tapping a row orders it and opens a
 * payment-mode dialog. Data moves from getDiamondList into a list of Item objects, then into the
 * list adapter. A tap stores the row in the item field, sends its m value to orderDiamonds, and
 * parses the reply into an OrderData. That order's id, count and amount fill PayModeDialog, whose
 * Alipay choice starts the payment. A separate link opens the purchase history, and an icon shows
 * a notice dialog.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.CommonAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.OrderData;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.alipay.AliPay;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.widget.PayModeDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PayAccountActivity extends BaseActivity {

	@ViewInject(R.id.pay_listview)
	private ListView payListView;

	/**
	 * Last row tapped, saved before the order request and returned by getItem; null until the
	 * first tap.
	 */
	private Item item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_account);
		// Injection must follow setContentView so the annotated fields and @OnClick methods bind
		// to inflated views; initViews then uses payListView, so it comes last.
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		setTitleBarName(getTextRes(R.string.string_pay));

		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because the adapter set in loadData holds only Item objects.
				item = (Item) parent.getAdapter().getItem(position);
				if (item != null) {
					orderDiamonds(item);
				}
			}
		});

		loadData();
	}

	@OnClick(R.id.pay_notice_img)
	public void clickNotice(View v) {
		new AlertDialog.Builder(activity).setMessage(getTextRes(R.string.string_diamond_notice))
				.setPositiveButton(getTextRes(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@OnClick(R.id.pay_history_txt)
	public void toHistory(View v) {
		// When the check returns true, the dialog is shown instead, and neither the navigation nor
		// the analytics event happens.
		if (checkIfCompleteUserInfo()) {
			completeUserInfoAlertDialog(this);
		} else {
			skip(PurchaseHistoryActivity.class);
			MobclickAgent.onEvent(activity, "GemsHistory");
		}
	}

	public Item getItem() {
		return item;
	}

	private void loadData() {
		// The progress dialog opened here is closed in doElse.
		showDialog();
		ApiClient.getInstance().getDiamondList(activity, new CommonCallback(activity) {

			@Override
			public void doExtra() {
				// The list is nested under data.data. A missing or empty list returns early, so
				// the ListView keeps no adapter and shows no rows.
				ArrayList<Item> items = Item.parse(object.optJSONObject("data").optJSONArray("data"));
				if (items == null || items.size() == 0) {
					return;
				}
				PayAccountAdapter accountAdapter = new PayAccountAdapter(items, activity, R.layout.item_pay_account);
				payListView.setAdapter(accountAdapter);
			}

			@Override
			public void doElse() {
				dismissDialog();
			}
		});
	}

	private void orderDiamonds(Item item) {
		// The tapped row's m value is the only data sent with the order. The payment dialog opens
		// only when data.data parses to a non-null OrderData.
		ApiClient.getInstance().orderDiamonds(activity, item.getM(), new CommonCallback(activity) {

			@Override
			public void doExtra() {
				OrderData order = OrderData.parse(object.optJSONObject("data").optJSONObject("data"));
				if (order != null) {
					popupPayModeDialog(order);
				}
			}
		});
	}

	private void popupPayModeDialog(final OrderData order) {
		PayModeDialog payModeDialog = new PayModeDialog(PayAccountActivity.this, new PayModeDialog.ButtonPayMode() {

			@Override
			public void weiXinPayMode() {
				toast("微信支付暂未开通", false);
			}

			@Override
			public void aliPayMode() {
				AliPay aliPay = new AliPay(activity);
				// The amount is turned into a string by concatenating it with an empty string
				// before it goes to the payment call.
				aliPay.pay(order.getOid(), "爱情宝石支付", "爱哟爱情宝石", order.getAmount() + "");
			}
		});
		// The order's count is put into the formatted string resource, and the amount is shown
		// with the 元 suffix below.
		payModeDialog.setPayModeNumber(String.format(getTextRes(R.string.string_pay_mode_number), order.getCount()));
		payModeDialog.setPayModeMoney(order.getAmount() + "元");
		payModeDialog.show();
	}

	private class PayAccountAdapter extends CommonAdapter<Item> {

		public PayAccountAdapter(List<Item> datas, Context context, int layoutId) {
			super(datas, context, layoutId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = makeView();

				TextView num = (TextView) convertView.findViewById(R.id.pay_num);
				TextView money = (TextView) convertView.findViewById(R.id.pay_money);
				ImageView diamondImg = (ImageView) convertView.findViewById(R.id.pay_item_diamond_img);

				Item item = (Item) getItem(position);
				if (item != null) {
					num.setText(item.getC() + "");
					money.setText(item.getM() + "元");
				}

				// Icon size grows with the row: 25, 28 and 32 dp for rows 0 to 2, then 35 dp for
				// row 3 and every row after it.
				if (position == 0) {
					setDiamondImgParam(diamondImg, 25, 25);
				} else if (position == 1) {
					setDiamondImgParam(diamondImg, 28, 28);
				} else if (position == 2) {
					setDiamondImgParam(diamondImg, 32, 32);
				} else if (position >= 3) {
					setDiamondImgParam(diamondImg, 35, 35);
				}

			}
			return convertView;
		}

		private void setDiamondImgParam(ImageView imageView, int width, int heigth) {
			// dip2px converts the dp sizes to pixels. The new LayoutParams object replaces the
			// image's earlier params, so any margins or weight set on it are reset.
			int imgWidth = AppUtils.dip2px(context, width);
			int imgHeight = AppUtils.dip2px(context, heigth);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
			imageView.setLayoutParams(layoutParams);
		}

	}

	public static class Item {

		private int c;

		private int m;

		/**
		 * A null array gives null rather than an empty list. Otherwise one Item is made per
		 * element, in order. optInt makes a missing c or m key read as 0.
		 */
		public static ArrayList<Item> parse(JSONArray jsonArray) {
			if (jsonArray == null)
				return null;
			ArrayList<Item> list = new ArrayList<Item>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Item item = new Item();
				item.c = jsonArray.optJSONObject(i).optInt("c");
				item.m = jsonArray.optJSONObject(i).optInt("m");
				list.add(item);
			}
			return list;
		}

		public int getC() {
			return c;
		}

		public void setC(int c) {
			this.c = c;
		}

		public int getM() {
			return m;
		}

		public void setM(int m) {
			this.m = m;
		}

	}

}

/*
 * Loads the user's order list from the server and shows each entry as a row with its text and
 * formatted time. A progress dialog covers the request and is dismissed in doElse. The empty-text
 * view is attached as the list's empty view both on success and on failure. The inner adapter
 * reuses row views through a tag-held ViewHolder.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.CommonAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.PurchaseData;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PurchaseHistoryActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listview;

	@ViewInject(R.id.null_text)
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_history);
		ViewUtils.inject(this);
		setTitleBarName(getTextRes(R.string.string_purchase_history));
		loadData();
	}

	private void loadData() {
		// Paired with dismissDialog in doElse, which closes the progress dialog.
		showDialog();
		ApiClient.getInstance().orderList(activity, new CommonCallback(activity) {

			@Override
			public void doExtra() {
				// The parsed list goes to the adapter as is; with no rows the empty view shows.
				List<PurchaseData> purchaseDatas = PurchaseData
						.parse(object.optJSONObject("data").optJSONArray("data"));
				PurchaseHisAdapter purchaseHisAdapter = new PurchaseHisAdapter(purchaseDatas, activity,
						R.layout.item_purchase_his);
				listview.setAdapter(purchaseHisAdapter);
				// Because the adapter is already set, ListView compares its count with zero and
				// switches between the list and emptyText.
				listview.setEmptyView(emptyText);
			}

			@Override
			public void doElse() {
				dismissDialog();
			}

			@Override
			public void doFailure() {
				// The base failure handling runs first; the empty view is attached only after it.
				super.doFailure();
				// With no list the empty-text view shows in its place.
				listview.setEmptyView(emptyText);
			}
		});
	}

	private class PurchaseHisAdapter extends CommonAdapter<PurchaseData> {

		public PurchaseHisAdapter(List<PurchaseData> datas, Context context, int layoutId) {
			super(datas, context, layoutId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row looks up its child views once and stores them in a holder on the view's
			// tag. A recycled row gets them back from getTag, so binding below runs for every
			// position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = makeView();

				viewHolder.count = (TextView) convertView.findViewById(R.id.purchase_count);
				viewHolder.time = (TextView) convertView.findViewById(R.id.purchase_time);
				viewHolder.money = (TextView) convertView.findViewById(R.id.purchase_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PurchaseData purchaseData = getItem(position);
			// For a null entry the row keeps whatever text its recycled view already showed.
			if (purchaseData != null) {
				viewHolder.count.setText(purchaseData.getTxt());
				// StringUtils.getStringTime turns the entry's time value into the displayed
				// string.
				viewHolder.time.setText(StringUtils.getStringTime(purchaseData.getTime()));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView count;
			TextView time;
			TextView money;
		}
	}
}

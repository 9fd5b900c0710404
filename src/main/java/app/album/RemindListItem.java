/*
 * Binds one reminder row in a list: its title, formatted date and icon image. Clicks go through a
 * MultiViewClickListener with code 12 that carries this item.
 */
package app.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.login.MultiViewClickListener;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.timebook.R;

public final class RemindListItem extends SListViewItem {
	public Remind remind;
	public MultiCallbackForwarder callbacks;

	public RemindListItem() {
		ViewType = 1;
	}

	public void setupView(View view) {
		if (view == null || remind == null) {
			return;
		}

		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// The first row gets a 7 dp top gap; other rows set 0.
		params.topMargin = position == 0 ? SScreen.dp2Px(7.0F) : 0;
		view.setLayoutParams(params);

		view.setOnClickListener(new MultiViewClickListener(12, this));

		final TextView tvTitle = view.findViewById(R.id.item_tv_title);
		tvTitle.setText(remind.title);

		final TextView tvDate = view.findViewById(R.id.item_tv_date);
		tvDate.setText(remind.formatDate());

		final ImageView ivIcon = view.findViewById(R.id.item_iv_icon);
		if (ivIcon != null) {
			// Clamping writes back into the remind, e.g. icon 5 is stored as 2, so remindImages is
			// never indexed out of range.
			if (remind.icon < 0) {
				remind.icon = 0;
			}
			if (remind.icon >= Remind.REMIND_COUNT) {
				remind.icon = Remind.REMIND_COUNT - 1;
			}
			ivIcon.setImageResource(Remind.remindImages[remind.icon]);
		}
	}
}

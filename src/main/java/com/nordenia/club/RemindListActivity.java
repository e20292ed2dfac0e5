package com.nordenia.club;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nordenia.club.adapter.RemindAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.to.RemindTO;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * All reminders of the month, day by day from today, opened by RemindCurrentActivity's "more"
 * button. A tapped row opens the remind editor; a day without reminders opens it for that date.
 * The calendar button opens the reminders calendar. Any saved change is reported back with
 * RESULT_OK.
 */
public class RemindListActivity extends ListActivity implements BaseInfo {

	private RemindBiz remindBiz;
	private RemindAdapter<RemindTO> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_list);
		remindBiz = new RemindBiz(this);
		adapter = new RemindAdapter<RemindTO>(this, R.layout.remind_item, new ArrayList<RemindTO>());
		setListAdapter(adapter);
		refreshData();
		findViewById(R.id.btn_calendar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(REMIND_CALENDAR_ACTIVITY), CODE_REQUEST_CALENDAR_REMIND);
			}
		});
	}

	private void refreshData() {
		adapter.setData(remindBiz.getCurrentRemind(new GregorianCalendar()));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		RemindTO to = adapter.getItem(position);
		// A day without reminders has a blank row (id 0): it opens the editor to add one on its date.
		if (to.id == 0) {
			Intent intent = new Intent("com.nordenia.club.REMIND");
			intent.putExtra("key_date", to.date);
			startActivityForResult(intent, CODE_REQUEST_ADD_REMIND);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_remind", adapter.getItem(position));
		Intent intent = new Intent("com.nordenia.club.REMIND");
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_REQUEST_EDIT_REMIND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			refreshData();
		}
	}
}

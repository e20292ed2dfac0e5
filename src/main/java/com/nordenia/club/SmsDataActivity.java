/*
 * Shows two SMS list screens, inbox and sent, as tabs of one TabHost, each started from an intent
 * action. A radio group above the tabs switches between them by tag. onCreate wraps all view setup
 * so that any exception is logged instead of ending the activity.
 */
package com.nordenia.club;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;

public class SmsDataActivity extends TabActivity implements BaseInfo {

	private static final String TAB_INBOX = "tab_inbox";
	private static final String TAB_SENT = "tab_sent";

	private SharedPreferences prefer;

	private TabHost host;

	private RadioGroup smsTypeRadioGroup;
	private RadioButton inboxRadio;
	private RadioButton sentRadio;

	private RadioButton remindRemarkRadio;
	private RadioButton noteRadio;
	private RadioButton remarkRadio;
	private RadioButton calendarRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On an exception setup stops where it failed, leaving the screen partly built.
		try {
			initView();
		} catch (Exception e) {
			Log.e("366Club", CommonUtils.formatExceptionInfo(e));
		}
	}

	private void initView() {
		setContentView(R.layout.sms_data);

		smsTypeRadioGroup = (RadioGroup) findViewById(R.id.group_sms_type);
		inboxRadio = (RadioButton) findViewById(R.id.radio_sms_inbox);
		sentRadio = (RadioButton) findViewById(R.id.radio_sms_sent);

		remindRemarkRadio = (RadioButton) findViewById(R.id.radio_reminds_remarks_tab);
		noteRadio = (RadioButton) findViewById(R.id.radio_notes_tab);
		remarkRadio = (RadioButton) findViewById(R.id.radio_remarks_tab);
		calendarRadio = (RadioButton) findViewById(R.id.radio_calendar_tab);

		prefer = getSharedPreferences("366club_shared_preferences", MODE_PRIVATE);

		// 消除切换效果
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);

		host = getTabHost();
		// The tag doubles as the indicator label; the tab content is the activity matched by the
		// intent action.
		host.addTab(host.newTabSpec(TAB_INBOX).setIndicator(TAB_INBOX)
				.setContent(new Intent("com.nordenia.club.SMS.INBOX")));
		host.addTab(host.newTabSpec(TAB_SENT).setIndicator(TAB_SENT)
				.setContent(new Intent("com.nordenia.club.SMS.SENT")));
		host.setCurrentTab(0);

		// 通过短信的种类，跳到不同的Tab
		smsTypeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the inbox and sent radios switch tabs; any other checked id is
						// ignored.
						if (checkedId == inboxRadio.getId()) {
							host.setCurrentTabByTag(TAB_INBOX);
						} else if (checkedId == sentRadio.getId()) {
							host.setCurrentTabByTag(TAB_SENT);
						}
					}
				});
		// Checking inbox fires the listener, which selects the inbox tab and so matches the
		// setCurrentTab(0) call above.
		smsTypeRadioGroup.check(inboxRadio.getId());
	}
}

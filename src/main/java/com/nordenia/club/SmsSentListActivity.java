/*
 * Shows sent SMS messages in a checkable list, lets the user delete the checked ones or copy them
 * into notes, and loads further pages when the list is scrolled to its end. onCreate builds the
 * views and services, then refreshData loads page 0 through SmsService.getSmsOfSent on the main
 * thread. Scrolling to the bottom raises currentPage and fetches the next page on a worker thread,
 * which posts the result back through the handler. Item clicks toggle a row checkbox and record it
 * in adapter.isSelected, and refreshChooseNum writes the checked count into both action buttons.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.SmsAdapter;
import com.nordenia.club.adapter.SmsAdapter.ViewHolder;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.NoteService;
import com.nordenia.club.service.SmsService;
import com.nordenia.club.service.TargetService;
import com.nordenia.club.to.SmsTO;
import com.nordenia.club.vo.Note;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsSentListActivity extends ListActivity implements BaseInfo{
	
	/**
	 * Runs on the main thread, so the worker thread reaches the views only through it. Message 10
	 * shows the loading footer. Message 11 carries the fetched list in obj and its page in arg1;
	 * if refreshData reset currentPage to 0 while page 2 was loading, arg1 is 2 and the result is
	 * dropped. Footer and isLoading are reset either way, so a later scroll can load again.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				footer.setVisibility(View.VISIBLE);
				break;
			case 11:
				if(msg.arg1 == currentPage){
					smses = (ArrayList<SmsTO>) msg.obj;
					adapter.freshData(smses);
					adapter.notifyDataSetChanged();
				}
				footer.setVisibility(View.GONE);
				isLoading = false;
				break;
			default:
				break;
			}
		};
	};

	private Context ctx;
	private ListView listView;
	private Button delBtn;
	private Button copy2NoteBtn;
	private Button backBtn;
	private NoteService noteService;
	private SmsService smsService;
	private TargetService targetService;
	private LinearLayout footer;
	
	private SmsAdapter<SmsTO> adapter;
	/**
	 * The list the adapter shows; SmsService receives it with a page number and its return value
	 * becomes the new list.
	 */
	private ArrayList<SmsTO> smses;
	/**
	 * Set when a page load starts and cleared only by message 11, so at most one background load
	 * runs at a time.
	 */
	private boolean isLoading;
	/**
	 * Page index passed to SmsService, 0 being the first; raised by the scroll listener and reset
	 * by refreshData.
	 */
	private int currentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first, because refreshData uses the services, adapter and buttons it
		// assigns.
		initView();
		refreshData();
	}

	private void initView(){
		setContentView(R.layout.sms_list);
		ctx = this;
		listView = getListView();
		delBtn = (Button) findViewById(R.id.btn_del_sms);
		copy2NoteBtn = (Button) findViewById(R.id.btn_copy_to_note);
		backBtn = (Button) findViewById(R.id.btn_back);
		footer = (LinearLayout) findViewById(R.id.linear_footer);
		noteService = new NoteService(ctx);
		smsService = new SmsService(ctx);
		targetService = new TargetService(ctx);
		
		smses = new ArrayList<SmsTO>();
		// The adapter starts on the same empty list object as smses; later loads hand it new lists
		// through setData or freshData.
		adapter = new SmsAdapter<SmsTO>(ctx, R.layout.sms_list_item, smses);
		setListAdapter(adapter);
		// Load the next page once the list rests at its last item
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts only when the last row is visible and scrolling has stopped; with
				// 20 rows, the last visible position must be 19.
				if(view.getLastVisiblePosition() == view.getCount()-1){
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
						if(!isLoading){
							// Set before the footer message and thread start, so a second idle
							// event during the load is ignored.
							isLoading = true;
							handler.obtainMessage(10).sendToTarget();
							currentPage++;
							// The worker gets a copy of smses and its own page number, so later
							// changes to the shown list or to currentPage on the main thread do
							// not reach the running fetch.
							final ArrayList<SmsTO> loaded = new ArrayList<SmsTO>(smses);
							final int page = currentPage;
							new Thread(){
								public void run() {
									ArrayList<SmsTO> result = smsService.getSmsOfSent(loaded, page);
									handler.obtainMessage(11, page, 0, result).sendToTarget();
								};
							}.start();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.message_del_confirm);
				builder.setPositiveButton(getString(R.string.str_confirm),
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After deleting the checked messages the list is cleared and refreshData
						// reloads from page 0.
						smsService.delSmses(adapter.getChoosed());
						smses.clear();
						refreshData();
					}
				});
				
				builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
			}
		});
		
		copy2NoteBtn.setOnClickListener(new OnClickListener() {
			
			private void copySms2Note(ArrayList<Note> notes){
				if(noteService.insertIntoNotes(notes)){
					Toast.makeText(ctx, R.string.message_copy_to_note_success, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ctx, R.string.message_copy_failure, Toast.LENGTH_LONG).show();	
				}
			}
			
			@Override
			public void onClick(View v) {
				ArrayList<SmsTO> choosedSmses = adapter.getChoosed();
				// With nothing checked only a short toast is shown and no dialog opens.
				if(choosedSmses.size()>0){
					ArrayList<Note> notes = new ArrayList<Note>();
					// One Date is formatted twice so every note built in this click carries the
					// same date and dateTime.
					Date d = new Date();
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateTime = formater.format(d);
					formater =  new SimpleDateFormat("yyyy-MM-dd");
					String date = formater.format(d);
					Note note = null;
					// Each checked SMS becomes one note holding its content and person field; the
					// flag fields get the same fixed values on every copy.
					for(SmsTO to : choosedSmses){
						note = new Note();
						note.content = to.content;
						note.date = date;
						note.callName = to.person;
						note.dateTime = dateTime;
						note.delFlag = 0;
						note.stared = 1;
						note.uploaded = 1;
						note.isTemp = 0;
						note.continuous = 0;
						note.status = 0;
						note.isShowAtBill = 0;
						notes.add(note);
					}
					Builder builder = new AlertDialog.Builder(ctx);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(getString(R.string.str_alert));
					LayoutInflater inflater = LayoutInflater.from(ctx);
					View messageView = inflater.inflate(R.layout.copy_to_note_confirm, null);
					final TextView messageText = (TextView) messageView.findViewById(R.id.text_copy_alert);
					final CheckBox delCheck = (CheckBox) messageView.findViewById(R.id.check_del_sms);
					// checkNotes only picks the dialog text; when it returns true the warning text
					// is shown, but confirming still inserts every note in the list.
					if(noteService.checkNotes(notes)){
						messageText.setText(R.string.message_has_exits_note);
					}else{
						messageText.setText(R.string.message_coype_to_note_confirm);
					}
					builder.setView(messageView);
					// A final reference lets the anonymous confirm listener capture the list.
					final ArrayList<Note> finalNotes = notes;
					builder.setPositiveButton(getString(R.string.str_confirm),
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							copySms2Note(finalNotes);
							// The checkbox is read after copySms2Note runs, so the checked
							// messages are deleted after the copy attempt whether or not the
							// insert succeeded.
							if(delCheck.isChecked()){
								smsService.delSmses(adapter.getChoosed());
								smses.clear();
								refreshData();
							}
						}
					});
					
					builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}else{
					Toast.makeText(ctx, R.string.message_not_choose, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void refreshData(){
		// Resetting here means every reload, including the one after a delete, starts from the
		// first page, and a page still loading in the background is then dropped by the handler's
		// page check.
		currentPage = 0;
		// Loads on the calling thread, unlike the scroll path, and hands the result to the adapter
		// with setData rather than freshData.
		smses = smsService.getSmsOfSent(smses, currentPage);
		adapter.setData(smses);
		adapter.notifyDataSetChanged();
		refreshChooseNum();
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row tag holds the adapter's ViewHolder; the toggled checkbox state is stored by
		// position in adapter.isSelected before the button labels are refreshed.
		ViewHolder holder = (ViewHolder) v.getTag();
		CheckBox check = holder.choosed;
		check.toggle();
		adapter.isSelected.put(position, check.isChecked());
		refreshChooseNum();
	}
	
	/**
	 * The button labels are templates containing {0}; with 3 checked rows both labels get 3 in
	 * place of the placeholder.
	 */
	private void refreshChooseNum(){
		int num = adapter.getChooseNum();
		String delStr = getString(R.string.str_del_sms);
		String copy2NoteStr = getString(R.string.str_copy_to_note);
		delStr = delStr.replace("{0}", String.valueOf(num));
		copy2NoteStr = copy2NoteStr.replace("{0}", String.valueOf(num));
		delBtn.setText(delStr);
		copy2NoteBtn.setText(copy2NoteStr);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session analytics; the onResume and onPause calls are kept paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

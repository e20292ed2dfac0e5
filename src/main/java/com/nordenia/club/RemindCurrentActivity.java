/*
 * Home screen of the reminders module, showing reminds due today, tomorrow or the day after, a
 * list of targets, and a tab bar leading to the other modules. initView wires every button and
 * list row to open the remind or target editor or list for a result, and onActivityResult reloads
 * the matching list when the child returns RESULT_OK. initRemindData and refreshTargetData both
 * read from RemindBiz and hand the result to the adapters, showing an empty-text view instead of
 * the list when nothing is found. onResume calls both again, so the lists are rebuilt each time
 * the screen comes back. Long-pressing a row asks for confirmation before deleting it through
 * RemindBiz.
 */
package com.nordenia.club;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordenia.club.adapter.CurrentRemindAdapter;
import com.nordenia.club.adapter.TargetAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.biz.RemindBiz;
import com.nordenia.club.receiver.AlarmReceiver;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Remind;
import com.nordenia.club.vo.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class RemindCurrentActivity extends Activity implements BaseInfo {

    /**
     * Item id of the options-menu entry that opens the target list.
     */
    private static final int MENU_LIST_TARGET = 200;
    
    /**
     * When false, only pending targets are loaded; when true, RemindBiz is asked for all of them.
     * It starts false and is toggled by targetMoreBtn.
     */
    private boolean isAllTarget;
    private TextView currentRemindEmptyText;
    private Button remindAddBtn;
    private Button remindMoreBtn;
    private Button targetAddBtn;
    private Button targetMoreBtn;
    private SharedPreferences prefer;
    private Context ctx;
    private ListView currentRemindList;
    private RadioGroup moduleGroup;
    private RadioButton remindRemarkRadio;
    private RadioButton financialRadio;
    private RadioButton noteRadio;
    private RadioButton remarkRadio;
    private RadioButton calendarRadio;
    private CurrentRemindAdapter<RemindTO> remindAdapter;
    /**
     * Initial backing list given to remindAdapter; later loads pass new lists through setData.
     */
    private ArrayList<RemindTO> remindTOs = new ArrayList<RemindTO>();
    /**
     * Reassigned by refreshTargetData on each load, so it holds the last list read from RemindBiz.
     */
    private ArrayList<Target> targets = new ArrayList<Target>();
    private RemindBiz remindBiz;
    private TextView currentTargetEmptyText;
    private ListView currentTargetList;
    private TargetAdapter<Target> targetAdapter;
    
    /**
     * onCreate loads both lists once, and onResume, which follows it, loads them again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initRemindData();
        refreshTargetData();
    }

    private void initView() {
        ctx = this;
        prefer = ctx.getSharedPreferences(
                "366club_shared_preferences", 0);
        setContentView(R.layout.remind_current);
        remindBiz = new RemindBiz(ctx);
        remindAddBtn = (Button) findViewById(R.id.btn_remind_add);
        remindMoreBtn = (Button) findViewById(R.id.btn_remind_more);
        targetAddBtn = (Button) findViewById(R.id.btn_target_add);
        targetMoreBtn = (Button) findViewById(R.id.btn_target_more);

        // 判断目标的显示类型,决定“更多”按钮的显示文字
        if (isAllTarget) {
            targetMoreBtn.setText(R.string.str_not_complete);
        } else {
            targetMoreBtn.setText(R.string.str_more);
        }

        currentRemindList = (ListView) findViewById(R.id.list_remind_content);
        currentRemindEmptyText = (TextView) findViewById(R.id.text_remind_content_empty);
        currentTargetList = (ListView) findViewById(R.id.list_target_content);
        currentTargetEmptyText = (TextView) findViewById(R.id.text_target_content_empty);
        
        moduleGroup = (RadioGroup) findViewById(R.id.group_modules);
        remindRemarkRadio = (RadioButton) findViewById(R.id.radio_reminds_remarks_tab);
        financialRadio = (RadioButton) findViewById(R.id.radio_financials_tab);
        noteRadio = (RadioButton) findViewById(R.id.radio_notes_tab);
        remarkRadio = (RadioButton) findViewById(R.id.radio_remarks_tab);
        calendarRadio = (RadioButton) findViewById(R.id.radio_calendar_tab);
        // Each module tab other than the reminds one starts its screen by an implicit action and
        // then finishes this screen, so it is not left beneath the new one.
        moduleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent intent = new Intent();
                switch (checkedId) {
                case R.id.radio_financials_tab:
                    intent.setAction("com.nordenia.club.FINANCIAL.LIST");
                    startActivity(intent);
                    finish();
                    break;
                case R.id.radio_notes_tab:
                    intent.setAction("com.nordenia.club.NOTE.LIST");
                    startActivity(intent);
                    finish();
                    break;
                case R.id.radio_remarks_tab:
                    // 从喜好设置中取得是网格显示还是列表显示
                    int mode = prefer
                            .getInt("prefer_remark_format_mode",
                                    1);
                    // 列表显示
                    if (mode == 2) {
                        intent.setAction("com.nordenia.club.REMARKS.LIST");
                    } else {// 默认是网格显示
                        intent.setAction("com.nordenia.club.REMARKS.GRID");
                    }
                    startActivity(intent);
                    finish();
                    break;
                case R.id.radio_calendar_tab:
                    intent.setAction("com.nordenia.club.CALENDAR");
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        });
        // The listener is already set, but the reminds tab has no case in its switch, so this only
        // marks the current tab and opens nothing.
        moduleGroup.check(R.id.radio_reminds_remarks_tab);
        // 关闭页面转换时的动画效果
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out);

        remindAdapter = new CurrentRemindAdapter<RemindTO>(ctx, R.layout.remind_current_item, remindTOs);
        targetAdapter = new TargetAdapter<Target>(ctx, R.layout.target_list_item, targets);
        currentRemindList.setAdapter(remindAdapter);
        currentTargetList.setAdapter(targetAdapter);
        
        remindAddBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.nordenia.club.REMIND");
                // Request codes CODE_REQUEST_ADD_REMIND (add), CODE_REQUEST_LIST_REMIND (list) and
                // CODE_REQUEST_EDIT_REMIND (edit) all lead to a remind reload in onActivityResult.
                startActivityForResult(intent, CODE_REQUEST_ADD_REMIND);
            }
        });
        
        remindMoreBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.nordenia.club.REMIND.LIST");
                startActivityForResult(intent, CODE_REQUEST_LIST_REMIND);
                
            }
        });
        
        targetAddBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.nordenia.club.TARGET");
                startActivityForResult(intent, CODE_REQUEST_ADD_TARGET);

            }
        });
        
        targetMoreBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Flips between pending and all targets, labels the button with the other view,
                // and reloads.
                isAllTarget = !isAllTarget;
                if (isAllTarget) {
                    targetMoreBtn.setText(R.string.str_not_complete);
                } else {
                    targetMoreBtn.setText(R.string.str_more);
                }
                refreshTargetData();

            }
        });
        
        currentRemindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped RemindTO is passed as key_remind so the editor opens on it;
                // CODE_REQUEST_EDIT_REMIND makes a RESULT_OK reload the reminds.
                RemindTO remind = (RemindTO) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_remind", remind);
                Intent intent = new Intent("com.nordenia.club.REMIND");
                intent.putExtras(bundle);

                startActivityForResult(intent, CODE_REQUEST_EDIT_REMIND);
            }
        });
        
        currentRemindList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, serves both as the database id to delete and as the
                // request code of the alarm PendingIntent to cancel.
                final int finalId = (int) id;
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.message_del_confirm);
                builder.setPositiveButton(getString(R.string.str_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 先删除
                                remindBiz.deletFromRemind(finalId);
                                // 再取消提醒
                                AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                // AlarmManager.cancel removes alarms whose PendingIntent has the
                                // same request code and an equal intent to AlarmReceiver; intent
                                // extras are not compared.
                                Intent pendIntent = new Intent(
                                        RemindCurrentActivity.this, AlarmReceiver.class);
                                PendingIntent pi = PendingIntent.getBroadcast(
                                        RemindCurrentActivity.this, finalId, pendIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                mAlarmManager.cancel(pi);

                                // Reloads so the deleted remind leaves the list.
                                initRemindData();
                            }
                        });
                builder.setNegativeButton(getString(R.string.str_cancel), 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }); 
                builder.create().show(); 
                
                return true;
            }
        });
        
        currentTargetList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final int finalId = (int) id;
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.message_del_confirm);
                builder.setPositiveButton(getString(R.string.str_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Targets are only deleted here; no alarm is cancelled for them.
                                remindBiz.deletFromTarget(finalId);
                                
                                refreshTargetData();
                            }
                        });
                builder.setNegativeButton(getString(R.string.str_cancel), 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }); 
                builder.create().show(); 
                
                return true;
            }
        });
        
        
        currentTargetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped Target is passed as key_target so the editor opens on it;
                // CODE_REQUEST_EDIT_TARGET makes a RESULT_OK reload the targets.
                Target target = (Target) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_target", target);
                Intent intent = new Intent("com.nordenia.club.TARGET");
                intent.putExtras(bundle);

                startActivityForResult(intent, CODE_REQUEST_EDIT_TARGET);
            }
        });

    }

    /**
     * Rebuilds the remind list. Each Remind from RemindBiz is wrapped in a RemindTO stamped with
     * today's date as "yyyy-MM-dd", prepared by initRemindlTO, and then sorted into today,
     * tomorrow and day-after groups.
     */
    private void initRemindData() {
        GregorianCalendar calendar = new GregorianCalendar();
        // 获取当前系统日期
        String currentDate = CommonUtils.formatDate(calendar.getTime(),
                "yyyy-MM-dd");

        // 获取提醒数据
        ArrayList<Remind> remindList = remindBiz.getCurrentRemind();
        ArrayList<RemindTO> remindTOList = new ArrayList<RemindTO>();
        
        int count = remindList.size();
        ArrayList<RemindTO> todayList = new ArrayList<RemindTO>();
        ArrayList<RemindTO> tomarrowList = new ArrayList<RemindTO>();
        ArrayList<RemindTO> aftertomarrowList = new ArrayList<RemindTO>();
        for (int index = 0; index < count; index++) {
            RemindTO remind = new RemindTO(remindList.get(index));
            // Set before the RemindBiz calls below, which all receive this RemindTO.
            remind.date = currentDate;
            remindBiz.initRemindlTO(remind);
            if (remindBiz.isTodayRemind(remind)) {
                todayList.add(remind);
            } else if (remindBiz.isTomarrowRemind(remind)) {
                remind.content = "[" + getString(R.string.str_tomarrow) + "]　"+ remind.content;
                tomarrowList.add(remind);
            } else if (remindBiz.isAfterTomarrowRemind(remind)) {
                remind.content = "[" + getString(R.string.str_after_tomarrow) + "]　"+ remind.content;
                aftertomarrowList.add(remind);
            }
        }
        
        // The source list is no longer needed once every entry is wrapped.
        remindList.clear();
        // Today comes first, then tomorrow, then the day after, each group in the order RemindBiz
        // returned it.
        remindTOList.addAll(todayList);
        remindTOList.addAll(tomarrowList);
        remindTOList.addAll(aftertomarrowList);
        // When nothing is found, the adapter keeps its previous data; the list is only hidden
        // behind the empty text.
        if (remindTOList.size() == 0) {
            currentRemindEmptyText.setVisibility(View.VISIBLE);
            currentRemindList.setVisibility(View.GONE);
        } else {
            remindAdapter.setData(remindTOList);
            remindAdapter.notifyDataSetChanged();
            currentRemindEmptyText.setVisibility(View.GONE);
            currentRemindList.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Loads all targets or only pending ones depending on isAllTarget and shows them the same way
     * as the reminds, hiding the list when it is empty.
     */
    private void refreshTargetData() {
        if (isAllTarget) {
            targets = remindBiz.getAllTargetByPending();
        } else {
            targets = remindBiz.getPendingTarget();
        }
        if (targets.size() == 0) {
            currentTargetEmptyText.setVisibility(View.VISIBLE);
            currentTargetList.setVisibility(View.GONE);
        } else  {
            targetAdapter.setData(targets);
            targetAdapter.notifyDataSetChanged();
            currentTargetEmptyText.setVisibility(View.GONE);
            currentTargetList.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload. Codes CODE_REQUEST_LIST_REMIND, CODE_REQUEST_ADD_REMIND
        // and CODE_REQUEST_EDIT_REMIND refresh reminds and CODE_REQUEST_ADD_TARGET,
        // CODE_REQUEST_EDIT_TARGET and CODE_REQUEST_LIST_TARGET refresh targets; any other result
        // leaves the lists as they are.
        switch (requestCode) {
        case CODE_REQUEST_LIST_REMIND:
        case CODE_REQUEST_ADD_REMIND:  
        case CODE_REQUEST_EDIT_REMIND:
            switch (resultCode) {
                case RESULT_OK:
                    initRemindData();
                    break;
                
                default:
                    break;
                
            }
            break;
        case CODE_REQUEST_ADD_TARGET:
        case CODE_REQUEST_EDIT_TARGET:
        case CODE_REQUEST_LIST_TARGET:
            switch (resultCode) {
                case RESULT_OK:
                    refreshTargetData();
                    break;
                
                default:
                    break;
                
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_LIST_TARGET, 1, R.string.str_current_target);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_LIST_TARGET) {
            // CODE_REQUEST_LIST_TARGET makes onActivityResult reload the targets when the list
            // screen returns RESULT_OK.
            startActivityForResult(new Intent(TARGET_LIST_ACTIVITY), CODE_REQUEST_LIST_TARGET);
        }
        // Returns the superclass result even when the entry was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // 顯示提醒列表
        initRemindData();
        
        // 顯示目標列表
        refreshTargetData();
        
        // Analytics session tracking, paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        MobclickAgent.onPause(this);
    }
    
}

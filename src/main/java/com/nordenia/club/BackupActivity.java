/*
 * Lets the user save every record from BackupService into one file under the external storage
 * directory and load that file back. Each button click checks that external storage is mounted,
 * posts a progress message to the handler and runs backup() or recover() on a new thread. Those
 * worker methods report their outcome only by sending numbered messages, so all view changes
 * happen in handleMessage on the main thread. Backup turns the record array into a JSON string,
 * passes it through Des.encode, writes it to a temporary file and then swaps that file in for the
 * previous backup; recover reads the file, decodes it, parses the JSON and hands the array to
 * BackupService. The time of the last backup is kept in shared preferences under
 * "prefer_backup_time" so it can be shown when the screen opens again.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.BackupService;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.Des;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.GregorianCalendar;

import org.json.JSONArray;

public class BackupActivity extends Activity implements BaseInfo {
    //应用的上下文
    private Context ctx;
    //上次备份时间
    private String backupCalendar;
    //备份存储路径
    private String backupPath;
    //备份存储位置
    private String backupPlace;
    //Backup服务对象
    private BackupService backupService;
    //进度弹出窗口
    private PopupWindow popWin;
    //显示信息的相关视图引用
    private View rootView;
    private TextView timeText;
    private TextView placeText;
    private Button backupBtn;
    private Button recoverBtn;

    /**
     * Private preferences file that holds the last backup time; read in onCreate and written by
     * backup() once the temporary file has been written.
     */
    private SharedPreferences prefer;
    //是否加入了闪动效果
    private boolean isSplashed = false;
    /**
     * 消息处理
     */
    private Handler handler = new Handler() {
        // Codes 1 and 4 show the progress popup; codes 2, 3, 5, 6 and 7 dismiss it and show a
        // toast. Each dismissing case sets popWin back to null, so the next message builds a new
        // popup.
        public void handleMessage(Message msg) {
            //创建提示
            Toast t = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
            // The toast sits 72 pixels above the bottom edge, the same offset the popup uses
            // below, so the result appears where the progress was shown.
            t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 72);
            View v = LayoutInflater.from(ctx).inflate(R.layout.toast_progress, null);
            TextView text = (TextView) v.findViewById(R.id.text_progress_toast);
            if (popWin == null) {
                // The popup wraps its content and uses the platform toast animation, so it looks
                // like a toast that stays until a result message dismisses it.
                popWin = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popWin.setAnimationStyle(android.R.style.Animation_Toast);
                popWin.setOutsideTouchable(true);
            }

            switch (msg.what) {
                case 1:
                    //添加备份进度
                    text.setText(R.string.message_backuping);
                    popWin.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 72);
                    break;
                case 2://添加备份成功消息
                    // backupCalendar was set on the worker thread by backup() before it sent
                    // message 2, so these labels show the new time and place.
                    timeText.setText(getString(R.string.label_last_backup_time) + " " + backupCalendar);
                    placeText.setGravity(Gravity.LEFT);
                    placeText.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
                    placeText.setText(getString(R.string.label_backup_place) + " " + backupPlace);
                    popWin.dismiss();
                    popWin = null;
                    t.setText(getString(R.string.message_backup_successful) + backupPlace);
                    t.show();
                    break;
                case 3://添加备份失败消息
                    popWin.dismiss();
                    popWin = null;
                    t.setText(R.string.message_backup_retry);
                    t.show();
                    break;
                case 4://添加恢复进度
                    text.setText(R.string.message_recovering);
                    popWin.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 72);
                    break;
                case 5://添加恢复成功消息
                    popWin.dismiss();
                    popWin = null;
                    t.setText(R.string.message_recover_successful);
                    t.show();
                    break;
                case 6://添加恢复失败消息
                    popWin.dismiss();
                    popWin = null;
                    t.setText(R.string.message_recover_retry);
                    t.show();
                    break;
                case 7://添加没有备份文件消息
                    popWin.dismiss();
                    popWin = null;
                    t.setText(R.string.message_not_backup);
                    t.show();
                    break;
            }
        }
    };

    /**
     * 启动备份活动的方法
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.backup);

        ctx = this;
        // The decor view is the anchor that showAtLocation needs to place the popup over this
        // window.
        rootView = this.getWindow().getDecorView();
        backupService = new BackupService(ctx);
        prefer = this.getSharedPreferences("366club_shared_preferences", Context.MODE_PRIVATE);

        // An empty string means no time has been recorded; the check before the time label is set
        // relies on this default.
        backupCalendar = prefer.getString("prefer_backup_time", "");

        timeText = (TextView) findViewById(R.id.text_backup_time);
        placeText = (TextView) findViewById(R.id.text_backup_place);
        Button backupBtn = (Button) findViewById(R.id.btn_backup);
        Button recoverBtn = (Button) findViewById(R.id.btn_recover);
        //备份到SDCard上
        backupPath = Environment.getExternalStorageDirectory().getPath() + "/grasp";
        backupPlace = backupPath + "/ClubDB.bak";
        File backFile = new File(backupPlace);
        // When a backup file exists, the time and place are shown in small left-aligned text and
        // restore is allowed; otherwise the place label shows a centered medium-sized notice and
        // the restore button is disabled.
        if (backFile.exists()) {
            if (!"".equals(backupCalendar)) {
                timeText.setText(getString(R.string.label_last_backup_time) + " " + backupCalendar);
            }

            placeText.setGravity(Gravity.LEFT);
            placeText.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
            placeText.setText(getString(R.string.label_backup_place) + " " + backupPlace);

            recoverBtn.setEnabled(true);
        } else {
            placeText.setGravity(Gravity.CENTER);
            placeText.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            placeText.setText(getString(R.string.message_not_backup));

            recoverBtn.setEnabled(false);
        }

        backupBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Message 1 is queued before the thread starts, so the handler always shows the
                // popup before it handles the result message that dismisses it.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    handler.obtainMessage(1).sendToTarget();
                    new Thread() {
                        public void run() {
                            backup();
                        }
                    }.start();
                } else {
                    Toast.makeText(ctx, getString(R.string.message_not_sd), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recoverBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Same order as for backup: message 4 opens the popup before recover() can send 5,
                // 6 or 7.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    handler.obtainMessage(4).sendToTarget();
                    new Thread() {
                        public void run() {
                            recover();
                        }
                    }.start();
                } else {
                    Toast.makeText(ctx, getString(R.string.message_not_sd), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 备份到SD上
     */
    private void backup() {
        // Runs on the worker thread; the whole record set is loaded first and then converted to
        // one string in memory.
        JSONArray recordArr = backupService.getAllRecord();

        FileWriter fw = null;
        BufferedReader r = null;
        BufferedWriter w = null;
        //创建备份目录
        File backFolder = new File(backupPath);
        File backFile = new File(backupPlace);
        // Output goes to a temporary file so that a failed write never touches the existing
        // backup; the catch block returns before the replacement step below.
        File backTemp = new File(backupPath + "/ClubDB.tmp");
        try {
            if (!backFolder.exists() && !backFolder.mkdirs()) {
            }

            Des des = new Des();
            // The encoded text is read back through a StringReader only so it can be written to
            // the file in chunks.
            String record = des.encode(recordArr.toString());
            r = new BufferedReader(new StringReader(record));
            fw = new FileWriter(backTemp);

            w = new BufferedWriter(fw);

            // Copies 1024 chars at a time; a 2500-char string, for example, is written as chunks
            // of 1024, 1024 and 452.
            char[] cbuf = new char[1024];
            int clen = 0;
            while ((clen = r.read(cbuf)) != -1) {
                w.write(cbuf, 0, clen);
            }
            // The buffered text is pushed into the FileWriter here; the finally block closes fw,
            // not w.
            w.flush();

            GregorianCalendar cal = new GregorianCalendar();
            // The formatted time goes both to the field used by message 2 and to the preferences,
            // so it survives a restart.
            backupCalendar = CommonUtils.formatDate(cal, "yyyy年MM月dd日 HH:mm:ss");
            
            SharedPreferences.Editor editor = prefer.edit();
            editor.putString("prefer_backup_time", backupCalendar);
            editor.commit();
        } catch (Exception e) {
            handler.obtainMessage(3).sendToTarget();
            String info = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", info);
            MobclickAgent.reportError(ctx, info);
            // 临时文件不完整，保留旧的备份文件
            return;
        } finally {
            if (r != null) {
                try {
                    r.close();
                    r = null;
                } catch (IOException e) {
                    String info = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", info);
                    MobclickAgent.reportError(ctx, info);
                }
            }
            if (r != null) {
                try {
                    r.close();
                    r = null;
                } catch (IOException e) {
                    String info = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", info);
                    MobclickAgent.reportError(ctx, info);
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                    fw = null;
                } catch (IOException e) {
                    String info = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", info);
                    MobclickAgent.reportError(ctx, info);
                }
            }
        }

        //用临时文件替换旧的备份文件
        boolean isSave = false;
        // The old file is deleted before the rename. If the delete fails, isSave stays false and
        // message 3 is sent, leaving both the old backup and the temporary file on disk.
        if (backFile.exists()) {
            if (backFile.delete()) {
                isSave = backTemp.renameTo(backFile);
            }
        } else {
            isSave = backTemp.renameTo(backFile);
        }

        if (isSave) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            handler.obtainMessage(3).sendToTarget();
        }
    }

    /**
     * 还原数据库
     */
    private void recover() {
        // Checked again on the worker thread because the file can disappear after onCreate enabled
        // the button; message 7 dismisses the popup with a no-backup notice.
        File file = new File(backupPlace);
        if (!file.exists()) {
            handler.obtainMessage(7).sendToTarget();
            return;
        }

        FileReader fr = null;
        BufferedReader r = null;
        StringWriter sw = null;
        BufferedWriter w = null;
        // Starts true, is replaced by the result of recoverAllRecord, and is set false by any
        // exception or failed close.
        boolean isSuccess = true;
        try {
            Des des = new Des();
            fr = new FileReader(file);

            sw = new StringWriter();
            r = new BufferedReader(fr);
            w = new BufferedWriter(sw);

            // Same 1024-char chunk loop as in backup(), here gathering the whole file into the
            // StringWriter.
            char[] cbuf = new char[1024];
            int clen = 0;
            while ((clen = r.read(cbuf)) != -1) {
                w.write(cbuf, 0, clen);
            }
            w.flush();

            String record = sw.toString();
            // Decoding must come before parsing; content that Des.encode did not produce ends up
            // as an exception from decode or from the JSONArray constructor, and the catch block
            // handles it.
            record = des.decode(record);

            JSONArray recordArr = new JSONArray(record);
            // BackupService decides whether the restore succeeded; a false result leads to message
            // 6 below.
            isSuccess = backupService.recoverAllRecord(recordArr);
        } catch (Exception ex) {
            isSuccess = false;
            handler.obtainMessage(6).sendToTarget();
            String info = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", info);
            MobclickAgent.reportError(ctx, info);
        } finally {
            if (r != null) {
                try {
                    r.close();
                    r = null;
                } catch (IOException e) {
                    isSuccess = false;
                    String info = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", info);
                    MobclickAgent.reportError(ctx, info);
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                    fr = null;
                } catch (IOException e) {
                    isSuccess = false;
                    String info = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", info);
                    MobclickAgent.reportError(ctx, info);
                }
            }
            if (r != null) {
                try {
                    r.close();
                    r = null;
                } catch (IOException e) {
                    isSuccess = false;
                    String info = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", info);
                    MobclickAgent.reportError(ctx, info);
                }
            }
        }
        // The final result message is sent only after the streams have been closed.
        if (isSuccess) {
            handler.obtainMessage(5).sendToTarget();
        } else {
            handler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * 当用户按下Back键时进行的操作
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while the progress popup is showing, so the screen cannot be left
        // between the start message and the result message.
        if (popWin == null || !popWin.isShowing()) {
            super.onBackPressed();
        }
    }

    /**
     * 本界面恢复时调用的方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs each onResume call paired with an onPause call on the same
        // activity to measure its session.
        MobclickAgent.onResume(this);
    }

    /**
     * 本界面暂停时调用的方法
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume above.
        MobclickAgent.onPause(this);
    }
}

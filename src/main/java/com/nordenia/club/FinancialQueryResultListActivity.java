/*
 * Shows the bills that match one query, with their total, and lets the user delete a bill by long
 * press or open it for editing by tap. onCreate reads the conditions from the launching intent in
 * initData and sets the title. refreshData then runs the list and sum queries through BillService
 * with those same conditions. An edit that returns RESULT_OK runs refreshData again. A delete
 * removes the row from the local list without querying again.
 */
package com.nordenia.club;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.club.adapter.FinancialAdapter;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.service.BillService;
import com.nordenia.club.to.BillTO;
import com.nordenia.club.vo.Bill;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FinancialQueryResultListActivity extends ListActivity implements
        BaseInfo {

    /**
     * True when opened from a search, which replaces the date and type title with a fixed one.
     */
    private boolean isQuery;

    private Context ctx;

    private Bill bill;

    private TextView titleText;

    private TextView sumText;

    private BillService billService;

    private ArrayList<BillTO> listData;

    private FinancialAdapter<BillTO> adapter;

    /**
     * Position of the long-pressed row, read later by the delete confirmation.
     */
    private int chooseIndex;

    private String startDate;

    private String endDate;

    /**
     * From key_by_date; when false the title shows only the bill type.
     */
    private boolean isCustomDate;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        refreshData();
    }

    private void initView() {
        ctx = this;
        billService = new BillService(ctx);
        setContentView(R.layout.financial_query_result);
        titleText = (TextView) findViewById(R.id.text_title);
        sumText = (TextView) findViewById(R.id.text_sum);

        listData = new ArrayList<BillTO>();
        adapter = new FinancialAdapter<BillTO>(ctx, R.layout.financial_items,
                listData);
        setListAdapter(adapter);

        getListView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View v, int index, long id) {

                        // The adapter's row id for the pressed item, narrowed to int and used as
                        // the bill id to delete.
                        final int finalId = (int) id;

                        chooseIndex = index;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.setTitle(R.string.message_del_confirm);
                        dialog.setPositiveButton(getString(R.string.str_confirm),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Deletes in storage, then drops the same row from the
                                        // shown list instead of running the query again.
                                        billService.deleteFromBill(finalId);
                                        listData.remove(chooseIndex);
                                        adapter.setData(listData);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        dialog.setNegativeButton(getString(R.string.str_cancel),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        return;
                                    }
                                });
                        dialog.create().show();
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });
    }

    private void initData() {

        // Conditions are read from the intent only while bill is unset; the intent must carry
        // extras, and the title code below reads bill whenever key_is_query is false.
        if (bill == null) {
            Bundle bundle = getIntent().getExtras();
            bill = (Bill) bundle.getSerializable("key_bill");
            startDate = bundle.getString("key_start_date");
            endDate = bundle.getString("key_end_date");
            isCustomDate = bundle.getBoolean("key_by_date", false);
            isQuery = bundle.getBoolean("key_is_query", false);
        }

        if (isQuery) {
            titleText.setText(R.string.str_query_result);
        } else {
            String title;

            // opType 0 is revenue
            if (bill.opType != 0) {
                title = bill.date + " " + bill.type;
            } else {
                title = bill.date + " " + getString(R.string.str_revenues);
            }

            // Runs after the opType branch, so with isCustomDate false the date and revenue title
            // built above is discarded and the title is only bill.type.
            if (!isCustomDate) {
                title = bill.type;
            }
            titleText.setText(title);
        }
    }

    private void refreshData() {
        // The list and the sum are both asked with the same four conditions.
        listData = billService.findBillsByConditions(bill, startDate, endDate,
                isCustomDate);
        double sum = billService.getSumByConditions(bill, startDate, endDate,
                isCustomDate);
        adapter.setData(listData);
        adapter.notifyDataSetChanged();

        // Pattern "0.00" always prints two decimals with no grouping: 1234.5 shows as "1234.50"
        // and 7 as "7.00".
        DecimalFormat nf = new DecimalFormat("0.00");

        sumText.setText(nf.format(sum));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the row through the list's adapter at the tapped position.
        BillTO billTO = (BillTO) l.getAdapter().getItem(position);
        // balance bills (opType 3) cannot be edited
        if (billTO.opType == 3) {
            Toast.makeText(ctx, R.string.message_update_balance_bill_refused,
                    Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            // The editor receives the underlying Bill under key_bill, the same key this screen is
            // started with.
            bundle.putSerializable("key_bill", billTO.getBill());
            Intent intent = new Intent("com.nordenia.club.FINANCIAL");
            intent.putExtras(bundle);
            // Request code CODE_REQUEST_UPDATE_FINANCIAL is matched in onActivityResult.
            startActivityForResult(intent, CODE_REQUEST_UPDATE_FINANCIAL);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case CODE_REQUEST_UPDATE_FINANCIAL:
            // Only a confirmed edit reloads; a cancelled one leaves the list as it is.
            if (resultCode == RESULT_OK) {
                refreshData();
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

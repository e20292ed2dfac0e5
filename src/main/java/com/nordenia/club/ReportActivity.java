/*
 * Report screen that hosts three child activities, payout, income and revenues, as tabs of a
 * TabActivity, each started by an implicit intent action. A radio group stands in for the tab
 * strip. Picking a button switches the tab by tag and restyles all three buttons, so the chosen
 * one shows black text on a transparent background and the other two show white text on dark gray.
 * Checking payout at the end of initView runs the same listener, so the screen opens on the payout
 * tab with matching styles.
 */
package com.nordenia.club;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.nordenia.club.base.BaseInfo;

public class ReportActivity extends TabActivity implements BaseInfo {

    private RadioGroup reportTypeGroup;
    private RadioButton payoutRadio;
    private RadioButton incomeRadio;
    private RadioButton revenuesRadio;
    private TabHost tabHost;
    /**
     * Tab tags; the listener selects tabs by these strings, so each must match the tag used in
     * addTab.
     */
    private static final String TAB_PAYOUT = "tab_payout_report";
    private static final String TAB_INCOME = "tab_income_report";
    private static final String TAB_REVENUES = "tab_revenues_report";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Called before setContentView, so the layout is inflated under this theme.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.report_navigation);
        reportTypeGroup = (RadioGroup) findViewById(R.id.group_report_types);
        revenuesRadio = (RadioButton) findViewById(R.id.radio_report_revenus);
        payoutRadio = (RadioButton) findViewById(R.id.radio_report_payout);
        incomeRadio = (RadioButton) findViewById(R.id.radio_report_income);
        tabHost = getTabHost();
        // Each tab's content is an activity started from an implicit intent action, and each
        // indicator carries only the tag text.
        tabHost.addTab(tabHost.newTabSpec(TAB_PAYOUT).setIndicator(TAB_PAYOUT).
                setContent(new Intent("com.nordenia.club.REPORT.PAYOUT")));
        tabHost.addTab(tabHost.newTabSpec(TAB_INCOME).setIndicator(TAB_INCOME).
                setContent(new Intent("com.nordenia.club.REPORT.INCOME")));
        tabHost.addTab(tabHost.newTabSpec(TAB_REVENUES).setIndicator(TAB_REVENUES).
                setContent(new Intent("com.nordenia.club.REPORT.REVENUS")));
        
        reportTypeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Every case sets the colors of all three buttons, so the styling never
                        // depends on the previous selection.
                        switch (checkedId) {
                        case R.id.radio_report_payout:
                            payoutRadio.setTextColor(Color.BLACK);
                            payoutRadio.setBackgroundColor(Color.TRANSPARENT);
                            incomeRadio.setTextColor(Color.WHITE);
                            incomeRadio
                                    .setBackgroundColor(Color.DKGRAY);
                            revenuesRadio.setTextColor(Color.WHITE);
                            revenuesRadio
                                    .setBackgroundColor(Color.DKGRAY);
                            tabHost.setCurrentTabByTag(TAB_PAYOUT);
                            break;
                        case R.id.radio_report_income:
                            payoutRadio.setTextColor(Color.WHITE);
                            payoutRadio.setBackgroundColor(Color.DKGRAY);
                            incomeRadio.setTextColor(Color.BLACK);
                            incomeRadio.setBackgroundColor(Color.TRANSPARENT);
                            revenuesRadio.setTextColor(Color.WHITE);
                            revenuesRadio
                                    .setBackgroundColor(Color.DKGRAY);
                            tabHost.setCurrentTabByTag(TAB_INCOME);
                            break;
                        case R.id.radio_report_revenus:
                            payoutRadio.setTextColor(Color.WHITE);
                            payoutRadio.setBackgroundColor(Color.DKGRAY);
                            incomeRadio.setTextColor(Color.WHITE);
                            incomeRadio
                                    .setBackgroundColor(Color.DKGRAY);
                            revenuesRadio.setTextColor(Color.BLACK);
                            revenuesRadio.setBackgroundColor(Color.TRANSPARENT);
                            tabHost.setCurrentTabByTag(TAB_REVENUES);
                            break;
                        }
                    }
                });
        
        // The listener is already attached, so this applies the payout tab and its styling at
        // start-up.
        reportTypeGroup.check(R.id.radio_report_payout);
        
    }

    
    

    /**
     * Only defers to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    
}

// Stand-in for the app-exchange SDK's ExchangeViewManager, an SDK that can't be had here. It
// has only the members the app calls and shows nothing.
package com.umeng.xp.view;

import android.content.Context;
import android.view.ViewGroup;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {

    public ExchangeViewManager(Context context, ExchangeDataService service) {
    }

    public void addView(ViewGroup parent, int type, String... keywords) {
    }
}

// Stand-in for the app-exchange SDK's ExchangeDataService, an SDK that can't be had here. It
// holds no data.
package com.umeng.xp.controller;

public class ExchangeDataService {

    public ExchangeDataService() {
    }
}

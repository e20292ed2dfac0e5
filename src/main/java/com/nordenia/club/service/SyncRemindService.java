package com.nordenia.club.service;

import com.nordenia.club.base.BaseInfo;

/**
 * 数据同步Service 提醒 代码
 */
public class SyncRemindService extends NetService implements BaseInfo {
}

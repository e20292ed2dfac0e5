/*
 * Connects callers to the local reminder and target tables and to the remote reminder sync
 * endpoint. Each data-access method opens the inherited db handle, delegates to one of the three
 * service objects and closes the handle again. Three nearly identical predicates decide whether a
 * reminder falls on today, tomorrow or the day after: each shifts a calendar, then tests the
 * reminder's frequency rule against it. sync runs one round trip, with db held open for all three
 * steps: createData serializes pending local adds, edits and deletes to XML, syncData posts that
 * XML and returns the server's payload node, and refreshData parses the payload and applies it to
 * the database.
 */
package com.nordenia.club.biz;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.service.NewInfoService;
import com.nordenia.club.service.NewRemindService;
import com.nordenia.club.service.NewTargetService;
import com.nordenia.club.to.DateInfo;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.util.CalendarUtils;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Info;
import com.nordenia.club.vo.Remind;
import com.nordenia.club.vo.Target;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * sync sets isFirstSync and refreshData reads it later in the same call to pick the merge method.
 * Among the frequency constants, FREQUENCY_CUSTOM has the same value 2 as FREQUENCY_PER_DAY, so no
 * switch names it and a custom reminder takes the per-day interval branch in the date predicates.
 */
public class RemindBiz extends BaseBiz{

	/*是否首次同步*/
	private boolean isFirstSync;

	/*一次性*/
	private final int FREQUENCY_NO_REPEAT = 1;
	/*每天*/
	private final int FREQUENCY_PER_DAY = 2;
	/*每周*/
	private final int FREQUENCY_PER_WEEK = 4;
	/*每月*/
	private final int FREQUENCY_PER_MONTH = 5;
	/*每年*/
	private final int FREQUENCY_PER_YEAR = 6;
	/*自定义*/
	private final int FREQUENCY_CUSTOM = 2;

	
	/**
	 * Each call in this class passes these services the db handle that was opened just before, so
	 * they share one connection per operation.
	 */
	private NewRemindService remindService;
	private NewTargetService targetService;
	private NewInfoService infoService;
	
	/**
	 * 
	 * 功能描述:构造函数
	 */
	public RemindBiz(Context ctx) {
		// The context goes to the base class; the three services are created eagerly, one set per
		// RemindBiz instance.
		super(ctx);
		this.remindService = new NewRemindService();
		this.targetService = new NewTargetService();
		this.infoService = new NewInfoService();
	}
	/**
	 * 初始化提醒事项TO
	 * @param remindTO 提醒事项TO
	 */
	public void initRemindlTO(RemindTO remindTO){

		// Unlike the other delegating methods, this one is called without open() or close() around
		// it.
		remindService.initRemindlTO(remindTO);
	}
	/**
	 * 通过ID查找提醒事项详情
	 * @return
	 */
	public RemindTO findRemindById(int id){
		// Every database method uses the same open, query, close sequence, so db is closed again
		// before the result is returned. A null record from the service becomes a null TO rather
		// than an empty one.
		open();
		Remind remind = remindService.findRemindById(db, id);
		close();
		return remind != null ? new RemindTO(remind) : null;
	}
	/**
	 * 插入提醒事项
	 * @param remind 提醒事项
	 * @return 插入的ID，含有大于0ID为插入成功，其他为插入失败
	 */
	public long insertIntoRemind(Remind remind ){
		open();
		// The service's value is returned unchanged; as the contract above states, a value above
		// zero is the ID of the new row.
		long id = remindService.insertIntoRemind(db, remind);
		close();
		return id;
	}
	/**
	 * 更新提醒事项
	 * @param remind 提醒事项
	 * @return 修改成功返回true  修改失败返回false
	 */
	public boolean updateRemind(Remind remind){
		open();
		boolean flag = remindService.updateRemind(db , remind);
		close();
		return flag;
	}
	/**
	 * 根据指定ID删除本地提醒事项
	 * @param id 提醒事项ID
	 * @return 删除成功返回true   删除失败返回false
	 */
	public boolean deletFromRemind(int id){
		open();
		boolean flag = remindService.deletFromRemind(db , id);
		close();
		return flag;
	}
	
	public ArrayList<Remind> getCurrentRemind(){
		open();
		// Two overloads exist: this one returns raw Remind rows, while the Calendar overload
		// returns RemindTO objects that the service builds from the given calendar.
		ArrayList<Remind> remindlList = remindService.getCurrentRemind(db);
		close();
		return remindlList;
	}
	public ArrayList<Remind> getAlarmRemind(String time){
		open();
		// The time string goes straight to the service's alarm-time query, which sets its expected
		// format.
		ArrayList<Remind> remindlList = remindService.getRemindByAlarmTime(db, time);
		close();
		return remindlList;
	}
	
	
	public ArrayList<RemindTO> getCurrentRemind(Calendar calendar){
		open();
		ArrayList<RemindTO> remindList = remindService.getCurrentRemind(db, calendar);
		close();
		return remindList;
	}
	
	
	public boolean deletFromTarget(int id){
		open();
		// Deletes through targetService, so it removes a target row, not a reminder.
		boolean flag = targetService.deletFromTarget(db, id);
		close();
		return flag;
	}
	
	/**
	 * 提醒事项动作内容属于今日
	 * 		一次性    ：日期
	 * 		每日         ：日期间隔
	 * 		每周         ：星期
	 * 		每月         ：月中日期
	 * 		每年         ：年中日期
	 * 		自定义    ：日期间隔
	 * @param remind 提醒事项
	 * @return 属于今日返回ture，不属于今日返回false
	 */
	public boolean isTodayRemind(Remind remind){
		// The result is false unless a branch below sets it. If a start or end date fails to
		// parse, the error is logged and false is returned. A per-day reminder with interval 0
		// throws ArithmeticException from the modulo, and the ParseException handler does not
		// catch it.
		boolean isTodayRemind = false;
		// Only the date part is parsed, so the start and end calendars sit at midnight, while
		// todayCalendar keeps the current time of day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		//系统当前日期
		GregorianCalendar todayCalendar = new GregorianCalendar();
		//提醒事项-开始日期        
		GregorianCalendar reminStartCalendar = new GregorianCalendar();
		//提醒事项-结束日期             【加一天，防止当天有效性检查】
		GregorianCalendar reminEndCalendar = new GregorianCalendar();
		
		int frequency = remind.frequency;
		try {
			// startTime is parsed first for every branch. An unparsable value jumps straight to
			// the catch and leaves the result false.
			reminStartCalendar.setTime(simpleDateFormat.parse(remind.startTime));
			//结束日期
			if(remind.endType != 2){
				// Any endType other than 2 applies the frequency rule and never reads endTime.
				// endType 2 ignores frequency and only checks the start-to-end range in the else
				// branch. A frequency that matches none of the cases returns false.
				switch (frequency) {
				// A one-time reminder matches only when year, month and day all equal the start
				// date; time of day is ignored.
				case FREQUENCY_NO_REPEAT:
					//一次性
					if(todayCalendar.get(Calendar.YEAR) == reminStartCalendar.get(Calendar.YEAR)
							&& todayCalendar.get(Calendar.MONTH) == reminStartCalendar.get(Calendar.MONTH)
							&& todayCalendar.get(Calendar.DATE) == reminStartCalendar.get(Calendar.DATE) ){
						isTodayRemind = true;
					}
					break;
				// Fires when the day count from getdiffer is a multiple of interval. For example,
				// interval 3 matches counts 0, 3, 6 and so on, and interval 1 matches every day.
				case FREQUENCY_PER_DAY:
					//每天
					if( getdiffer(todayCalendar, reminStartCalendar) % remind.interval ==0 ){
						//间隔为0
						isTodayRemind = true;
					}
					break;
					
				// Weekdays are stored as a bit mask. Calendar's DAY_OF_WEEK runs from 1 (Sunday)
				// to 7 (Saturday) and maps to bit 1 << (day - 1). For example, Wednesday is 4 and
				// maps to 8, so a repeatValue of 10 (2 + 8) fires on Mondays and Wednesdays. Only
				// the weekday is tested here; the start date plays no part.
				case FREQUENCY_PER_WEEK:
					//每周
					int dayOfWeek = todayCalendar.get(GregorianCalendar.DAY_OF_WEEK);
					int dayValue = 0;
					switch(dayOfWeek){
					case 1:
						dayValue = 1;
						break;
					case 2:
						dayValue = 2;
						break;
					case 3:
						dayValue = 4;
						break;
					case 4:
						dayValue = 8;
						break;
					case 5:
						dayValue = 16;
						break;
					case 6:
						dayValue = 32;
						break;
					case 7:
						dayValue = 64;
						break;
					}
					if((remind.repeatValue & dayValue) != 0){
						//重复值包含当天
						isTodayRemind = true;
					}
					break;
					
				// Monthly reminders match on day of month alone, ignoring month and year of the
				// start date. On the last day of a short month they also catch start days that the
				// month lacks. A reminder started on the 31st fires on the 30th of a 30-day month
				// and on the 28th of a 28-day February.
				case FREQUENCY_PER_MONTH:
					//每月
					int todayDay = todayCalendar.get(GregorianCalendar.DAY_OF_MONTH);
					boolean _tLastDay = false;
					//本月最后一天
					int todayMonthMax = todayCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
					// getActualMaximum gives the length of the month being tested, such as 29 for
					// a leap-year February, so _tLastDay is true only on that final day.
					if(todayMonthMax == todayDay){
						_tLastDay = true;
					}
					
					if(_tLastDay){
						//本月最后一天
						switch(todayDay){
						// Each case accepts an exact match or any start day greater than the
						// month's length. The default can only be reached on the 31st, the longest
						// month, where an exact match is the only way to fire.
						case 28:
							//今天为28号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 29
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 30
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是28号,日期可以为29、30、31号
								isTodayRemind = true;
							}
							break;
						case 29:
							//今天为29号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 30
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是29号,日期可以为30、31号
								isTodayRemind = true;
							}
							break;
						case 30:
							//今天为30号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是30号,日期可以为31号
								isTodayRemind = true;
							}
							break;
						default:
							//其他天数
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
								isTodayRemind = true;
							}
						}
					}else{
						//非本月最后一天
						if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
							isTodayRemind = true;
						}
					}
					break;
					
				// When chineseCalendar is empty, yearly reminders compare the solar month and day
				// of the start date and ignore its year. Otherwise they compare against the lunar
				// month and day stored in chineseCalendar.
				case FREQUENCY_PER_YEAR:
					//每年
					if(CommonUtils.isEmptyStr(remind.chineseCalendar)){
						//公历
						if(todayCalendar.get(GregorianCalendar.MONTH) == reminStartCalendar.get(GregorianCalendar.MONTH)
								&& todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
							isTodayRemind = true;
						}
					}else{
						//农历
						//公历转农历
						String lundarCalendar = CalendarUtils.sCalendarSolarToLundar(
								todayCalendar.get(GregorianCalendar.YEAR),
								todayCalendar.get(GregorianCalendar.MONTH) + 1,//+1：Calender月份从0开始
								todayCalendar.get(GregorianCalendar.DAY_OF_MONTH));

						// The converter's result is split on '-': the lunar month is read from
						// index 1 and the day from index 2. chineseCalendar holds only month at
						// index 0 and day at index 1. A non-numeric part throws
						// NumberFormatException, which the handler below does not catch.
						String[] lundarCalendars = lundarCalendar.split("-");
						int lundarMonth = Integer.parseInt(lundarCalendars[1]);
						int lundarDate = Integer.parseInt(lundarCalendars[2]);
						
						String[] remindChineseCalendars = remind.chineseCalendar.split("-");
						int remindMonth = Integer.parseInt(remindChineseCalendars[0]);
						int remindDate = Integer.parseInt(remindChineseCalendars[1]);
						
						//对比农历月份与日期
						if(remindMonth == lundarMonth
								&& remindDate == lundarDate){
							isTodayRemind = true;
						}
					}
					break;
				}
				
			}else{
				//YYYY-MM-DD格式：年-月-日
				reminEndCalendar.setTime(simpleDateFormat.parse(remind.endTime));
				//结束日期+1（防止当天有效性检查）
				reminEndCalendar.add(Calendar.DAY_OF_MONTH, 1);
				//检查当前日期是否属于：开始日期 至 结束日期段
				if( todayCalendar.compareTo(reminStartCalendar) >= 0
						&& todayCalendar.compareTo(reminEndCalendar) <= 0 ){
					// The end bound is the midnight after endTime, so with an end date of the 10th
					// any moment on the 10th compares below the bound. The start bound is midnight
					// of startTime, so any time on the start day compares at or above it.
					isTodayRemind = true;
				}
			}
		} catch (ParseException e) {
			// This predicate logs through Log.e, while the tomorrow and day-after versions print
			// the stack trace instead.
			String exceptionMsg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", exceptionMsg);
		}		
		return isTodayRemind;
	}
	
	
	/**
	 * 提醒事项动作内容属于次日
	 * 		一次性    ：日期
	 * 		每日         ：日期间隔
	 * 		每周         ：星期
	 * 		每月         ：月中日期
	 * 		每年         ：年中日期
	 * 		自定义    ：日期间隔
	 * @param remind 提醒事项
	 * @return 属于次日返回ture，不属于次日返回false
	 */
	public boolean isTomarrowRemind(Remind remind){
		// Applies the same rules as isTodayRemind to the date one day ahead. Only the reference
		// calendar differs, so any change to one predicate's branches must be copied to the other
		// two to keep them consistent.
		boolean isTomarrowRemind = false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		//系统次日日期
		GregorianCalendar todayCalendar = new GregorianCalendar();
		// Adding one DATE rolls over month and year ends, so on the last day of December the
		// checks run against the first of January. The variable keeps the name todayCalendar so
		// the branch code reads the same as in the other predicates.
		todayCalendar.add(Calendar.DATE, 1);		
		//提醒事项-开始日期        
		GregorianCalendar reminStartCalendar = new GregorianCalendar();
		//提醒事项-结束日期             【加一天，防止当天有效性检查】
		GregorianCalendar reminEndCalendar = new GregorianCalendar();
		
		int frequency = remind.frequency;
		try {
			reminStartCalendar.setTime(simpleDateFormat.parse(remind.startTime));
			//结束日期
			if(remind.endType != 2){
				switch (frequency) {
				case FREQUENCY_NO_REPEAT:
					//一次性
					if(todayCalendar.get(Calendar.YEAR) == reminStartCalendar.get(Calendar.YEAR)
							&& todayCalendar.get(Calendar.MONTH) == reminStartCalendar.get(Calendar.MONTH)
							&& todayCalendar.get(Calendar.DATE) == reminStartCalendar.get(Calendar.DATE) ){
						isTomarrowRemind = true;
					}
					break;
				case FREQUENCY_PER_DAY:
					//每天
					if( getdiffer(todayCalendar, reminStartCalendar) % remind.interval ==0 ){
						//间隔为0
						isTomarrowRemind = true;
					}
					break;					
				case FREQUENCY_PER_WEEK:
					//每周
					int dayOfWeek = todayCalendar.get(GregorianCalendar.DAY_OF_WEEK);
					int dayValue = 0;
					switch(dayOfWeek){
					case 1:
						dayValue = 1;
						break;
					case 2:
						dayValue = 2;
						break;
					case 3:
						dayValue = 4;
						break;
					case 4:
						dayValue = 8;
						break;
					case 5:
						dayValue = 16;
						break;
					case 6:
						dayValue = 32;
						break;
					case 7:
						dayValue = 64;
						break;
					}
					if((remind.repeatValue & dayValue) != 0){
						//重复值包含当天
						isTomarrowRemind = true;
					}
					break;
					
				case FREQUENCY_PER_MONTH:
					//每月
					int todayDay = todayCalendar.get(GregorianCalendar.DAY_OF_MONTH);
					boolean _tLastDay = false;
					//本月最后一天
					int todayMonthMax = todayCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
					if(todayMonthMax == todayDay){
						_tLastDay = true;
					}
					
					if(_tLastDay){
						//本月最后一天
						switch(todayDay){
						case 28:
							//今天为28号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 29
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 30
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是28号,日期可以为29、30、31号
								isTomarrowRemind = true;
							}
							break;
						case 29:
							//今天为29号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 30
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是29号,日期可以为30、31号
								isTomarrowRemind = true;
							}
							break;
						case 30:
							//今天为30号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是30号,日期可以为31号
								isTomarrowRemind = true;
							}
							break;
						default:
							//其他天数
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
								isTomarrowRemind = true;
							}
						}
					}else{
						//非本月最后一天
						if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
							isTomarrowRemind = true;
						}
					}
					break;
					
				case FREQUENCY_PER_YEAR:
					//每年
					if(CommonUtils.isEmptyStr(remind.chineseCalendar)){
						//公历
						if(todayCalendar.get(GregorianCalendar.MONTH) == reminStartCalendar.get(GregorianCalendar.MONTH)
								&& todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
							isTomarrowRemind = true;
						}
					}else{
						//农历
						//公历转农历
						String lundarCalendar = CalendarUtils.sCalendarSolarToLundar(
								todayCalendar.get(GregorianCalendar.YEAR),
								todayCalendar.get(GregorianCalendar.MONTH) + 1,//+1：Calender月份从0开始
								todayCalendar.get(GregorianCalendar.DAY_OF_MONTH));

						String[] lundarCalendars = lundarCalendar.split("-");
						int lundarMonth = Integer.parseInt(lundarCalendars[1]);
						int lundarDate = Integer.parseInt(lundarCalendars[2]);
						
						String[] remindChineseCalendars = remind.chineseCalendar.split("-");
						int remindMonth = Integer.parseInt(remindChineseCalendars[0]);
						int remindDate = Integer.parseInt(remindChineseCalendars[1]);
						
						//对比农历月份与日期
						if(remindMonth == lundarMonth
								&& remindDate == lundarDate){
							isTomarrowRemind = true;
						}
					}
					break;
				}
				
			}else{
				//YYYY-MM-DD格式：年-月-日
				reminEndCalendar.setTime(simpleDateFormat.parse(remind.endTime));
				//结束日期+1（防止当天有效性检查）
				reminEndCalendar.add(Calendar.DAY_OF_MONTH, 1);
				//检查当前日期是否属于：开始日期 至 结束日期段
				if( todayCalendar.compareTo(reminStartCalendar) >= 0
						&& todayCalendar.compareTo(reminEndCalendar) <= 0 ){
					// The shifted date is tested against the same start and end-plus-one-day
					// bounds as in isTodayRemind.
					isTomarrowRemind = true;
				}
			}
		} catch (ParseException e) {
			// The formatted message is discarded; only the stack trace is printed, and the result
			// stays false.
			CommonUtils.formatExceptionInfo(e);
			e.printStackTrace();
		}
		
		return isTomarrowRemind;
	}

	/**
	 * 提醒事项动作内容属于后日
	 * 		一次性    ：日期
	 * 		每日         ：日期间隔
	 * 		每周         ：星期
	 * 		每月         ：月中日期
	 * 		每年         ：年中日期
	 * 		自定义    ：日期间隔
	 * @param remind 提醒事项
	 * @return 属于后日返回ture，不属于后日返回false
	 */
	public boolean isAfterTomarrowRemind(Remind remind){
		// Applies the same rules again, this time for the date two days ahead of now.
		boolean isAfterTomarrowRemind = false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		//系统后日日期
		GregorianCalendar todayCalendar = new GregorianCalendar();
		// A two-day shift crosses month ends; on the 30th of a 30-day month it lands on the 2nd of
		// the next month.
		todayCalendar.add(Calendar.DATE, 2);
		//提醒事项-开始日期        
		GregorianCalendar reminStartCalendar = new GregorianCalendar();
		//提醒事项-结束日期             【加一天，防止当天有效性检查】
		GregorianCalendar reminEndCalendar = new GregorianCalendar();
		
		int frequency = remind.frequency;
		try {
			reminStartCalendar.setTime(simpleDateFormat.parse(remind.startTime));
			//结束日期
			if(remind.endType != 2){
				switch (frequency) {
				case FREQUENCY_NO_REPEAT:
					//一次性
					if(todayCalendar.get(Calendar.YEAR) == reminStartCalendar.get(Calendar.YEAR)
							&& todayCalendar.get(Calendar.MONTH) == reminStartCalendar.get(Calendar.MONTH)
							&& todayCalendar.get(Calendar.DATE) == reminStartCalendar.get(Calendar.DATE) ){
						isAfterTomarrowRemind = true;
					}
					break;
				case FREQUENCY_PER_DAY:
					//每天
					if( getdiffer(todayCalendar, reminStartCalendar) % remind.interval ==0 ){
						//间隔为0
						isAfterTomarrowRemind = true;
					}
					break;
					
				case FREQUENCY_PER_WEEK:
					//每周
					int dayOfWeek = todayCalendar.get(GregorianCalendar.DAY_OF_WEEK);
					int dayValue = 0;
					switch(dayOfWeek){
					case 1:
						dayValue = 1;
						break;
					case 2:
						dayValue = 2;
						break;
					case 3:
						dayValue = 4;
						break;
					case 4:
						dayValue = 8;
						break;
					case 5:
						dayValue = 16;
						break;
					case 6:
						dayValue = 32;
						break;
					case 7:
						dayValue = 64;
						break;
					}
					if((remind.repeatValue & dayValue) != 0){
						//重复值包含当天
						isAfterTomarrowRemind = true;
					}
					break;
					
				case FREQUENCY_PER_MONTH:
					//每月
					int todayDay = todayCalendar.get(GregorianCalendar.DAY_OF_MONTH);
					boolean _tLastDay = false;
					//本月最后一天
					int todayMonthMax = todayCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
					if(todayMonthMax == todayDay){
						_tLastDay = true;
					}
					
					if(_tLastDay){
						//本月最后一天
						switch(todayDay){
						case 28:
							//今天为28号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 29
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 30
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是28号,日期可以为29、30、31号
								isAfterTomarrowRemind = true;
							}
							break;
						case 29:
							//今天为29号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 30
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是29号,日期可以为30、31号
								isAfterTomarrowRemind = true;
							}
							break;
						case 30:
							//今天为30号
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)
									|| reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == 31){
								//本月最后一天是30号,日期可以为31号
								isAfterTomarrowRemind = true;
							}
							break;
						default:
							//其他天数
							if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
								isAfterTomarrowRemind = true;
							}
						}
					}else{
						//非本月最后一天
						if(todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
							isAfterTomarrowRemind = true;
						}
					}
					break;
					
				case FREQUENCY_PER_YEAR:
					//每年
					if(CommonUtils.isEmptyStr(remind.chineseCalendar)){
						//公历
						if(todayCalendar.get(GregorianCalendar.MONTH) == reminStartCalendar.get(GregorianCalendar.MONTH)
								&& todayCalendar.get(GregorianCalendar.DAY_OF_MONTH) == reminStartCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
							isAfterTomarrowRemind = true;
						}
					}else{
						//农历
						//公历转农历
						String lundarCalendar = CalendarUtils.sCalendarSolarToLundar(
								todayCalendar.get(GregorianCalendar.YEAR),
								todayCalendar.get(GregorianCalendar.MONTH) + 1,//+1：Calender月份从0开始
								todayCalendar.get(GregorianCalendar.DAY_OF_MONTH));

						String[] lundarCalendars = lundarCalendar.split("-");
						int lundarMonth = Integer.parseInt(lundarCalendars[1]);
						int lundarDate = Integer.parseInt(lundarCalendars[2]);
						
						String[] remindChineseCalendars = remind.chineseCalendar.split("-");
						int remindMonth = Integer.parseInt(remindChineseCalendars[0]);
						int remindDate = Integer.parseInt(remindChineseCalendars[1]);
						
						//对比农历月份与日期
						if(remindMonth == lundarMonth
								&& remindDate == lundarDate){
							isAfterTomarrowRemind = true;
						}
					}
					break;
				}				
			}else{
				//YYYY-MM-DD格式：年-月-日
				reminEndCalendar.setTime(simpleDateFormat.parse(remind.endTime));
				//结束日期+1（防止当天有效性检查）
				reminEndCalendar.add(Calendar.DAY_OF_MONTH, 1);
				//检查当前日期是否属于：开始日期 至 结束日期段
				if( todayCalendar.compareTo(reminStartCalendar) >= 0
						&& todayCalendar.compareTo(reminEndCalendar) <= 0 ){
					isAfterTomarrowRemind = true;
				}
			}
		} catch (ParseException e) {
			// As in isTomarrowRemind, a parse failure prints the stack trace and returns false.
			CommonUtils.formatExceptionInfo(e);
			e.printStackTrace();
		}
		return isAfterTomarrowRemind;
	}
	
	public ArrayList<Target> getAllTargetByPending(){
		// Both target queries delegate to targetService and differ only in the service method
		// called, which holds the filter.
		open();
		ArrayList<Target> targetList = targetService.getAllTargetByPending(db);
		close();
		return targetList;
	}
	
	public ArrayList<Target> getPendingTarget(){
		open();
		ArrayList<Target> targetList = targetService.getPendingTarget(db);
		close();
		return targetList;
	}
	
	/**
	 * 创建提醒事项同步数据
	 * @param lastCTS
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private String createData(long lastCTS) 
								throws IllegalArgumentException, IllegalStateException, IOException{
		//查询未同步的 新增 记录
		ArrayList<Remind> Reminds_add = remindService.findNewReminds(db);
		//查询未同步的 修改 记录
		ArrayList<Remind> Reminds_edit = remindService.findChangedReminds(db, lastCTS);
		//查询未同步的 删除 记录
		ArrayList<Remind> Reminds_del = remindService.findDeledReminds(db);
		
		//创建XmlSerializer
		XmlSerializer serializer = Xml.newSerializer();
		//StringWriter缓冲区
		StringWriter sw = new StringWriter();
		//设置缓冲区输出流
		serializer.setOutput(sw);
		//xml文档以utf-8格式编码
		serializer.startDocument("UTF-8", true);
		// createData queries db without opening it, so sync calls open first. Three queries
		// collect unsynced additions, edits changed since lastCTS, and deletions. The root element
		// carries lastCTS as its lastcts attribute; a first sync sends "0".
		serializer.startTag("", "root");
		serializer.attribute("", "lastcts", String.valueOf(lastCTS));
		
		/*增加的提醒事项  */
		if(Reminds_add.size() != 0){
			// Each section is written only when its list is non-empty, so a client with nothing
			// pending sends just the empty root. Added items carry their local id as cid but no
			// rid or cts attributes.
			serializer.startTag("", "add");
			
			for(Remind pro : Reminds_add){
				serializer.startTag("", "i");
				serializer.attribute("", "rl_fre", String.valueOf(pro.frequency));
				serializer.attribute("", "rl_int", String.valueOf(pro.interval));
				serializer.attribute("", "rl_rep", String.valueOf(pro.repeatValue));
				serializer.attribute("", "rl_cont", String.valueOf(pro.continuous));
				serializer.attribute("", "rl_sd", pro.startTime);
				serializer.attribute("", "rl_ed", pro.endTime);
				serializer.attribute("", "rl_ld", pro.chineseCalendar);
				serializer.attribute("", "rl_edt", String.valueOf(pro.endType));
				serializer.attribute("", "cid", String.valueOf(pro.id));
				String content = pro.content;
				// A null content becomes an empty CDATA section. If cdsect throws, a single space
				// is written instead, so the i element still gets a content section.
				try {
					if(content == null)
						content = "";
					serializer.cdsect(content);
				} catch (Exception e) {
					serializer.cdsect(" ");
				}
				serializer.endTag("", "i");
			}
			serializer.endTag("", "add");
		}		
		/*修改的提醒事项事项*/
		if(Reminds_edit.size() != 0){
			// Edited items repeat every add attribute and also send rid and cts, pairing the local
			// id with the remote id and the record's change time.
			serializer.startTag("", "edit");
			
			for(Remind pro : Reminds_edit){
				serializer.startTag("", "i");
				serializer.attribute("", "rl_fre", String.valueOf(pro.frequency));
				serializer.attribute("", "rl_int", String.valueOf(pro.interval));
				serializer.attribute("", "rl_rep", String.valueOf(pro.repeatValue));
				serializer.attribute("", "rl_cont", String.valueOf(pro.continuous));
				serializer.attribute("", "rl_sd", pro.startTime);
				serializer.attribute("", "rl_ed", pro.endTime);
				serializer.attribute("", "rl_ld", pro.chineseCalendar);
				serializer.attribute("", "rl_edt", String.valueOf(pro.endType));
				serializer.attribute("", "cid", String.valueOf(pro.id));
				serializer.attribute("", "rid", String.valueOf(pro.remoteId));
				serializer.attribute("", "cts", String.valueOf(pro.changeTimeSecond));
				String content = pro.content;
				try {
					if(content == null)
						content = "";
					serializer.cdsect(content);
				} catch (Exception e) {
					serializer.cdsect(" ");
				}
				serializer.endTag("", "i");
			}
			serializer.endTag("", "edit");
		}
		/*删除的提醒事项*/
		if(Reminds_del.size() != 0){
			// Deleted items send only rid and cts, with no local id or content.
			serializer.startTag("", "del");
			for(Remind pro : Reminds_del){
				serializer.startTag("", "i");
				serializer.attribute("", "rid", String.valueOf(pro.remoteId));
				serializer.attribute("", "cts", String.valueOf(pro.changeTimeSecond));
				serializer.endTag("", "i");
			}
			serializer.endTag("", "del");
		}
		serializer.endTag("", "root");
		serializer.endDocument();
		// endDocument closes any open tags and flushes output into sw, so the string is read only
		// after that call.
		String str = sw.toString();
		return str;
	}
	/**
	 * 提交提醒事项同步数据
	 * @return
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private Node syncData(LinkedHashMap<String, Object> params, String body) throws IOException, SAXException, ParserConfigurationException{
		Node node = null;
		// Logs in only when NetSessionUtil reports the session invalid. The value login returns is
		// stored and sent as the Cookie header below.
		if(!NetSessionUtil.isValid()){
			NetSessionUtil.sessionId = login(params);
		}
		// The form carries clienttype 3 and the XML body. createParams encodes both, and the
		// result is written as a UTF-8 request body.
		LinkedHashMap<String, Object> urlParams = new LinkedHashMap<String, Object>();
		urlParams.put("clienttype", 3);
		urlParams.put("body", body);
		URL url = new URL("https://api.demo.example/import.ashx?ac=sync_alarm&cmprs=1");
		HttpURLConnection conn = getConnection(url);
		try {
			conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(out, "UTF-8");		
			String arg = createParams(urlParams);
			writer.write(arg);
		
			// flush and close push the whole form out before getResponse reads the reply.
			writer.flush();		
			writer.close();
		
			Element root = getResponse(conn);
			if(root != null){
				// A response succeeds only when the root's code attribute is exactly "0". Any
				// other code, or a null root, leaves node null, which sync reports as failure. On
				// success only the root's first child is returned; refreshData expects the package
				// and i elements there.
				String code = root.getAttribute("code");
				if(code != null){
					//返回码为0表示成功
					if("0".equals(code)){
						node = root.getFirstChild();
					}
				}
			}
		} finally {
			// disconnect runs even when writing or reading throws, and the exception still
			// propagates to sync.
			if(conn != null){
				conn.disconnect();
			}
		}
		return node;
	}
	/**
	 * 根据服务器返回数据刷新本地提醒事项
	 * @param node
	 * @throws TransformerException 
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	private void refreshData(Node node) 
							throws TransformerException, XmlPullParserException, IOException{
		StringWriter buffer = new StringWriter();
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer trans = transFactory.newTransformer();
		
		// The DOM node is serialized back to text with an identity Transformer, then read again
		// with a pull parser that the loop below walks event by event.
		trans.transform(new DOMSource(node), new StreamResult(buffer));
		
		// One timestamp, taken before parsing, serves as addTime for every record in this batch.
		String addTime = CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(buffer.toString());
		parser.setInput(sr);
		
		int elmentType = parser.getEventType();		
		// webCTS stays "0" if no package element appears. A package element without a webcts
		// attribute sets it to null, since getAttributeValue returns null for a missing attribute.
		String webCTS = "0";
		
		ArrayList<RemindTO> remindTOs = new ArrayList<RemindTO>();
		RemindTO remindTO = null;
		while(elmentType != XmlPullParser.END_DOCUMENT){
			String nodeName;
			switch(elmentType){
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				if(nodeName.equals("package")){
					webCTS = parser.getAttributeValue("", "webcts");
				}else if(nodeName.equals("i")){
					// Each i element starts a fresh RemindTO marked active. The op value decides
					// which attributes are read; an op not listed below leaves only opCode,
					// isActive and addTime set.
					remindTO = new RemindTO();
					remindTO.isActive = 1;
					remindTO.addTime = addTime;
					
					// A missing or non-numeric op makes parseInt throw NumberFormatException,
					// which neither this method nor sync catches.
					int op = Integer.parseInt(parser.getAttributeValue("", "op"));
					String fre,inter,repes,cont,sd,ed,ld,endtype,cid,rid,u;
					switch(op){
					// Op 1 carries a full server-created record with its remote id and uniq value
					// but no local id.
					case 1:
						//服务器新增的提醒事项
						fre = parser.getAttributeValue("", "rl_fre");
						inter = parser.getAttributeValue("", "rl_int");
						repes = parser.getAttributeValue("", "rl_rep");
						cont = parser.getAttributeValue("", "rl_cont");
						sd = parser.getAttributeValue("", "rl_sd");
						ed = parser.getAttributeValue("", "rl_ed");
						endtype = parser.getAttributeValue("", "rl_edt");
						rid = parser.getAttributeValue("", "rid");
						u = parser.getAttributeValue("", "u");
						ld = parser.getAttributeValue("", "rl_ld");
						
						remindTO.remoteId = Integer.parseInt(rid);
						remindTO.uniq = u;
						remindTO.frequency = Integer.parseInt(fre);
						remindTO.interval = Integer.parseInt(inter);
						remindTO.repeatValue = Integer.parseInt(repes);
						remindTO.continuous = Integer.parseInt(cont);
						remindTO.startTime = sd;
						remindTO.endTime = ed;
						remindTO.endType = Integer.parseInt(endtype);
						remindTO.chineseCalendar = ld;
						break;
					// Op 2 links an existing local id (cid) to its remote id and uniq value.
					case 2:
						//本地记录对应的远程ID
						rid = parser.getAttributeValue("", "rid");
						u = parser.getAttributeValue("", "u");
						cid = parser.getAttributeValue("", "cid");
						
						remindTO.id = Integer.parseInt(cid);
						remindTO.remoteId = Integer.parseInt(rid);
						remindTO.uniq = u;
						break;
					// Op 3 names a record by remote id only, and op 9 by local id only.
					case 3:
						rid = parser.getAttributeValue("", "rid");
						remindTO.remoteId = Integer.parseInt(rid);
						break;
					case 9:
						cid = parser.getAttributeValue("", "cid");
						remindTO.id = Integer.parseInt(cid);
						break;
					// Op 21 carries the full record with both local and remote ids but no uniq
					// value.
					case 21:
						fre = parser.getAttributeValue("", "rl_fre");
						inter = parser.getAttributeValue("", "rl_int");
						repes = parser.getAttributeValue("", "rl_rep");
						cont = parser.getAttributeValue("", "rl_cont");
						sd = parser.getAttributeValue("", "rl_sd");
						ed = parser.getAttributeValue("", "rl_ed");
						endtype = parser.getAttributeValue("", "rl_edt");
						cid = parser.getAttributeValue("", "cid");
						rid = parser.getAttributeValue("", "rid");
						ld = parser.getAttributeValue("", "rl_ld");
						
						remindTO.id = Integer.parseInt(cid);
						remindTO.remoteId = Integer.parseInt(rid);
						remindTO.frequency = Integer.parseInt(fre);
						remindTO.interval = Integer.parseInt(inter);
						remindTO.repeatValue = Integer.parseInt(repes);
						remindTO.continuous = Integer.parseInt(cont);
						remindTO.startTime = sd;
						remindTO.endTime = ed;
						remindTO.endType = Integer.parseInt(endtype);
						remindTO.chineseCalendar = ld;
						break;
					default :
						break;
					}
					
					remindTO.opCode = op;
				}
				break;
			case XmlPullParser.END_TAG:
				// The TO joins the batch when its i element closes and is then cleared, so text
				// outside an i element is ignored.
				if(parser.getName().equals("i")){
					remindTOs.add(remindTO);
					remindTO = null;
				}
				break;
			case XmlPullParser.TEXT:
			case XmlPullParser.CDSECT:
				String content = parser.getText();
				if(content == null){
					content = "";
				}
				// Text inside an i element becomes its content; if an element yields several text
				// events, the last one is kept.
				if(remindTO != null){
					remindTO.content = content;
				}
				break;
			}
			// next() reports CDATA sections as TEXT events, so they reach the shared TEXT and
			// CDSECT branch either way.
			elmentType = parser.next();
		}
		boolean flag = false;
		// A first sync (lastCTS 0) goes through checkAndSyncReminds and later syncs through
		// syncReminds; both receive the whole batch at once.
		if(this.isFirstSync){
			flag = remindService.checkAndSyncReminds(db, remindTOs);
		}else{
			flag = remindService.syncReminds(db, remindTOs);
		}
		// Rows are cleared by webCTS, and the Info built from 3 and webCTS is stored, only when
		// the service reports success. If webCTS is null, parseLong throws NumberFormatException.
		if(flag) {
			remindService.deleteFromRemind(db, webCTS);
            Info info = new Info(3, Long.parseLong(webCTS));
            infoService.updateInfo(db, info);
        }
		
		sr.close();
	}
	
	public ArrayList<RemindTO> getRemindByDate(Calendar cal){
		open();
		// Both date queries pass the calendar to the service within one open and close pair.
		ArrayList<RemindTO> remindList = remindService.getRemindByDate(db, cal);
		close();
		return remindList;
	}
	
	public ArrayList<DateInfo> getDateInfo(GregorianCalendar cal){
		open();
		ArrayList<DateInfo> dateInfo = remindService.getDateInfo(db, cal);
		close();
		return dateInfo;
	}
	/**
	 * 同步提醒
	 * @param params
	 * @param lastCTS
	 * @return
	 */
	public boolean sync(LinkedHashMap<String, Object> params, long lastCTS){
		boolean isSuccess = true;
		// lastCTS 0 marks a first sync. The flag lives in a field because refreshData reads it
		// later in this same call.
		if(lastCTS == 0){
			this.isFirstSync = true;
		}else{
			this.isFirstSync = false;
		}
		try {
			// db stays open across createData, syncData and refreshData. The finally block closes
			// it on every path, including unchecked exceptions not caught here, such as
			// NumberFormatException from refreshData.
			open();
			String body = createData(lastCTS);
			Node node = syncData(params, body);
			// A null node means the server returned no root or a code other than "0". Nothing
			// local changes in that case, and false is returned.
			if(node != null){
				refreshData(node);
			}else{
				isSuccess = false;	
			}
		} catch (IllegalArgumentException e) {
			// Every listed exception is logged under the same tag and turns the result false; the
			// handlers differ only in the exception type they catch.
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} catch (IllegalStateException e) {
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} catch (IOException e) {
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} catch (SAXException e) {
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} catch (ParserConfigurationException e) {
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} catch (TransformerException e) {
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} catch (XmlPullParserException e) {
			isSuccess = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("DemoApp", msg);
		} finally {
			close();
		}
		return isSuccess;
	}	
}

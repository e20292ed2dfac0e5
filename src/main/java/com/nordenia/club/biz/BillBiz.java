/*
 * Turns stored bills into BillTO rows for display, adding the weekday and day of month parsed from
 * each bill's date, and pages through bills with the note for each date attached. Each database
 * method wraps its service calls between open and close, so it runs in one committed transaction.
 */
package com.nordenia.club.biz;

import android.content.Context;
import android.util.Log;

import com.nordenia.club.service.NewBillService;
import com.nordenia.club.service.NewNoteService;
import com.nordenia.club.to.BillTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 类BillBiz.java的实现描述：账单相关Biz
 */
public class BillBiz extends BaseBiz {
	/**
	 * Service
	 */
	private NewBillService billService = new NewBillService();
	
	private NewNoteService noteService = new NewNoteService();

	public BillBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * Parses the yyyy-MM-dd date; on failure the error is logged and the current date is used.
	 * dayOfWeek is Calendar.DAY_OF_WEEK minus one, so Sunday gives 0 and Saturday 6, and every new
	 * row starts unchecked.
	 */
	public BillTO getBillTO(Bill bill){
		BillTO to = new BillTO(bill);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		try {
			date =f.parse(bill.date);
		} catch (ParseException e) {
			String errorInfo =CommonUtils.formatExceptionInfo(e);
			Log.e("366Club",errorInfo);
		}
		c.setTime(date);
		c.setFirstDayOfWeek(1);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK)-1;
		
		to.dayOfWeek =dayOfWeek;
		to.day =c.get(Calendar.DAY_OF_MONTH);
		to.checked =false;
		
		return to;
	}
	
	/**
	 * Same derivation as getBillTO, applied in place to an existing row, which is also returned.
	 */
	public BillTO initBillTO(BillTO to){
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		try {
			date =f.parse(to.date);
		} catch (ParseException e) {
			String errorInfo =CommonUtils.formatExceptionInfo(e);
			Log.e("366Club",errorInfo);
		}
		c.setTime(date);
		c.setFirstDayOfWeek(1);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK)-1;
		
		to.dayOfWeek =dayOfWeek;
		to.day =c.get(Calendar.DAY_OF_MONTH);
		to.checked =false;
		return to;
	}
	
	public ArrayList<BillTO> getBillTOList(List<Bill> billList){
		ArrayList<BillTO> list =new ArrayList<BillTO>();
		for(Bill bill :billList){
			BillTO to = getBillTO(bill);
			list.add(to);
		}
		return list;
	}
	
	public ArrayList<BillTO> initBillTOList(List<BillTO> billList){
		ArrayList<BillTO> list =new ArrayList<BillTO>();
		for(BillTO billTO :billList){
			BillTO to = initBillTO(billTO);
			list.add(to);
		}
		return list;
	}
	
	/**
	 * Puts the rows already shown ahead of the next page and looks up the note for every row, old
	 * and new, by its date; the returned list is new but holds the same row objects.
	 */
	public ArrayList<BillTO> getBillByPage(ArrayList<BillTO> list ,int currentPage){
		ArrayList<BillTO> result = new ArrayList<BillTO>();
		ArrayList<BillTO> tempList = new ArrayList<BillTO>();
		open();
		ArrayList<Bill> listData = billService.getBillByPage(db, currentPage);
		tempList.addAll(list);
		tempList.addAll(getBillTOList(listData));
		for(BillTO to:tempList){
			Note note = noteService.findBillNote(db, to.date);
			to.billNote =note;
			result.add(to);
		}
		close();
		return result;
	}
	
	public boolean deleteFromBill(int id) {
		open();
		boolean flag = billService.deleteFromBill(db, id);
		close();
		return flag;
	}
	
	public int getBillCount(){
		open();
		int count= billService.getBillCount(db);
		close();
		return count;
	}

}

/*
 * Seeds and checks the local database through the remark, bill, user and team services. Each
 * method wraps its service calls between open() and close(). init writes remarks, accounts and
 * types within one such span.
 */
package com.nordenia.club.biz;

import android.content.Context;

import com.nordenia.club.service.NewBillService;
import com.nordenia.club.service.NewRemarkService;
import com.nordenia.club.service.NewTeamService;
import com.nordenia.club.service.NewUserService;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Remark;
import com.nordenia.club.vo.Type;
import com.nordenia.club.vo.User;

import java.util.ArrayList;

public class MainBiz extends BaseBiz {

	private NewRemarkService newRemarkService;
	private NewBillService newBillService;
	private NewUserService userService;
	private NewTeamService teamService;

	public MainBiz(Context ctx) {
		super(ctx);
		this.newRemarkService = new NewRemarkService();
		this.newBillService = new NewBillService();
		this.userService = new NewUserService();
		this.teamService = new NewTeamService();
	}

	public void init(ArrayList<Remark> remarks, ArrayList<Account> accounts,
			ArrayList<Type> types) {
		open();
		this.newRemarkService.insertIntoRemarks(db, remarks);
		this.newBillService.insertIntoAccounts(db, accounts);
		this.newBillService.insertIntoTypes(db, types);
		close();
	}

	/**
	 * Returns true when the sum of the remark, account and type counts is positive, so a single
	 * row in any one table counts. For example, counts 0, 2 and 0 add up to 2, which returns true.
	 */
	public boolean hasInit() {
		open();
		int remarkNum = this.newRemarkService.getRemarkCount(db);
		int accountNum = this.newBillService.getAccountCount(db);
		int typeNum = this.newBillService.getTypeCount(db);
		close();
		int initNum = remarkNum + accountNum + typeNum;
		return initNum > 0 ? true : false;
	}

	public User getActiveUser() {
		open();
		User user = this.userService.getActiveUser(db);
		close();
		return user;
	}

	public boolean hasTeam() {
		open();
		int teamNum = this.teamService.getTeamCount(db);
		close();
		return teamNum == 0 ? false : true;
	}
}

/*
 * Wraps the user, team and record services behind one object that opens the base class's db around
 * each call and closes it afterwards. Most methods pass straight through to the user service. init
 * clears a stored preference and resets every record table. initLogin logs in, fetches the team
 * list from the server and reconciles the local team table with it. Failures in initLogin and
 * registe are reported and logged rather than thrown, so callers must check the returned value.
 */
package com.nordenia.club.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nordenia.club.service.NewBillService;
import com.nordenia.club.service.NewDailyService;
import com.nordenia.club.service.NewInfoService;
import com.nordenia.club.service.NewNoteService;
import com.nordenia.club.service.NewRemarkService;
import com.nordenia.club.service.NewRemindService;
import com.nordenia.club.service.NewSecretService;
import com.nordenia.club.service.NewTargetService;
import com.nordenia.club.service.NewTeamService;
import com.nordenia.club.service.NewUserService;
import com.nordenia.club.to.RootTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Team;
import com.nordenia.club.vo.User;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 处理用户的业务类
 * 
 */
public class SettingBiz extends BaseBiz
{
	/**
	 * One instance of each service is created in the constructor and reused for the object's
	 * lifetime, and each call is handed the db opened by this class.
	 */
	private NewUserService userService;
	private NewBillService billService;
	private NewInfoService infoService;
	private NewNoteService noteService;
	private NewRemarkService remarkService;
	private NewSecretService secretService;
	private NewTargetService targetService;
	private NewRemindService remindService;
	private NewTeamService teamService;
	private NewDailyService dailService;

	public SettingBiz(Context ctx)
	{
		super(ctx);
		userService = new NewUserService();
		billService = new NewBillService();
		infoService = new NewInfoService();
		noteService = new NewNoteService();
		remarkService = new NewRemarkService();
		secretService = new NewSecretService();
		targetService = new NewTargetService();
		remindService = new NewRemindService();
		teamService = new NewTeamService();
		dailService = new NewDailyService();
	}

	/**
	 * 获取当前已激活的用户
	 * 
	 * @return
	 */
	public User getActiveUser()
	{
		// open() must come before any use of db and close() after it; most methods here pair them
		// around a single service call.
		open();
		User user = userService.getActiveUser(db);
		close();

		return user;
	}

	/**
	 * 获取当前未激活的用户
	 * 
	 * @return
	 */
	public User getNotActiveUser()
	{
		open();
		User user = userService.getNotActiveUser(db);
		close();

		return user;
	}

	/**
	 * 根据用户名，获取未激活的用户
	 * 
	 * @param userName
	 * @return
	 */
	public User getNotActiveUserByName(String userName)
	{
		open();
		User user = userService.getNotActiveUserByName(db, userName);
		close();

		return user;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 * @return
	 */
	public boolean updateUser(User user)
	{
		boolean flag;

		open();
		flag = userService.updateUser(db, user);
		close();

		return flag;
	}

	/**
	 * 更新用户的密码设置为null
	 * 
	 * @param user
	 * @return
	 */
	public boolean updateUserPassToNull(User user)
	{
		boolean flag;

		open();
		flag = userService.updateUserPassToNull(db, user);
		close();

		return flag;
	}

	/**
	 * 修改user的活动状态为非活动状态
	 * 
	 * @param user
	 */
	public boolean unactiveUser(User user)
	{
		boolean flag;
		open();
		flag = userService.unactiveUser(db, user);
		close();

		return flag;
	}

	/**
	 * 向数据库中插入用户
	 * 
	 * @param user
	 * @return
	 */
	public long insertIntoUser(User user)
	{
		long num;

		open();
		num = userService.insertIntoUser(db, user);
		close();

		return num;
	}

	/**
	 * 初始化所有的活动记录数据信息
	 * 
	 * @param prefer
	 */
	public void init(SharedPreferences prefer)
	{
		// The default team id is removed before the tables are reset, and commit writes that
		// removal synchronously.
		SharedPreferences.Editor editor = prefer.edit();
		editor.remove("prefer_default_team_id");
		editor.commit();

		open();
		billService.initAllBill(db);
		infoService.initInfo(db);
		noteService.initNote(db);
		remarkService.initRemark(db);
		remindService.initRemind(db);
		secretService.initAllSecret(db);
		targetService.initTarget(db);
		teamService.initTeam(db);
		dailService.initDaily(db);
		close();
	}

	/**
	 * 获取登陆接口调用的相关业务信息<br>
	 * 
	 * @param params
	 * 
	 * @return
	 */
	public String initLogin(LinkedHashMap<String, Object> params)
	{
		String sessionId = null;
		HttpURLConnection conn = null;
		Writer writer = null;

		try
		{
			// The base login result is both the return value and, below, the Cookie header for the
			// team request.
			sessionId = super.login(params);

			// A result shorter than 7 characters is handed back unchanged and no team sync is
			// attempted.
			if (sessionId.length() < 7)
			{
				return sessionId;
			}

			URL url = new URL("https://api.service.example/microoa.ashx?ac=getteam&cmprs=1");
			conn = getConnection(url);

			conn.setRequestProperty("Cookie", sessionId);

			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			writer = new OutputStreamWriter(out, "UTF-8");

			// The same parameters used for login are posted again as the body of the team request.
			String arg = createParams(params);
			writer.write(arg);
			writer.flush();
			writer.close();

			Element root = getResponse(conn);

			if (root != null)
			{
				String code = root.getAttribute("code");

				// Only a root code attribute of "0" leads to a sync; any other code leaves the
				// local teams untouched.
				if (code != null && "0".equals(code))
				{
					NodeList nodes = root.getChildNodes();
					int size = nodes.getLength();

					if (size > 0)
					{
						ArrayList<Team> teams = new ArrayList<Team>();
						ArrayList<Team> addTeams = new ArrayList<Team>();
						ArrayList<Team> delTeams = new ArrayList<Team>();

						Team team;
						NodeList childsNode;
						for (int i = 0; i < size; i++)
						{
							team = new Team();
							// Each child of the root is read by position: its first child holds
							// the numeric remote id and its second the team name. A non-numeric id
							// throws and ends the whole sync in the catch below.
							childsNode = nodes.item(i).getChildNodes();

							team.remoteId = Integer.parseInt(childsNode.item(0).getTextContent());
							team.teamName = childsNode.item(1).getTextContent();
							team.delFlag = 0;
							team.uploaded = 0;

							teams.add(team);
						}

						open();
						ArrayList<Team> data = teamService.getTeams(db);

						// The two loops take the difference both ways using Team equality: with
						// local teams A, B and server teams B, C, A is deleted, C is inserted and
						// B is kept.
						for (Team t : data)
						{
							if (!teams.contains(t))
							{
								delTeams.add(t);
							}
						}

						for (Team t : teams)
						{
							if (!data.contains(t))
							{
								addTeams.add(t);
							}
						}

						teamService.delTeams(db, delTeams);
						teamService.insertTeams(db, addTeams);
						close();
					}
				}
			}

		}
		catch (Exception e)
		{
			// The error is swallowed, so the method still returns whatever sessionId it got before
			// the failure.
			String error = CommonUtils.formatExceptionInfo(e);
			MobclickAgent.reportError(ctx, error);
			Log.e("366Club", error);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception e)
				{
					Log.e("366Club", CommonUtils.formatExceptionInfo(e));
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return sessionId;
	}

	@Override
	public RootTO registe(LinkedHashMap<String, Object> params)
	{
		RootTO root = null;

		try
		{
			// On any exception the error is reported and null is returned in place of a RootTO.
			root = super.registe(params);
		}
		catch (Exception e)
		{
			String error = CommonUtils.formatExceptionInfo(e);
			MobclickAgent.reportError(ctx, error);
			Log.e("366Club", error);
		}

		return root;
	}
}

/*
 * Keeps a team's daily reports in the local database in step with a remote server, and turns
 * stored Daily records into DailyTO objects that also carry the weekday and day of month. Most
 * public methods call open, make one service call against db and then call close. sync holds the
 * database open for a whole round trip. It uses createData to gather new, changed and deleted
 * reports into XML and syncData to post that XML with a session cookie. refreshData then parses
 * the reply and applies it through the services. isFirstSync is set by sync and read by
 * refreshData, so it is only meaningful during a sync call.
 */
package com.nordenia.club.biz;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.service.NewDailyService;
import com.nordenia.club.service.NewInfoService;
import com.nordenia.club.service.NewTeamService;
import com.nordenia.club.service.NewUserService;
import com.nordenia.club.to.DailyTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Daily;
import com.nordenia.club.vo.Info;
import com.nordenia.club.vo.Team;
import com.nordenia.club.vo.User;

import java.io.BufferedOutputStream;
import java.io.IOException;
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
import java.util.LinkedHashMap;
import java.util.List;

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

public class DailyBiz extends BaseBiz {
	/**
	 * Set by sync to true exactly when lastCTS is 0; refreshData uses it to call
	 * checkAndSyncDailys instead of syncDailys.
	 */
	private boolean isFirstSync; // 是否第一次同步
	private NewDailyService dailyService;
	private NewTeamService teamService;
	private NewUserService userService;
	private NewInfoService infoService;

	public DailyBiz(Context context) {
		super(context);
		this.dailyService = new NewDailyService();
		this.teamService = new NewTeamService();
		this.userService = new NewUserService();
		this.infoService = new NewInfoService();
	}

	/**
	 * 封装为传输对象
	 * 
	 * @param daily
	 * @return
	 */
	public DailyTO getDailyTO(Daily daily) {
		DailyTO dailyTo = new DailyTO(daily);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		// If reportDate cannot be parsed, the error is logged and date keeps the current time, so
		// dayOfWeek and day then describe today.
		try {
			date = sdf.parse(daily.reportDate);
		} catch (ParseException e) {
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		}
		calendar.setTime(date);// 设置日志日期
		// Setting the first day of the week does not change DAY_OF_WEEK values. Subtracting 1 maps
		// Sunday (1) to 0 and Saturday (7) to 6.
		calendar.setFirstDayOfWeek(java.util.Calendar.SUNDAY);// 每周从周日开始
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		dailyTo.dayOfWeek = dayOfWeek;// 星期几
		int day = calendar.get(Calendar.DATE);
		dailyTo.day = day;// 几号
		return dailyTo;
	}

	/**
	 * 封装为传输对象
	 * 
	 * @param dailys
	 * @return
	 */
	public ArrayList<DailyTO> getDailyTOList(List<Daily> dailys) {
		ArrayList<DailyTO> listData = new ArrayList<DailyTO>();
		// Conversion keeps input order; a null list throws NullPointerException from the for-each
		// loop.
		for (Daily daily : dailys) {
			DailyTO dailyTo = this.getDailyTO(daily);
			listData.add(dailyTo);
		}
		return listData;
	}

	/**
	 * 添加一条日志
	 * 
	 * @param daily
	 */
	public void insertDaily(Daily daily) {
		this.open();
		dailyService.insertDaily(db, daily);
		this.close();
	}

	/**
	 * 修改一条日志
	 * 
	 * @param daily
	 */
	public void updateDaily(Daily daily) {
		this.open();
		dailyService.updateDaily(db, daily);
		this.close();
	}

	/**
	 * 删除一条日志
	 * 
	 * @param id
	 */
	public boolean deletFromDaily(int id) {
		this.open();
		boolean result = dailyService.deletFromDaily(db, id);
		this.close();
		return result;
	}

	/**
	 * 获得指定小组的日志
	 * 
	 * @param dailyList
	 * @param defaultTeamId
	 * @param pageIndex
	 * @return
	 */
	public ArrayList<DailyTO> getDailysByPage(ArrayList<DailyTO> dailyList,
			int defaultTeamId, int pageIndex) {
		ArrayList<DailyTO> result = new ArrayList<DailyTO>();
		this.open();
		ArrayList<Daily> list = dailyService.getDailysByPage(db, defaultTeamId,
				pageIndex);
		this.close();
		// Builds a new list with the caller's entries first and the fetched page appended, so
		// dailyList itself is not modified; 20 existing entries plus a page of 10 give 30.
		result.addAll(dailyList);
		result.addAll(getDailyTOList(list));
		return result;
	}

	/**
	 * 获得指定小组
	 * 
	 * @param teamId
	 * @return
	 */
	public Team getTeamById(int teamId) {
		this.open();
		Team team = dailyService.getTeamById(db, teamId);
		this.close();
		return team;
	}

	/**
	 * 获得日志
	 * 
	 * @param id
	 * @param pageInex
	 * @return
	 */
	public ArrayList<DailyTO> getDailysByPage(int id, int pageInex) {
		this.open();
		ArrayList<Daily> list = dailyService.getDailysByPage(db, id, pageInex);
		this.close();
		return getDailyTOList(list);
	}

	/**
	 * 默认小组
	 * 
	 * @return
	 */
	public Team getDefaultTeam(int id) {
		this.open();
		Team team = null;
		// An id of 0 asks for the default team, and a nonzero id with no matching team also falls
		// back to it.
		if (id == 0) {
			team = teamService.getDefaultTeam(db);
		} else {
			team = teamService.getTeamById(db, id);
			if (team == null) {
				team = teamService.getDefaultTeam(db);
			}
		}
		this.close();
		return team;
	}

	/**
	 * 根据团队id获得日志数
	 * 
	 * @param id
	 * @return
	 */
	public int getDailyCountByTeamId(int id) {
		this.open();
		int result = dailyService.dailyCountByTeamId(db, id);
		this.close();
		return result;
	}

	/**
	 * 团队数
	 * 
	 * @return
	 */
	public int getTeamCount() {
		this.open();
		int teamCount = teamService.getTeamCount(db);
		this.close();
		return teamCount;
	}

	/**
	 * 获得团队列表
	 * 
	 * @return
	 */
	public ArrayList<Team> getTeams() {
		this.open();
		ArrayList<Team> list = teamService.getTeams(db);
		this.close();
		return list;
	}

	/**
	 * 当前用户
	 * 
	 * @return
	 */
	public User getActiveUser() {
		this.open();
		User user = userService.getActiveUser(db);
		this.close();
		return user;
	}

	/**
	 * 将新的、修改的、需要删除的打包成xml数据格式
	 * 
	 * @param teamId
	 * @param lastCTS
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private String createData(int teamId, long lastCTS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Does not open the database itself; it relies on sync having called open first.
		ArrayList<Daily> newDailys = dailyService.findNewDailys(db, teamId);
		ArrayList<Daily> changeDailys = dailyService.findChangedDailys(db,
				teamId, lastCTS);
		ArrayList<Daily> delDailys = dailyService.findDeledDailys(db, teamId);

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "root");// root start

		// lastcts is always written, and each empty section is left out, so with nothing to send
		// the document is just a root element carrying lastcts.
		serializer.attribute("", "lastcts", String.valueOf(lastCTS));
		if (newDailys.size() != 0) { // 添加新纪录
			serializer.startTag("", "add");
			for (Daily daily : newDailys) {
				serializer.startTag("", "i");
				serializer.attribute("", "d", daily.reportDate);
				// Added items carry only the date and the local id as cid. Edited items also send
				// rid and cts. Deleted items send only rid and cts, without content.
				serializer.attribute("", "cid", String.valueOf(daily.id));
				String content = daily.content;
				// A null content becomes an empty CDATA section, so every add or edit item still
				// has a content node.
				if (content == null) {
					content = "";
				}
				serializer.cdsect(content);
				serializer.endTag("", "i");
			}
			serializer.endTag("", "add");
		}
		if (changeDailys.size() != 0) { // 修改记录
			serializer.startTag("", "edit");
			for (Daily daily : changeDailys) {
				serializer.startTag("", "i");
				serializer.attribute("", "d", daily.reportDate);
				serializer.attribute("", "cid", String.valueOf(daily.id));
				serializer.attribute("", "rid", String.valueOf(daily.remoteId));
				serializer.attribute("", "cts",
						String.valueOf(daily.changeTimeSecond));
				String content = daily.content;
				if (content == null) {
					content = "";
				}
				serializer.cdsect(content);
				serializer.endTag("", "i");
			}
			serializer.endTag("", "edit");
		}
		if (delDailys.size() != 0) { // 删除记录
			serializer.startTag("", "del");
			for (Daily daily : delDailys) {
				serializer.startTag("", "i");
				serializer.attribute("", "rid", String.valueOf(daily.remoteId));
				serializer.attribute("", "cts",
						String.valueOf(daily.changeTimeSecond));
				serializer.endTag("", "i");
			}
			serializer.endTag("", "del");
		}
		serializer.endTag("", "root");// root end
		serializer.endDocument();

		String xml = writer.toString();
		return xml;
	}

	/**
	 * 向服务端发送需要同步的数据
	 * 
	 * @param xml
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private Node syncData(LinkedHashMap<String, Object> postMap, String xml,
			int remoteId) throws IOException, SAXException,
			ParserConfigurationException {
		Node node = null;
		// Logs in again through postMap only when the stored session is not valid; the returned
		// value is kept as the cookie for later calls.
		if (!NetSessionUtil.isValid()) {
			NetSessionUtil.sessionId = login(postMap);
		}
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// A LinkedHashMap keeps these parameters in insertion order when createParams turns them
		// into the request body.
		params.put("clienttype", 3);
		params.put("teamid", remoteId);
		params.put("body", xml);
		URL url = new URL("https://api.teamsync.example/microoa.ashx?ac=sync_dailyreport&cmprs=1");
		HttpURLConnection conn = getConnection(url);
		try {
			conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
			BufferedOutputStream out = new BufferedOutputStream(
					conn.getOutputStream());
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			try {
				String param = createParams(params);
				writer.write(param);
				writer.flush();
			} finally {
				// The writer is closed after flushing and before getResponse reads the reply, even
				// if writing fails.
				writer.close();
			}
			Element root = getResponse(conn);
			if (root != null) {
				String codeStr = root.getAttribute("code");
				// Only code "0" yields a node. Any other code, a missing root or a root with no
				// first child returns null, which sync treats as failure.
				if (codeStr != null && "0".equals(codeStr)) {
					node = root.getFirstChild();
				}
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return node;
	}

	/**
	 * 根据服务端返回的数据更新本地数据库
	 * 
	 * @param node
	 * @param teamId
	 * @throws TransformerException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void refreshData(Node node, int teamId)
			throws TransformerException, XmlPullParserException, IOException {
		// The DOM node is written back out as text so the pull parser below can walk it event by
		// event.
		StringWriter writer = new StringWriter();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.transform(new DOMSource(node), new StreamResult(writer));

		XmlPullParser parser = Xml.newPullParser();
		StringReader stringReader = new StringReader(writer.toString());
		parser.setInput(stringReader);
		int eventType = parser.getEventType();
		// Stays "0" when no package element appears, so the stored sync time becomes 0. A package
		// without webcts gives null, and Long.parseLong then throws NumberFormatException, which
		// sync catches as IllegalArgumentException.
		String webCTS = "0";
		ArrayList<DailyTO> result = new ArrayList<DailyTO>();
		DailyTO dailyTO = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				if (nodeName.equals("package")) {
					webCTS = parser.getAttributeValue("", "webcts");
				} else if (nodeName.equals("i")) {
					String date = "";
					String uniq = "";
					int id = 0;
					int remoteId = 0;
					// Each op code reads different attributes: 1 reads d, rid and u; 2 reads cid,
					// rid and u; 3 reads rid; 21 reads d, cid and rid; 9 reads cid. Any other code
					// leaves the new DailyTO at its defaults apart from the fields set below.
					int opCode = Integer.parseInt(parser.getAttributeValue("",
							"op"));
					dailyTO = new DailyTO();
					dailyTO.uploaded = 0;
					switch (opCode) {
					case 1:
						date = parser.getAttributeValue("", "d");
						remoteId = Integer.parseInt(parser.getAttributeValue("",
								"rid"));
						uniq = parser.getAttributeValue("", "u");
						dailyTO.remoteId = remoteId;
						dailyTO.uniq = uniq;
						break;
					case 2:
						id = Integer.parseInt(parser.getAttributeValue("",
								"cid"));
						remoteId = Integer.parseInt(parser.getAttributeValue("",
								"rid"));
						uniq = parser.getAttributeValue("", "u");
						dailyTO.id = id;
						dailyTO.remoteId = remoteId;
						dailyTO.uniq = uniq;
						break;
					case 3:
						dailyTO.remoteId = Integer.parseInt(parser
								.getAttributeValue("", "rid"));
						break;
					case 21:
						date = parser.getAttributeValue("", "d");
						id = Integer
								.parseInt(parser.getAttributeValue("", "cid"));
						remoteId = Integer.parseInt(parser.getAttributeValue("",
								"rid"));
						dailyTO.id = id;
						dailyTO.remoteId = remoteId;
						break;
					case 9:
						dailyTO.id = Integer.parseInt(parser.getAttributeValue(
								"", "cid"));
						break;
					}
					// The date stays "" for every op code other than 1 and 21.
					dailyTO.reportDate = date;
					dailyTO.teamId = teamId;
					dailyTO.opCode = opCode;
				}
				break;
			case XmlPullParser.CDSECT:
			// Text outside an i element is dropped because dailyTO is null there. Inside an item,
			// each later text event overwrites the earlier content.
			case XmlPullParser.TEXT:
				String content = parser.getText();
				if (content == null) {
					content = "";
				}
				if (dailyTO != null) {
					dailyTO.content = content;
				}
				break;
			case XmlPullParser.END_TAG:
				nodeName = parser.getName();
				// An item is added only at its closing tag, so result keeps document order.
				if (nodeName.equals("i")) {
					result.add(dailyTO);
					dailyTO = null;
				}
				break;
			}
			eventType = parser.next();
		}

		// 同步数据
		boolean syncResult = false;
		// A first sync (lastCTS 0) goes through checkAndSyncDailys; later syncs use syncDailys
		// with the same parsed list.
		if (isFirstSync) {
			syncResult = dailyService.checkAndSyncDailys(db, teamId, result);
		} else {
			syncResult = dailyService.syncDailys(db, teamId, result);
		}
		// The cleanup and the sync-time updates run only when the service reports success, so a
		// failed apply leaves the previous sync times in place.
		if (syncResult) {
			// 根据webCTS清除本地数据
			dailyService.deleteFromDaily(db, teamId, webCTS);

			// 更新团队的最后同步时间
			teamService.updateTeamLastCTS(db, teamId, Long.parseLong(webCTS));

			// 更新通知表相应业务的最后同步时间
			Info info = new Info(9, Long.parseLong(webCTS));
			// The same webCTS that the team record got is stored in the info table under key 9.
			infoService.updateInfo(db, info);
		}
		stringReader.close();
	}

	/**
	 * 根据团队id获得团队最后同步时间
	 * 
	 * @param teamId
	 * @return
	 */
	public long getLastCTSByTeamId(int teamId) {
		this.open();
		long lastCTS = teamService.getLastCTSByTeamId(db, teamId);
		this.close();
		return lastCTS;
	}

	/**
	 * 同步操作
	 * 
	 * @param postMap
	 * @param teamId
	 * @param lastCTS
	 * @return
	 */
	public boolean sync(LinkedHashMap<String, Object> postMap, int teamId,
			long lastCTS) {
		boolean result = true;
		// A zero lastCTS marks the first sync; any other value, including a negative one, counts
		// as a later sync.
		if (lastCTS == 0) {
			isFirstSync = true;
		} else {
			isFirstSync = false;
		}

		try {
			// The database stays open across createData, the team lookup, the network call and
			// refreshData, and the finally block closes it on every path.
			this.open();
			String xml = createData(teamId, lastCTS);
			Team team = dailyService.getTeamById(db, teamId);
			// team.remoteId is sent as teamid. A team missing from the database raises
			// NullPointerException, which none of the catch blocks handle; it propagates after
			// close.
			Node node = syncData(postMap, xml, team.remoteId);
			if (node != null) {
				this.refreshData(node, teamId);
			} else {
				result = false;
			}
		} catch (IllegalArgumentException e) {
			// Each listed exception type is logged under the SyncApp tag and only turns the result
			// to false, so callers see a boolean and never the exception.
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} catch (IllegalStateException e) {
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} catch (IOException e) {
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} catch (SAXException e) {
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} catch (ParserConfigurationException e) {
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} catch (TransformerException e) {
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} catch (XmlPullParserException e) {
			result = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("SyncApp", msg);
		} finally {
			this.close();
		}
		return result;
	}
}

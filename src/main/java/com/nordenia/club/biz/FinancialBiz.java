/*
 * Bridges the local database and a remote ledger service for reminders, persons, accounts, types
 * and bills. Local lookups and updates wrap one service call between open() and close(), so
 * this.db is used only inside that span, and found rows are wrapped in transfer objects.
 * getDataSameRemote posts a request through syncData and reads the first three children of the
 * reply as accounts, types and a record count, each with its own pull-parser loop. coverLoc clears
 * the type, account and bill tables and refills them through the account, type and bill sync
 * services in that order. coverWeb does the same only after the XML from createCoverWebData has
 * been uploaded and accepted.
 */
package com.nordenia.club.biz;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.service.AccountService;
import com.nordenia.club.service.NewBillService;
import com.nordenia.club.service.NewInfoService;
import com.nordenia.club.service.NewRemindService;
import com.nordenia.club.service.PersonService;
import com.nordenia.club.service.SyncAccountService;
import com.nordenia.club.service.SyncBillService;
import com.nordenia.club.service.SyncTypeService;
import com.nordenia.club.service.TypeService;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.to.PersonTO;
import com.nordenia.club.to.RemindTO;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Person;
import com.nordenia.club.vo.Remind;
import com.nordenia.club.vo.Type;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class FinancialBiz extends BaseBiz {

	/**
	 * The reminder service is built at field setup without a Context, unlike the type, account and
	 * person services that the constructor creates.
	 */
	private NewRemindService remindService = new NewRemindService();
	private NewInfoService infoService = new NewInfoService();
	private TypeService typeService;
	private AccountService accountService;
	private NewBillService newBillService;
	private PersonService personService;
	private boolean isFirstSync;

	/**
	 * Passes the Context to the base class and to each service that takes one; the bill service is
	 * built without it.
	 */
	public FinancialBiz(Context ctx) {
		super(ctx);
		this.typeService = new TypeService(ctx);
		this.accountService = new AccountService(ctx);
		this.newBillService = new NewBillService();
		this.personService = new PersonService(ctx);
	}

	public void initRemindlTO(RemindTO remindTO) {
		this.remindService.initRemindlTO(remindTO);
	}

	/**
	 * Returns null when the reminder service finds no row for the id; otherwise the row is wrapped
	 * in a RemindTO after the database is closed.
	 */
	public RemindTO findRemindById(int id) {
		open();
		Remind remind = this.remindService.findRemindById(this.db, id);
		close();
		RemindTO remindTO = remind == null ? null : new RemindTO(remind);
		return remindTO;
	}

	public long insertIntoRemind(Remind remind) {
		open();
		long i = this.remindService.insertIntoRemind(this.db, remind);
		close();
		return i;
	}

	public boolean updateRemind(Remind remind) {
		open();
		boolean updateResult = this.remindService
				.updateRemind(this.db, remind);
		close();
		return updateResult;
	}

	/**
	 * Takes no db handle and does no open()/close() here; the person service was given the Context
	 * and handles the database itself, as insertIntoPersons does below.
	 */
	public ArrayList<PersonTO> getAllPersons() {
		return this.personService.getAllPersons();
	}

	public PersonTO findPersonById(int id) {
		open();
		Person person = this.personService.findPersonById(this.db, id);
		close();
		PersonTO personTO = person == null ? null : new PersonTO(person);
		return personTO;
	}

	public boolean deletePerson(int id) {
		open();
		boolean deleteResult = this.personService.deletePerson(this.db, id);
		close();
		return deleteResult;
	}

	public boolean updatePerson(Person person) {
		open();
		boolean updateResult = this.personService.updatePerson(this.db, person);
		close();
		return updateResult;
	}

	public boolean insertIntoPersons(ArrayList<Person> persons) {
		return this.personService.insertIntoPersons(persons);
	}

	/**
	 * Posts a form built from clienttype 3 and the given body, sending the session cookie. It
	 * returns the children of the reply root only when the root's code attribute is "0"; a null
	 * root or any other code gives null. If NetSessionUtil reports the session as invalid, it
	 * first logs in with param and stores the new session id, so later calls reuse it.
	 */
	private NodeList syncData(LinkedHashMap<String, Object> param, String body)
			throws IOException, SAXException, ParserConfigurationException {
		NodeList nl = null;
		if (!NetSessionUtil.isValid()) {
			NetSessionUtil.sessionId = login(param);
		}
		LinkedHashMap<String, Object> contentMap = new LinkedHashMap<String, Object>();
		contentMap.put("clienttype", 3);
		contentMap.put("body", body);

		String urlStr = "https://api.ledger-sync.example/export.ashx?ac=getjournalinfo&cmprs=1";
		URL url = new URL(urlStr);
		HttpURLConnection conn = getConnection(url);
		Writer writer = null;
		try {
			// The cookie must be set before getOutputStream is called, because HttpURLConnection
			// sends its request headers once the body stream is opened.
			conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);

			OutputStream outputStream = new BufferedOutputStream(
					conn.getOutputStream());
			writer = new OutputStreamWriter(outputStream, "UTF-8");
			String contentStr = createParams(contentMap);
			writer.write(contentStr);
			writer.flush();
			// Closing the writer ends the request body before getResponse reads the reply.
			writer.close();

			Element root = getResponse(conn);
			if (root != null) {
				String code = root.getAttribute("code");
				if (code != null && "0".equals(code)) {
					nl = root.getChildNodes();
				}
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return nl;
	}

	/**
	 * Writes the DOM node back to text and re-reads it with a pull parser, remembering the last
	 * start tag so each TEXT event can be tied to its element. Text under id creates a new
	 * AccountTO, accountname fills it, and balance fills it and appends it to the list, so each
	 * account must give id before accountname and balance. For example, id 5, accountname Cash and
	 * balance 12.5 in that order give one AccountTO with remoteId 5 and balance 12.5. Parse
	 * failures are swallowed and leave the field at its default.
	 */
	private ArrayList<AccountTO> jiexiAccountData(Node accountNode)
			throws TransformerException, XmlPullParserException, IOException {
		StringWriter xmlWriter = new StringWriter();
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer trans = transFactory.newTransformer();
		trans.transform(new DOMSource(accountNode),
				new StreamResult(xmlWriter));
		// 解析节点下的元素
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xmlWriter.toString());
		parser.setInput(sr);
		int elmentType = parser.getEventType();
		ArrayList<AccountTO> toList = new ArrayList<AccountTO>();
		// Starts as an empty string so the equals checks in the TEXT branch work before any start
		// tag has been seen.
		String lastStartTag = "";
		AccountTO accountTO = null;
		while (elmentType != XmlPullParser.END_DOCUMENT) { // 解析到xml的末尾为止
			switch (elmentType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG: // 解析新的起始标签
				lastStartTag = parser.getName(); // 获取新的当前标签名
				break;
			case XmlPullParser.TEXT:
				if (lastStartTag.equals("id")) {
					accountTO = new AccountTO();
					try {
						// 先解析remoteId，标志着新账户的开始
						accountTO.remoteId = (Integer.parseInt(parser
								.getText()));
					} catch (Exception e) {
					}
				} else if (lastStartTag.equals("accountname")) {
					try {
						accountTO.accountName = parser.getText();
					} catch (Exception e) {
					}
				} else if (lastStartTag.equals("balance")) {
					try {
						accountTO.balance = Double.parseDouble(parser
								.getText());
					} catch (Exception e) {
					}
					// 如果业务逻辑严密，此处的账户应该已经被解析完毕
					toList.add(accountTO);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}

			elmentType = parser.next();
		}
		sr.close();
		return toList;
	}

	/**
	 * Uses the same approach as jiexiAccountData. Text under id creates a TypeTO with its
	 * remoteId, and text under itemname sets typeName and appends it, so id must come before
	 * itemname. Parse failures here are printed rather than ignored.
	 */
	private ArrayList<TypeTO> jiexiTypeData(Node typeNode)
			throws TransformerException, XmlPullParserException, IOException {
		StringWriter xmlWriter = new StringWriter();
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer trans = transFactory.newTransformer();
		trans.transform(new DOMSource(typeNode), new StreamResult(xmlWriter));
		// 解析节点下的元素
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xmlWriter.toString());
		parser.setInput(sr);
		int elmentType = parser.getEventType();
		ArrayList<TypeTO> toList = new ArrayList<TypeTO>();
		String lastStartTag = "";
		TypeTO typeTO = null;
		while (elmentType != XmlPullParser.END_DOCUMENT) { // 解析到xml的末尾为止
			switch (elmentType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG: // 解析新的起始标签
				lastStartTag = parser.getName(); // 获取新的当前标签名
				break;
			case XmlPullParser.TEXT:
				if (lastStartTag.equals("id")) {
					typeTO = new TypeTO();
					try {
						// 先解析remoteId，标志着新类型的开始
						typeTO.remoteId = (Integer.parseInt(parser.getText()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (lastStartTag.equals("itemname")) {
					try {
						typeTO.typeName = parser.getText();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 如果业务逻辑严谨，type应该被完成解析了
					toList.add(typeTO);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			elmentType = parser.next();
		}
		sr.close();
		return toList;
	}

	/**
	 * Returns the integer text of the bookcount element, or 0 when none appears; if several
	 * appear, the last one wins. A non-numeric count is not caught here, so a
	 * NumberFormatException goes to the caller.
	 */
	private int jiexiRecordCountData(Node recordCountNode)
			throws TransformerException, XmlPullParserException, IOException {
		int recordCount = 0;
		StringWriter xmlWriter = new StringWriter();
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer trans = transFactory.newTransformer();
		trans.transform(new DOMSource(recordCountNode), new StreamResult(
				xmlWriter));
		// 解析节点下的元素
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xmlWriter.toString());
		parser.setInput(sr);
		int elmentType = parser.getEventType();
		String lastStartTag = "";
		while (elmentType != XmlPullParser.END_DOCUMENT) { // 解析到xml的末尾为止
			switch (elmentType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG: // 解析新的起始标签
				lastStartTag = parser.getName(); // 获取新的当前标签名
				break;
			case XmlPullParser.TEXT:
				if (lastStartTag.equals("bookcount")) {
					recordCount = Integer.parseInt(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			elmentType = parser.next();
		}
		sr.close();
		return recordCount;
	}

	/**
	 * Child 0 of the reply is read as accounts, child 1 as types and child 2 as the record count,
	 * so the server must keep that order. The map holds accountTOs, typeTOs and recordCount. The
	 * method returns null when the reply code is not "0", when there are no children, or when any
	 * of the caught exceptions occurs. A bad bookcount number arrives as a NumberFormatException,
	 * which the IllegalArgumentException branch catches.
	 */
	public HashMap<String, Object> getDataSameRemote(
			LinkedHashMap<String, Object> param) {
		HashMap<String, Object> resultMap = null;
		try {
			String body = "timestamp=1970-1-1";
			NodeList nl = syncData(param, body);
			if (nl != null && nl.getLength() != 0) {
				ArrayList<AccountTO> accountTOs = jiexiAccountData(nl.item(0));
				ArrayList<TypeTO> typeTOs = jiexiTypeData(nl.item(1));
				int recordCount = jiexiRecordCountData(nl.item(2));
				resultMap = new HashMap<String, Object>();
				resultMap.put("accountTOs", accountTOs);
				resultMap.put("typeTOs", typeTOs);
				resultMap.put("recordCount", recordCount);
			}
		} catch (IllegalArgumentException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (IllegalStateException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (IOException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (SAXException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (ParserConfigurationException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (TransformerException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (XmlPullParserException e) {
			resultMap = null;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		}

		return resultMap;
	}

	/**
	 * Clears the three local tables, then runs the account, type and bill sync in that order, each
	 * from 0L. It returns true only if every step finishes; any exception is logged and gives
	 * false.
	 */
	public boolean coverLoc(LinkedHashMap<String, Object> param) {
		boolean flag = false;
		try {
			open();
			// The three deletes run in one transaction and are committed together once
			// setTransactionSuccessful has been called.
			this.db.beginTransaction();
			this.db.delete("TBL_TYPE", null, null);
			this.db.delete("TBL_ACCOUNT", null, null);
			this.db.delete("TBL_Bill", null, null);
			this.db.setTransactionSuccessful();
			this.db.endTransaction();
			// The database is closed before the sync services run; they are built from the Context
			// rather than from this.db.
			close();
			SyncAccountService syncAccountService = new SyncAccountService(
					this.ctx);
			syncAccountService.sync(param, 0L);
			SyncTypeService syncTypeService = new SyncTypeService(this.ctx);
			syncTypeService.sync(param, 0L);
			SyncBillService syncBillService = new SyncBillService(this.ctx);
			syncBillService.sync(param, 0L);
			flag = true;
		} catch (Exception e) {
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		}
		return flag;
	}

	/**
	 * Uploads all local accounts, types and bills. Only when coverWebData returns a node does it
	 * clear the local tables and refill them through the three sync services. A refused upload
	 * leaves local data as it was and returns false. Only the listed exception types are caught
	 * and turned into false; any other exception goes to the caller.
	 */
	public boolean coverWeb(LinkedHashMap<String, Object> param) {
		boolean flag = false;
		try {
			String body = createCoverWebData();
			Node respBody = coverWebData(param, body);
			if (respBody != null) {
				open();
				this.db.beginTransaction();
				this.db.delete("TBL_TYPE", null, null);
				this.db.delete("TBL_ACCOUNT", null, null);
				this.db.delete("TBL_Bill", null, null);
				this.db.setTransactionSuccessful();
				this.db.endTransaction();
				close();
				SyncAccountService syncAccountService = new SyncAccountService(
						this.ctx);
				syncAccountService.sync(param, 0L);
				SyncTypeService syncTypeService = new SyncTypeService(this.ctx);
				syncTypeService.sync(param, 0L);
				SyncBillService syncBillService = new SyncBillService(this.ctx);
				syncBillService.sync(param, 0L);
				flag = true;
			}
		} catch (IllegalArgumentException e) {
			flag = false;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (IllegalStateException e) {
			flag = false;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (IOException e) {
			flag = false;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (SAXException e) {
			flag = false;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		} catch (ParserConfigurationException e) {
			flag = false;
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		}
		return flag;
	}

	/**
	 * Builds the request bytes with createGzipByteParam and posts them with the session cookie. It
	 * returns the first child of the reply root when the root's code attribute is "0", otherwise
	 * null. The payload builder and getMultiConnection get the same boundary string, so both use
	 * the same part separator. Every exception inside the try is logged and gives null, so only
	 * the login step, which sits outside the try, can throw to coverWeb.
	 */
	private Node coverWebData(LinkedHashMap<String, Object> param, String body)
			throws IOException, SAXException, ParserConfigurationException {
		Node respBody = null;
		if (!NetSessionUtil.isValid()) {
			NetSessionUtil.sessionId = login(param);
		}
		try {
			String boundary = "------------------------469e7f440adb";
			byte[] bytesOfContent = createGzipByteParam(body, boundary);
			String urlStr = "https://api.ledger-sync.example/import.ashx?ac=maintain_data_jz&cmprs=1";
			URL url = new URL(urlStr);
			HttpURLConnection conn = getMultiConnection(url, boundary);
			OutputStream outputStream = null;
			try {
				conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
				outputStream = new BufferedOutputStream(
						conn.getOutputStream());
				outputStream.write(bytesOfContent);
				outputStream.flush();
				outputStream.close();
				Element root = getResponse(conn);
				if (root != null) {
					System.out.println(body);
					System.out.println(root.getAttribute("msg"));
					String code = root.getAttribute("code");
					if (code != null && "0".equals(code)) {
						respBody = root.getFirstChild();
					}
				}
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			String errorStr = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errorStr);
		}
		return respBody;
	}

	/**
	 * Builds the upload document: a root element with account, item and book sections, each
	 * written only when its list is non-empty. Each section holds one i element per record, with
	 * the local id as cid and the comment or content as CDATA. Types and accounts come from their
	 * own services, while bills are read through this.db between open() and close().
	 */
	private String createCoverWebData() throws IllegalArgumentException,
			IllegalStateException, IOException {
		ArrayList<Type> types = this.typeService.getAllTypeData();
		ArrayList<Account> accounts = this.accountService.getAllAccountData();
		open();
		ArrayList<Bill> bills = this.newBillService.getSomeBillData(db);
		close();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		serializer.setOutput(stringWriter);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "root");
		if (accounts.size() != 0) {
			serializer.startTag("", "account");
			for (Account account : accounts) {
				serializer.startTag("", "i");
				serializer.attribute("", "cid", String.valueOf(account.id));
				serializer.attribute("", "name", account.accountName);
				String accountComment = account.comment;
				// A null comment is written as an empty CDATA section; if writing it throws, a
				// single space is written instead.
				try {
					accountComment = accountComment == null ? ""
							: accountComment;
					serializer.cdsect(accountComment);
				} catch (Exception e) {
					serializer.cdsect(" ");
				}
				serializer.endTag("", "i");
			}
			serializer.endTag("", "account");
		}
		if (types.size() != 0) {
			serializer.startTag("", "item");
			for (Type type : types) {
				serializer.startTag("", "i");
				serializer.attribute("", "cid", String.valueOf(type.id));
				serializer.attribute("", "name", type.typeName);
				String typeComment = type.comment;
				try {
					typeComment = typeComment == null ? "" : typeComment;
					serializer.cdsect(typeComment);
				} catch (Exception e) {
					serializer.cdsect(" ");
				}
				serializer.endTag("", "i");
			}
			serializer.endTag("", "item");
		}
		if (bills.size() != 0) {
			serializer.startTag("", "book");
			for (Bill bill : bills) {
				serializer.startTag("", "i");
				serializer.attribute("", "cid", String.valueOf(bill.id));
				serializer.attribute("", "e", bill.money);
				serializer.attribute("", "inc", String.valueOf(bill.revenues));
				serializer.attribute("", "ot", String.valueOf(bill.opType));
				serializer.attribute("", "a1", String.valueOf(bill.account));
				// Bills with opType 2 carry a second account as a2; every other opType carries the
				// type id as i instead. For example, opType 2 with account 3 and outAccount 7
				// writes a1 as 3 and a2 as 7, with no i attribute.
				if (bill.opType == 2) {

					serializer.attribute("", "a2",
							String.valueOf(bill.outAccount));
				} else {
					serializer.attribute("", "i", String.valueOf(bill.type));
				}

				serializer.attribute("", "d", bill.date);
				String content = bill.content;
				try {
					content = content == null ? "" : content;
					serializer.cdsect(content);
				} catch (Exception e) {
					serializer.cdsect(" ");
				}
				serializer.endTag("", "i");
			}
			serializer.endTag("", "book");
		}
		serializer.endTag("", "root");
		serializer.endDocument();
		String data = stringWriter.toString();
		return data;
	}

}

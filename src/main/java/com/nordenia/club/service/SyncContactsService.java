package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Contacts;
import com.nordenia.club.vo.Info;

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

public class SyncContactsService extends NetService implements BaseInfo {

	private ContactsService contactsService;
	private InfoService infoService;

	public SyncContactsService(Context ctx) {
		contactsService = new ContactsService(ctx);
		infoService = new InfoService(ctx);
	}

	public String createData(long lastCTS) throws IllegalArgumentException,
			IllegalStateException, IOException {
		ArrayList<Contacts> addList = contactsService.findNewContacts();

		XmlSerializer xml = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xml.setOutput(writer);
		xml.startDocument("UTF-8", true);
		xml.startTag("", "root");
		xml.attribute("", "lastcts", String.valueOf(lastCTS));

        /* 生成<add>新增数据节点 */
		if (addList.size() != 0) {
			xml.startTag("", "add");
			for (Contacts contacts : addList) {
				xml.startTag("", "i");
				xml.attribute("", "cid", String.valueOf(contacts.id));
				xml.attribute("", "name", contacts.name);
				xml.attribute("", "mb", contacts.number);
				xml.endTag("", "i");
			}
			xml.endTag("", "add");
		}

		xml.endTag("", "root");
		xml.endDocument();
		String content = writer.toString();
		return content;
	}

	public Node syncData(LinkedHashMap<String, Object> params, String content)
			throws IOException, SAXException, ParserConfigurationException {
		Node node = null;

		if (!NetSessionUtil.isValid()) {
			NetSessionUtil.sessionId = this.login(params);
		}

		LinkedHashMap<String, Object> nparams = new LinkedHashMap<String, Object>();
		nparams.put("clienttype", 3);
		nparams.put("body", content);

		String url = "https://api.sync-service.example/import.ashx?ac=sync_person&cmprs=1";
		URL postURL = new URL(url);
		HttpURLConnection conn = this.getConnection(postURL);
		try {
			conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(os, "UTF-8");
		
			String args = this.createParams(nparams);
			writer.write(args);
			writer.flush();
			writer.close();

			Element root = this.getResponse(conn);
	        if (root != null) {
	            String code = root.getAttribute("code");
	            if(code !=null && "0".equals(code)) {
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

	public void refreshData(Node node) throws TransformerException,
			XmlPullParserException, IOException {
		StringWriter swr = new StringWriter();
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer = transFactory.newTransformer();

		transformer.transform(new DOMSource(node), new StreamResult(swr));

		XmlPullParser pullParser = Xml.newPullParser();
		StringReader reader = new StringReader(swr.toString());

		pullParser.setInput(reader);

		int elementType = pullParser.getEventType();
		String serverCTS = "0";
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		Contacts contacts = null;
		while (elementType != XmlPullParser.END_DOCUMENT) {
			switch (elementType) {
			case XmlPullParser.START_TAG:
				String tag = pullParser.getName();
				if (tag.equals("package")) {
					serverCTS = pullParser.getAttributeValue("", "webcts");
				} else if (tag.equals("i")) {
					contacts = new Contacts();
					String opType = pullParser.getAttributeValue("", "op");
					int type = Integer.parseInt(opType);

					String id, remoteId;
					switch (type) {
					case 2:
					case 21:
						id = pullParser.getAttributeValue("", "cid");
						remoteId = pullParser.getAttributeValue("", "rid");
						contacts.id = Integer.parseInt(id);
						contacts.remoteId = Integer.parseInt(remoteId);
						break;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String endTag = pullParser.getName();
				if (endTag.equals("i")) {
					list.add(contacts);
				}
				break;
			}
			elementType = pullParser.next();
		}

		boolean flag = contactsService.updateContacts(list);
		if (flag) {
			Info info = new Info(8,
					Long.parseLong(serverCTS));
			infoService.updateInfo(info);
		}

        reader.close();
	}

	public boolean sync(LinkedHashMap<String, Object> params, long lastCTS) {
		boolean flag = true;
		try {
			String bodyContent = createData(lastCTS);
			Node node = syncData(params, bodyContent);
			if (node != null) {
				refreshData(node);
			} else {
				flag = false;
			}
		} catch (IllegalArgumentException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		} catch (IllegalStateException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		} catch (IOException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		} catch (SAXException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		} catch (ParserConfigurationException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		} catch (TransformerException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		} catch (XmlPullParserException e) {
			flag = false;
			String msg = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", msg);
		}
		return flag;
	}
}

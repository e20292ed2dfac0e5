/*
 * Synchronises local account records with a remote server in three steps driven by sync.
 * createData serialises new, changed and deleted accounts to XML, and syncData posts that XML with
 * a session cookie and returns the first child of a successful response. refreshData parses the
 * reply into AccountTO objects and applies them through AccountService. The isFirstSync field is
 * set by sync from the last change timestamp and read by refreshData, so refreshData depends on
 * sync having run first. On success, the server's timestamp is stored through InfoService.
 */
package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Account;
import com.nordenia.club.vo.Info;

import java.io.BufferedOutputStream;
import java.io.IOException;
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

public class SyncAccountService extends NetService implements BaseInfo  {

	private AccountService accountService ;	
	private InfoService infoService;
	/**
	 * Set by sync before refreshData runs; true selects checkAndSyncAccounts instead of
	 * syncAccounts.
	 */
	private boolean isFirstSync;
	
	public SyncAccountService( Context ctx ) {
		accountService = new AccountService(ctx);
		infoService = new InfoService(ctx);		
	}

	/**
	 * The add, edit and del sections are written only when their lists are non-empty, so a device
	 * with no changes sends just the root element with its lastcts attribute. Added accounts carry
	 * no rid, while deleted accounts carry only rid and cts.
	 */
	public String createData( long lastCTS ) throws IllegalArgumentException, IllegalStateException, IOException  {
		ArrayList<Account> listAdd = accountService.findNewAccounts();
		ArrayList<Account> listEdit = accountService.findChangedAccounts(lastCTS);
		ArrayList<Account> listDel = accountService.findDeledAccounts();
		
		XmlSerializer xmlSerializer= Xml.newSerializer();
		StringWriter xmlStringWriter= new StringWriter();
		
		xmlSerializer.setOutput(xmlStringWriter);
		
		xmlSerializer.startDocument( "UTF-8", true );
		xmlSerializer.startTag("", "root");
		xmlSerializer.attribute("", "lastcts",String.valueOf(lastCTS));	
		if( listAdd.size() != 0 ) {
			xmlSerializer.startTag("", "add");
			for( Account data : listAdd ) {
				xmlSerializer.startTag("", "i");
				xmlSerializer.attribute("", "name", data.accountName );
				xmlSerializer.attribute("", "cid", String.valueOf(data.id));
				String cdata = data.comment;
				try{
					// Ampersands are stripped from comments before they go into CDATA; if cdsect
					// throws, a single space is written so the element still has content.
					xmlSerializer.cdsect(cdata	== null ? "" : cdata.replaceAll("&", "" )) ;
				}catch( Exception e ){
					xmlSerializer.cdsect(" ");
				}
				xmlSerializer.endTag("", "i");
			}
			xmlSerializer.endTag("", "add");				
		}
		
		if( listEdit.size() != 0 ) {
			xmlSerializer.startTag("", "edit");
			for( Account data : listEdit ) {
				xmlSerializer.startTag("", "i");
				xmlSerializer.attribute("", "name", data.accountName);
				xmlSerializer.attribute("", "cid", String.valueOf(data.id));
				xmlSerializer.attribute("", "rid", String.valueOf(data.remoteId));
				xmlSerializer.attribute("", "cts", String.valueOf(data.changeTimeSecond));
				String cdata = data.comment;
				try{					
					xmlSerializer.cdsect(cdata == null ? "" : cdata.replaceAll("&", "" ));
				}catch( Exception e ){
					xmlSerializer.cdsect(" ");
				}
				xmlSerializer.endTag("", "i");
			}
			xmlSerializer.endTag("", "edit");
		}		
		
		if( listDel.size() != 0 ) {
			xmlSerializer.startTag("", "del");
			for(Account data : listDel ) {
				xmlSerializer.startTag("", "i");
				xmlSerializer.attribute("", "rid", String.valueOf(data.remoteId));
				xmlSerializer.attribute("", "cts", String.valueOf(data.changeTimeSecond));
				xmlSerializer.endTag("", "i");
			}
			xmlSerializer.endTag("", "del");	
		}
		
		xmlSerializer.endTag("", "root");
		xmlSerializer.endDocument();
		
		String data = xmlStringWriter.toString(); 
		return data;
	}


	public Node syncData( LinkedHashMap<String, Object> user, String xml	) throws IOException, SAXException, ParserConfigurationException {
		Node node = null;
		// A new session id is fetched only when the current one is invalid; it is then sent as the
		// Cookie header.
		if (!NetSessionUtil.isValid()) {
			NetSessionUtil.sessionId = login(user);
		}
		
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("clienttype", 3);
		params.put("body", xml);	
		
		URL requestUrl = new URL("https://api.sync-server.example/import.ashx?ac=sync_jz_account&cmprs=1");		
		HttpURLConnection conn = getConnection(requestUrl);
		try {
			conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
		
			BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(bos, "UTF-8");	
			try {
				// The parameter string is built by the inherited createParams and written as
				// UTF-8; closing the writer in finally completes the request body before
				// getResponse reads the reply.
				String paramstr = createParams(params);
				writer.write(paramstr);
				writer.flush();
			} finally {
				writer.close();
			}
		
			Element docEle = getResponse(conn);
		
			if( docEle != null ) {
				String resValue = docEle.getAttribute("code");
				// Only a code attribute of "0" counts as success; any other code, or a null
				// document element, leaves node null, which sync reports as failure.
				if( resValue != null && "0".equals(resValue)) {
					node = docEle.getFirstChild();
				}
			}
		} finally {
			if( conn != null )
				conn.disconnect();
		}
		return node;
	}
	
	public void refreshData(Node node) throws TransformerException, XmlPullParserException, IOException {
		
		String webCTS = "0";
		
		StringWriter sw = new StringWriter();
		TransformerFactory tff = TransformerFactory.newInstance();
		Transformer tf = tff.newTransformer();
		// The DOM node is serialised back to text so it can be walked with the pull parser.
		tf.transform(new DOMSource(node), new StreamResult(sw));
		
		XmlPullParser xpp = Xml.newPullParser();
		StringReader read = new StringReader(sw.toString());
		
		xpp.setInput(read);
		
		int etype = xpp.getEventType();
		AccountTO to = null;
		int op = 0;
		ArrayList<AccountTO> toList = new ArrayList<AccountTO>();	
		while( etype != XmlPullParser.END_DOCUMENT) {
			switch( etype ) {
			case XmlPullParser.START_TAG:
				String tagName = xpp.getName();				
				// The package element carries the server timestamp; webCTS stays "0" only if no
				// package element appears.
				if( tagName.equals("package") ) {
					webCTS = xpp.getAttributeValue("", "webcts");
				} else if( tagName.equals("i") ) {
					to = new AccountTO();
					String id;
					String remoteId;
					String name;
					String uniq;
					
					// op code sent by the server decides which attributes are present
					op = Integer.parseInt(xpp.getAttributeValue("", "op"));
					// Attributes read for each op: 1 reads rid, u and name; 2 reads cid, rid and
					// u; 3 reads rid only; 21 reads u, cid, rid and name; 9 reads cid only. Any
					// other op sets no fields besides opCode.
					switch(op){
					case 1:
						remoteId = xpp.getAttributeValue("", "rid");
						uniq = xpp.getAttributeValue("", "u");
						name = xpp.getAttributeValue("", "name");
						
						to.remoteId = Integer.parseInt(remoteId);
						to.uniq = uniq;
						to.accountName = name;							
						break;
					case 2:
						id = xpp.getAttributeValue("", "cid");
						remoteId = xpp.getAttributeValue("", "rid");						
						uniq = xpp.getAttributeValue("", "u");
							
						to.id = Integer.parseInt(id);
						to.remoteId = Integer.parseInt(remoteId);
						to.uniq= uniq;
						break;			
					case 3:																				
						remoteId = xpp.getAttributeValue("", "rid");
							
						to.remoteId = Integer.parseInt(remoteId);
						break;						
					case 21:
						uniq = xpp.getAttributeValue("", "u");
						id = xpp.getAttributeValue("", "cid");
						remoteId = xpp.getAttributeValue("", "rid");
						name = xpp.getAttributeValue("", "name");
							
						to.uniq = uniq;
						to.id = Integer.parseInt(id);
						to.remoteId = Integer.parseInt(remoteId);
						to.accountName = name;
						break;	
					case 9:
						id = xpp.getAttributeValue("", "cid");
						to.id = Integer.parseInt(id);							
						break;	
					default:					
						break;
					}		
					to.opCode = op;
				}								
				break;						
			case XmlPullParser.TEXT:
			case XmlPullParser.CDSECT:
				// Text outside an open i element, such as whitespace between items, is ignored;
				// inside one, each text or CDATA event replaces comment, so the last chunk wins.
				if( to == null ) {
					break;
				}
				String content = xpp.getText();
				content = content == null ? "" : content.replaceAll("&", "");
				to.comment = content;	
				break;
			case XmlPullParser.END_TAG:
				if( xpp.getName().equals("i") ) {
					// The item is stored when its i element closes, and to is cleared so later
					// text is not attached to it.
					toList.add(to);
					to = null;
				}
				break;			
			}
			etype = xpp.next();
		}
		
		boolean success = false;
		if(isFirstSync){			
			success = accountService.checkAndSyncAccounts(toList);
		}else{
			success = accountService.syncAccounts(toList);
		}		
		
		// Only after the list is applied successfully is the server timestamp passed to
		// deleteFromAccount, and an Info record built from 5 and that timestamp is saved.
		if (success) {
			accountService.deleteFromAccount(webCTS);			
			Info info = new Info(5, Long.parseLong(webCTS));
			infoService.updateInfo(info);
		}
		read.close();
	}
	
	public boolean sync( LinkedHashMap<String, Object> user, long lastCTS  ) {
		boolean flag = true;
		// A lastCTS of 0 marks the first synchronisation.
		if(lastCTS == 0){
			isFirstSync = true;
		}else{
			isFirstSync = false;
		}
		try{
			String xml = createData(lastCTS);
			Node node = syncData( user, xml);
			if( node != null ) {
				refreshData(node);
			} else {
				flag = false;
			}
		}catch (IllegalArgumentException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} catch (IllegalStateException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} catch ( IOException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} catch (SAXException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} catch (ParserConfigurationException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} catch (TransformerException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		} catch (XmlPullParserException e) {			
			flag = false;
			String errInfo = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", errInfo);
		}		
		return flag;
	}	
}

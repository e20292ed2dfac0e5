/*
 * Synchronises locally stored short-term targets with a remote endpoint in three steps, which sync
 * runs in order. createData gathers new, changed and deleted targets from TargetService and writes
 * them into one XML request body. syncData posts that body with the shared session cookie and
 * returns the first child of the response root, but only when the response code is "0".
 * refreshData turns that node back into text and pull-parses each i element into a TargetTO. It
 * then passes the list to TargetService and records the server's webcts value through InfoService.
 * The isFirstSync flag is set by sync and read by refreshData, so refreshData depends on sync
 * having set it first.
 */
package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.TargetTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Info;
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
import java.util.ArrayList;
import java.util.Date;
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
 * 短期目标的同步服务
 * @ClassName: SyncTargetService
 */
public class SyncTargetService extends NetService implements BaseInfo {
    /** 短期目标的数据库服务 */
    private TargetService targetService;
    /** information表的服务 */
    private InfoService infoService;
    /** 是否是第一次同步 */
    private boolean isFirstSync;

    /**
     * 构造方法
     * @param ctx
     */
    public SyncTargetService(Context ctx) {
        // Both services are built from the same context and are assigned only here, so every sync
        // on this instance goes through the same pair.
        targetService = new TargetService(ctx);
        infoService = new InfoService(ctx);
    }

    /**
     * 生成短期目标同步的xml字符串
     * @param lastCTS
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public String createData(long lastCTS) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // The three queries feed the add, edit and del sections in that order; only the
        // changed-target query is narrowed by lastCTS, while the other two take no argument.
        ArrayList<Target> newTargets = targetService.findNewTargets();
        ArrayList<Target> changeTargets = targetService.findChangedTargets(lastCTS);
        ArrayList<Target> delTargets = targetService.findDeledTargets();

        // 创建序列对象，用于生成xml
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        serializer.setOutput(stringWriter);
        // The document is UTF-8 and standalone, and its root always carries lastcts, so a first
        // sync sends lastcts="0".
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "root");
        serializer.attribute("", "lastcts", String.valueOf(lastCTS));

        String content;

        // 生成新增短期目标同步的xml数据
        if (newTargets.size() != 0) {
            serializer.startTag("", "add");
            for (Target target : newTargets) {
                serializer.startTag("", "i");
                // Add entries identify a target only by its local id in cid and send no rid; pt is
                // written as the constant 1 here and in edit entries.
                serializer.attribute("", "adddate", String
                        .valueOf(target.addTime));
                serializer.attribute("", "enddate", String
                        .valueOf(target.estimatedEndDate));
                serializer.attribute("", "status", String.valueOf(target.status));
                serializer.attribute("", "pt", String.valueOf(1));
                serializer.attribute("", "cid", String.valueOf(target.id));
                content = target.content;
                // Content goes into a CDATA section with every '&' removed, so "a&b" is sent as
                // "ab". Null content becomes an empty section, and if writing throws, a single
                // space is written so the i element still gets a body.
                try {
                    serializer.cdsect(content == null ? "" : content
                            .replaceAll("&", ""));
                } catch (Exception e) {
                    serializer.cdsect(" ");
                }
                serializer.endTag("", "i");
            }
            serializer.endTag("", "add");
        }

        // 生成修改短期目标同步的xml数据
        if (changeTargets.size() != 0) {
            serializer.startTag("", "edit");
            for (Target target : changeTargets) {
                // Edit entries add rid and cts to the add attributes but leave out adddate.
                serializer.startTag("", "i");
                serializer.attribute("", "enddate", String
                        .valueOf(target.estimatedEndDate));
                serializer.attribute("", "status", String.valueOf(target.status));
                serializer.attribute("", "pt", String.valueOf(1));
                serializer.attribute("", "cid", String.valueOf(target.id));
                serializer
                        .attribute("", "rid", String.valueOf(target.remoteId));
                serializer.attribute("", "cts", String
                        .valueOf(target.changeTimeSecond));
                content = target.content;
                try {
                    serializer.cdsect(content == null ? "" : content
                            .replaceAll("&", ""));
                } catch (Exception e) {
                    serializer.cdsect(" ");
                }
                serializer.endTag("", "i");
            }
            serializer.endTag("", "edit");
        }

        // 生成删除短期目标同步的xml数据
        if (delTargets.size() != 0) {
            serializer.startTag("", "del");
            for (Target target : delTargets) {
                // Delete entries carry only rid and cts and have no content section.
                serializer.startTag("", "i");
                serializer
                        .attribute("", "rid", String.valueOf(target.remoteId));
                serializer.attribute("", "cts", String
                        .valueOf(target.changeTimeSecond));
                serializer.endTag("", "i");
            }
            serializer.endTag("", "del");
        }

        serializer.endTag("", "root");
        serializer.endDocument();

        // The StringWriter now holds the whole document, which becomes the body parameter that
        // syncData posts.
        String data = stringWriter.toString();

        return data;
    }

    /**
     * 同步服务端的短期目标数据
     * @param cookies
     * @param data
     * @return
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public Node syncData(LinkedHashMap<String, Object> cookies, String data)
            throws IOException, SAXException, ParserConfigurationException {
        Node node = null;

        // 如果网站的session无效，则重新登录
        if (!NetSessionUtil.isValid()) {
            // NetSessionUtil.sessionId is a static field, so a session obtained here is shared
            // with any later request that checks it; its value goes out as the Cookie header
            // below.
            NetSessionUtil.sessionId = login(cookies);
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // The request carries two parameters: clienttype fixed at 3, and body holding the XML from
        // createData. The string built from them by createParams is written as UTF-8.
        params.put("clienttype", 3);
        params.put("body", data);

        // 短期目标同步的接口地址
        URL url = new URL("https://api.notesync.example/import.ashx?ac=sync_shorttarget&cmprs=1");
        HttpURLConnection conn = getConnection(url);
        Writer writer = null;
        try {
            // The cookie is set before getOutputStream, because HttpURLConnection rejects request
            // headers once the connection has been opened for the body.
            conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            writer = new OutputStreamWriter(out, "UTF-8");
            String arg = createParams(params);
            writer.write(arg);
            writer.flush();
            writer.close();

            // Only a response whose root has code="0" yields data. DOM getAttribute returns an
            // empty string for a missing attribute, so a missing code leaves node null, and so
            // does a null root.
            Element root = getResponse(conn);
            if (root != null) {
                String code = root.getAttribute("code");

                // 如果同步成功，获取返回的xml数据
                if (code != null && "0".equals(code)) {
                    // Only the first child node is kept, and refreshData walks whatever that node
                    // is.
                    node = root.getFirstChild();
                }
            }
        } finally {
            // The writer and the connection are released even when writing or reading the response
            // throws; a close failure is swallowed so it cannot replace the original exception.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // 忽略关闭时的异常
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return node;
    }

    /**
     * 更新短期目标同步的数据
     * @param node
     * @throws TransformerException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void refreshData(Node node) throws TransformerException,
            XmlPullParserException, IOException {
        // The DOM node is serialised back to XML text by an identity Transformer so that it can be
        // walked with a pull parser.
        StringWriter buffer = new StringWriter();
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer trans = transFactory.newTransformer();
        trans.transform(new DOMSource(node), new StreamResult(buffer));
        new Date();
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(buffer.toString());
        parser.setInput(reader);
        int elmentType = parser.getEventType();
        TargetTO targetTO = null;
        // webcts defaults to "0" and is overwritten only when a package element is seen; toList
        // collects one TargetTO per closed i element, in document order.
        String webCTS = "0";
        String content;
        boolean flag;
        ArrayList<TargetTO> toList = new ArrayList<>();
        while (elmentType != XmlPullParser.END_DOCUMENT) {
            switch (elmentType) {
                case XmlPullParser.CDSECT:
                case XmlPullParser.TEXT:
                    // Text is kept only while an i element is open, so whitespace between elements
                    // arrives with targetTO null and is dropped. Each text event replaces the
                    // previous content rather than appending to it, and '&' is stripped just as on
                    // the way out.
                    if (targetTO != null) {
                        content = parser.getText();
                        targetTO.content = content == null ? "" : content
                                .replaceAll("&", "");
                    }
                    break;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("package")) {
                        webCTS = parser.getAttributeValue("", "webcts");
                    }

                    if (tagName.equals("i")) {
                        targetTO = new TargetTO();
                        // op is parsed first and decides which attributes are read. A code other
                        // than 1, 2, 3, 9 or 21 sets only opCode. A non-numeric op throws
                        // NumberFormatException, which sync catches as an
                        // IllegalArgumentException.
                        int opCode = Integer.parseInt(parser.getAttributeValue("", "op"));
                        String rid;
                        String cid;
                        String pUniqStr;
                        String pAddDateStr;
                        String pRidStr;
                        String pEndDateStr;
                        String pStatusStr;
                        // 按服务端返回的操作码处理
                        switch (opCode) {
                            // Op codes 1 and 21 read the same five attributes. rid and status must
                            // be numeric, and adddate gets a midnight time appended, so a date D
                            // is stored as "D 00:00:00".
                            case 1:
                                pStatusStr = parser.getAttributeValue("", "status");
                                pAddDateStr = parser.getAttributeValue("", "adddate");
                                pEndDateStr = parser.getAttributeValue("", "enddate");
                                pRidStr = parser.getAttributeValue("", "rid");
                                pUniqStr = parser.getAttributeValue("", "u");

                                targetTO.remoteId = Integer.parseInt(pRidStr);
                                targetTO.uniq = pUniqStr;
                                targetTO.addTime = pAddDateStr + " 00:00:00";
                                targetTO.estimatedEndDate = pEndDateStr;
                                targetTO.status = Integer.parseInt(pStatusStr);
                                break;
                            // Op code 2 pairs a local cid with a remote rid and the u value.
                            case 2:
                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");
                                pUniqStr = parser.getAttributeValue("", "u");
                                targetTO.id = Integer.parseInt(cid);
                                targetTO.remoteId = Integer.parseInt(rid);
                                targetTO.uniq = pUniqStr;
                                break;
                            // Op code 3 carries only a remote id, and op code 9 only a local id.
                            case 3:
                                rid = parser.getAttributeValue("", "rid");
                                targetTO.remoteId = Integer.parseInt(rid);
                                break;
                            case 9:
                                cid = parser.getAttributeValue("", "cid");
                                targetTO.id = Integer.parseInt(cid);
                                break;
                            case 21:
                                pStatusStr = parser.getAttributeValue("", "status");
                                pAddDateStr = parser.getAttributeValue("", "adddate");
                                pEndDateStr = parser.getAttributeValue("", "enddate");
                                pRidStr = parser.getAttributeValue("", "rid");
                                pUniqStr = parser.getAttributeValue("", "u");

                                targetTO.remoteId = Integer.parseInt(pRidStr);
                                targetTO.uniq = pUniqStr;
                                targetTO.addTime = pAddDateStr + " 00:00:00";
                                targetTO.estimatedEndDate = pEndDateStr;
                                targetTO.status = Integer.parseInt(pStatusStr);
                                break;
                            default:
                                break;
                        }
                        // opCode is set after the switch, so every branch, default included,
                        // records it.
                        targetTO.opCode = opCode;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String tagName2 = parser.getName();
                    // The TargetTO is added on its closing tag, after any content text has been
                    // read. The reference is then cleared, so text outside i elements is ignored.
                    if (tagName2.equals("i")) {
                        toList.add(targetTO);
                        targetTO = null;
                    }
                    break;
                default:
                    break;
            }
            elmentType = parser.next();
        }

        // A first sync (lastCTS 0 in sync) goes through checkAndSyncTargets and later syncs
        // through syncTargets; the boolean each returns gates the bookkeeping below.
        if (isFirstSync) {
            flag = targetService.checkAndSyncTargets(toList);
        } else {
            flag = targetService.syncTargets(toList);
        }
        // deleteFromTarget and the Info update, built from 4 and the parsed webcts, run only when
        // the update reported success; otherwise neither call is made.
        if (flag) {
            targetService.deleteFromTarget(webCTS);
            Info info = new Info(4, Long.parseLong(webCTS));
            infoService.updateInfo(info);
        }
        reader.close();
    }

    /**
     * 同步总方法
     * @param cookies
     * @param lastCTS
     * @return
     */
    public boolean sync(LinkedHashMap<String, Object> cookies, long lastCTS) {
        // Stays true only if all three steps finish and the server returned a node.
        boolean flag = true;
        String data;
        Node node;

        // 判断是否第一次同步
        if (lastCTS == 0) {
            isFirstSync = true;
        } else {
            isFirstSync = false;
        }
        // Each step consumes the previous result. A null node, meaning no code "0" response, skips
        // refreshData and makes the result false.
        try {
            data = createData(lastCTS);
            node = syncData(cookies, data);
            if (node != null) {
                refreshData(node);
            } else {
                flag = false;
            }
        } catch (IllegalArgumentException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        } catch (IllegalStateException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        } catch (IOException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        } catch (SAXException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        } catch (ParserConfigurationException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        } catch (TransformerException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        } catch (XmlPullParserException e) {
            flag = false;
            String error = CommonUtils.formatExceptionInfo(e);
            Log.e("NoteSync", error);
        }

        return flag;
    }

}

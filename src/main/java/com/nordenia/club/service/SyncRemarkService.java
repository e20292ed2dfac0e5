/*
 * Collects locally added, edited and deleted remarks into an XML document, posts it to the memo
 * sync action, and merges the server's reply through RemarkService. sync() sets isFirstSync from
 * lastCTS, createData builds the body, syncData returns the reply's first child, and refreshData
 * runs only when that child is non-null. refreshData picks its merge method from isFirstSync, so
 * it depends on sync() having set the flag. Items carry remarkType in a cname attribute where note
 * items carry a date, and no contact lookup takes place.
 */
package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.RemarkTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Info;
import com.nordenia.club.vo.Remark;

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

/**
 * 数据同步Service Remark 代码
 */
public class SyncRemarkService extends NetService implements BaseInfo {
    /**
     * Set by sync() from lastCTS and read only in refreshData. It is false until sync() first
     * runs.
     */
    private boolean isFirstSync;
    private RemarkService remarkService;
    private InfoService infoService;

    /**
     * Only RemarkService and InfoService are created here; this sync needs no contact data.
     */
    public SyncRemarkService(Context ctx) {
        remarkService = new RemarkService(ctx);
        infoService = new InfoService(ctx);
    }

    /* 创建提交到网络的数据（xml格式的字符串） */
    public String createData(long lastCTS)
            throws IllegalArgumentException, IllegalStateException,
            IOException {

        ArrayList<Remark> newRemarks = remarkService.findNewRemarks();
        // Only the edited set is filtered by lastCTS; new and deleted remarks are queried without
        // it.
        ArrayList<Remark> changeRemarks = remarkService.findChangedRemarks(lastCTS);
        ArrayList<Remark> delRemarks = remarkService.findDeledRemarks();

        XmlSerializer serializer = Xml.newSerializer();// 取得Xml序列化
        StringWriter stringWriter = new StringWriter();
        serializer.setOutput(stringWriter);// 设置内容输出目的地

        // 开始输出内容
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "root");// --<root>
        // lastcts is written even when nothing changed, so an empty upload is a root element with
        // just this attribute.
        serializer.attribute("", "lastcts", String.valueOf(lastCTS));// 节点属性

        // Empty lists produce no section element, so a run with only deletions sends a del block
        // and nothing else.
        if (newRemarks.size() != 0) {
            serializer.startTag("", "add");// 新增数据

            for (Remark remark : newRemarks) {
                serializer.startTag("", "i");
                // cname carries remark.remarkType exactly as the remark holds it.
                serializer.attribute("", "cname", remark.remarkType);
                serializer.attribute("", "cid", String.valueOf(remark.id));

                // Null content gives an empty CDATA section. Otherwise every '&' is removed, so
                // "x&y" is sent as "xy". If writing the section throws, a single space is written
                // in its place.
                String content = remark.content;
                try {
                    serializer.cdsect(content == null ? "" : content
                            .replaceAll("&", ""));
                } catch (Exception ex) {
                    serializer.cdsect(" ");
                }

                serializer.endTag("", "i");
            }
            serializer.endTag("", "add");// 新增数据结束
        }

        if (changeRemarks.size() != 0) {
            serializer.startTag("", "edit");// 编辑数据

            // Edited items add rid and cts to the cname and local id sent for new items.
            for (Remark remark : changeRemarks) {
                serializer.startTag("", "i");
                serializer.attribute("", "cname", remark.remarkType);
                serializer.attribute("", "cid", String.valueOf(remark.id));
                serializer.attribute("", "rid", String.valueOf(remark.remoteId));
                serializer.attribute("", "cts", String.valueOf(remark.changeTimeSecond));

                String content = remark.content;
                try {
                    serializer.cdsect(content == null ? "" : content.
                            replaceAll("&", ""));
                } catch (Exception ex) {
                    serializer.cdsect(" ");
                }

                serializer.endTag("", "i");
            }
            serializer.endTag("", "edit");// 编辑数据结束
        }

        if (delRemarks.size() != 0) {
            serializer.startTag("", "del");// 删除数据

            // Deleted items carry only rid and cts: no cname, local id or content.
            for (Remark remark : delRemarks) {
                serializer.startTag("", "i");
                serializer.attribute("", "rid", String.valueOf(remark.remoteId));
                serializer.attribute("", "cts", String.valueOf(remark.changeTimeSecond));
                serializer.endTag("", "i");
            }
            serializer.endTag("", "del");// 删除数据结束
        }

        serializer.endTag("", "root");// --</root>
        serializer.endDocument();

        String data = stringWriter.toString();
        return data;
    }

    /**
     * Posts the createData payload, with clienttype 3, to the memo action. Returns the first child
     * of the response root only when the root's code attribute is "0"; otherwise returns null.
     */
    public org.w3c.dom.Node syncData(
            LinkedHashMap<String, Object> cookies, String data)
            throws IOException, SAXException,
            ParserConfigurationException {
        org.w3c.dom.Node node = null;

        // A fresh login happens only when the shared session is no longer valid. Its result is
        // stored in NetSessionUtil.sessionId and sent as the Cookie header.
        if (!NetSessionUtil.isValid()) {
            NetSessionUtil.sessionId = login(cookies);
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("clienttype", 3);
        params.put("body", data);

        URL url = new URL("https://api.sync.example/import.ashx?ac=sync_memo&cmprs=1");
        HttpURLConnection conn = getConnection(url);
        Writer writer = null;
        try {
            conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
            // The form string from createParams is written as UTF-8 and closed before getResponse
            // is called, so the whole body is sent before waiting for the reply.
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            writer = new OutputStreamWriter(out, "UTF-8");
            String paramString = createParams(params);
            writer.write(paramString);
            writer.flush();
            writer.close();
            Element root = getResponse(conn); // 等待服务器返回
            if (root != null) {
                String code = root.getAttribute("code"); // 0 返回成功
                if (code != null && "0".equals(code)) {
                    // Only the root's first child is returned, and refreshData later walks that
                    // node alone.
                    node = root.getFirstChild();
                }
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            // The connection is released whether or not the request succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return node;
    }

    /**
     * Copies the result node into a string with a default Transformer and reparses it with a pull
     * parser, collecting one RemarkTO per i element. It then passes the list to RemarkService and,
     * if the merge succeeds, records the new webcts.
     */
    public void refreshData(org.w3c.dom.Node node)
            throws TransformerException, XmlPullParserException,
            IOException {
        StringWriter buffer = new StringWriter();
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer trans = transFactory.newTransformer();
        trans.transform(new DOMSource(node), new StreamResult(buffer));

        int opCode;//操作代码

        XmlPullParser parser = Xml.newPullParser();//获得XmlPullParser解析器
        StringReader reader = new StringReader(buffer.toString());

        parser.setInput(reader);
        int elmentType = parser.getEventType();
        // Keeps "0" unless a package element supplies webcts; a later package element overwrites
        // an earlier one.
        String webCTS = "0";

        ArrayList<RemarkTO> toList = new ArrayList<RemarkTO>();
        RemarkTO remarkTO = null;
        while (elmentType != XmlPullParser.END_DOCUMENT) {
            switch (elmentType) {
                case XmlPullParser.START_DOCUMENT: {
                    break;
                }

                case XmlPullParser.START_TAG: { //当前节点为开始节点 <
                    String name = parser.getName();
                    if (name.equals("package")) {
                        webCTS = parser.getAttributeValue("", "webcts");
                    } else if (name.equals("i")) {
                        remarkTO = new RemarkTO();
                        // The op attribute decides which attributes are read. An op other than 1,
                        // 2, 3, 9 or 21 leaves id and remoteId at their RemarkTO defaults, but the
                        // item is still listed.
                        opCode = Integer.parseInt(parser.getAttributeValue("", "op"));
                        // remarkType starts empty for each item and only ops 1 and 21 read cname,
                        // so items with any other op are stored with "".
                        String remarkType = "";
                        String cid;
                        String rid;
                        String uniq;
                        // 服务端返回的操作代码决定需要读取的属性
                        switch (opCode) {
                            // Op 1 reads rid and u but no cid; op 2 also reads cid.
                            case 1:
                                remarkType = parser.getAttributeValue("", "cname");

                                rid = parser.getAttributeValue("", "rid");
                                uniq = parser.getAttributeValue("", "u");

                                remarkTO.remoteId = Integer.parseInt(rid);
                                remarkTO.uniq = uniq;
                                break;
                            case 2:
                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");
                                uniq = parser.getAttributeValue("", "u");

                                remarkTO.id = Integer.parseInt(cid);
                                remarkTO.remoteId = Integer.parseInt(rid);
                                remarkTO.uniq = uniq;
                                break;

                            // Op 3 sets only remoteId, and op 9 sets only the local id.
                            case 3:
                                remarkTO.remoteId = Integer.parseInt(
                                        parser.getAttributeValue("", "rid"));
                                break;

                            case 9:
                                remarkTO.id = Integer.parseInt(
                                        parser.getAttributeValue("", "cid"));
                                break;

                            case 21:
                                remarkType = parser.getAttributeValue("", "cname");

                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");

                                remarkTO.id = Integer.parseInt(cid);
                                remarkTO.remoteId = Integer.parseInt(rid);
                                break;
                        }
                        // opCode and remarkType are set for every item, including ops with no case
                        // above. Unlike note items, no date or status fields are filled here.
                        remarkTO.opCode = opCode;
                        remarkTO.remarkType = remarkType;
                    }
                    break;
                }

                // Falls through to TEXT, so CDATA content takes the same path as plain text.
                case XmlPullParser.CDSECT: {
                }

                case XmlPullParser.TEXT: {
                    String content = parser.getText();
                    // Text seen while no item is open is ignored. Within an item, the last text
                    // event sets the content, with '&' removed.
                    if (remarkTO != null)
                        remarkTO.content = (content == null ? "" : content.replaceAll("&", ""));
                    break;
                }

                case XmlPullParser.END_TAG: { //当前节点为结束节点 />
                    String name = parser.getName();//当前节点名
                    if (name.equals("i")) {
                        // Each item is appended on its closing tag, so the list order follows the
                        // reply.
                        toList.add(remarkTO);
                        remarkTO = null;
                    }
                    break;
                }
            }
            elmentType = parser.next();
        }

        boolean flag = false;
        // A first sync goes through checkAndSyncRemarks and later syncs through syncRemarks. The
        // result gates the cleanup below.
        if (isFirstSync)//网络端数据往本地移动
            flag = remarkService.checkAndSyncRemarks(toList);
        else
            flag = remarkService.syncRemarks(toList);

        //同步完成后 删除From表中的数据 同时把最新的webcts更新至info表
        if (flag) {
            // Runs only after a successful merge: RemarkService gets webCTS, and an Info built
            // from 2 and the parsed webCTS is saved; note sync builds its Info from 1.
            remarkService.deleteFromRemark(webCTS);
            Info info = new Info(2, Long.parseLong(webCTS));
            infoService.updateInfo(info);
        }

        reader.close();
    }

    /**
     * Returns true only when a result node was received and processed without any of the listed
     * exceptions. Each caught exception is logged under one tag and turned into a false result.
     */
    public boolean sync(LinkedHashMap<String, Object> cookies, long lastCTS) {
        boolean isSucceed = true;

        // A lastCTS of 0 marks a first sync; any other value, such as 1500, clears the flag.
        if (lastCTS == 0)
            this.isFirstSync = true;
        else
            this.isFirstSync = false;

        try {
            String data = createData(lastCTS);
            org.w3c.dom.Node node = syncData(cookies, data);
            // When syncData returns null, nothing local is changed and the method reports failure.
            if (node != null)
                refreshData(node);
            else
                isSucceed = false;
        } catch (IllegalArgumentException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        } catch (IllegalStateException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        } catch (IOException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        } catch (SAXException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        } catch (ParserConfigurationException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        } catch (TransformerException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        } catch (XmlPullParserException ex) {
            isSucceed = false;
            String exinfo = CommonUtils.formatExceptionInfo(ex);
            Log.e("366Club", exinfo);
        }

        return isSucceed;
    }
}

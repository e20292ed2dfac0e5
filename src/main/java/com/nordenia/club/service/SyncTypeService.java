/*
 * Synchronises local categories with a remote endpoint in three steps, which sync runs in order.
 * createData gathers new, changed and deleted types from TypeService and writes them as one XML
 * body. syncData posts it with the shared session cookie and returns the response root's first
 * child when the code is "0". refreshData re-reads that node as text and builds a TypeTO for each
 * i element, then hands the list to TypeService and records the server's webcts through
 * InfoService. The isFirstSync flag links sync to refreshData and must be set by sync before
 * refreshData runs.
 */
package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Info;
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
 * 分类的同步服务
 * @ClassName: SyncTypeService
 */
public class SyncTypeService extends NetService implements BaseInfo {
    /** 分类的数据库服务 */
    private TypeService typeService;
    /** information表的服务 */
    private InfoService infoService;
    /** 是否是第一次同步 */
    private boolean isFirstSync;

    /**
     * 构造方法
     * @param ctx
     */
    public SyncTypeService(Context ctx) {
        // Both services share the given context and are assigned only here, so the instance always
        // uses the same pair.
        typeService = new TypeService(ctx);
        infoService = new InfoService(ctx);
    }

    /**
     * 生成分类同步的xml字符串
     * @param lastCTS
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public String createData(long lastCTS) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // Results fill the add, edit and del sections in that order; only the changed-types query
        // depends on lastCTS.
        ArrayList<Type> newTypes = typeService.findNewTypes();
        ArrayList<Type> changeTypes = typeService.findChangedTypes(lastCTS);
        ArrayList<Type> delTypes = typeService.findDeledTypes();

        // 创建序列对象，用于生成xml
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        serializer.setOutput(stringWriter);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "root");
        // The root always carries lastcts, so even an empty body reports the client's stamp, which
        // is "0" on a first sync.
        serializer.attribute("", "lastcts", String.valueOf(lastCTS));

        String content;

        // 生成新增分类同步的xml数据
        if (newTypes.size() != 0) {
            serializer.startTag("", "add");
            for (Type type : newTypes) {
                // Add entries carry the type name as an attribute and the local id as cid. The
                // name is written as is, without the '&' stripping applied to the comment.
                serializer.startTag("", "i");
                serializer.attribute("", "name", type.typeName);
                serializer.attribute("", "cid", String.valueOf(type.id));
                content = type.comment;
                // The comment goes into CDATA with '&' removed, so "x&y" becomes "xy". Null
                // becomes an empty section, and a failed write falls back to a single space.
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

        // 生成修改分类同步的xml数据
        if (changeTypes.size() != 0) {
            serializer.startTag("", "edit");
            for (Type type : changeTypes) {
                // Edit entries also send rid and cts so the server gets both ids and the change
                // stamp.
                serializer.startTag("", "i");
                serializer.attribute("", "name", type.typeName);
                serializer.attribute("", "cid", String.valueOf(type.id));
                serializer.attribute("", "rid", String.valueOf(type.remoteId));
                serializer.attribute("", "cts", String
                        .valueOf(type.changeTimeSecond));
                content = type.comment;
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

        // 生成删除分类同步的xml数据
        if (delTypes.size() != 0) {
            // Delete entries carry only rid and cts, with no name or comment.
            serializer.startTag("", "del");
            for (Type type : delTypes) {
                serializer.startTag("", "i");
                serializer.attribute("", "rid", String.valueOf(type.remoteId));
                serializer.attribute("", "cts", String
                        .valueOf(type.changeTimeSecond));
                serializer.endTag("", "i");
            }
            serializer.endTag("", "del");
        }

        serializer.endTag("", "root");
        serializer.endDocument();

        // The serialised document is returned as the body parameter for syncData.
        String data = stringWriter.toString();

        return data;
    }

    /**
     * 同步服务端的分类数据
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
            // The new session id is stored in the static NetSessionUtil.sessionId, which is sent
            // as the Cookie header below and shared with any other caller that reads it.
            NetSessionUtil.sessionId = login(cookies);
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("clienttype", 3);
        // Parameters are clienttype 3 and the XML body; createParams builds the string that is
        // written as UTF-8.
        params.put("body", data);

        // 分类同步的接口地址
        URL url = new URL("https://api.notesync.example/import.ashx?ac=sync_jz_item&cmprs=1");
        HttpURLConnection conn = getConnection(url);
        try {
            // The cookie must be set before getOutputStream, since HttpURLConnection refuses new
            // request headers once it has connected.
            conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            // The inner finally closes the writer, and with it the stream, even when createParams
            // or write throws, before the outer finally disconnects.
            Writer writer = new OutputStreamWriter(out, "UTF-8");
            try {
                String arg = createParams(params);
                writer.write(arg);
                writer.flush();
            } finally {
                writer.close();
            }

            Element root = getResponse(conn);
            if (root != null) {
                // Only code="0" yields a node. DOM getAttribute gives an empty string for a
                // missing attribute, so an absent code, like a null root, returns null.
                String code = root.getAttribute("code");

                // 如果同步成功，获取返回的xml数据
                if (code != null && "0".equals(code)) {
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
     * 更新分类同步的数据
     * @param node
     * @throws TransformerException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void refreshData(Node node) throws TransformerException,
            XmlPullParserException, IOException {
        // The DOM node is turned back into XML text by an identity Transformer so that a pull
        // parser can walk it.
        StringWriter buffer = new StringWriter();
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer trans = transFactory.newTransformer();
        trans.transform(new DOMSource(node), new StreamResult(buffer));
        CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(buffer.toString());
        parser.setInput(reader);
        int elmentType = parser.getEventType();
        TypeTO typeTO = null;
        // webcts stays "0" unless a package element provides one; toList gets one TypeTO per
        // closed i element, in order.
        String webCTS = "0";
        String content;
        boolean flag;
        ArrayList<TypeTO> toList = new ArrayList<>();
        while (elmentType != XmlPullParser.END_DOCUMENT) {
            switch (elmentType) {
                case XmlPullParser.CDSECT:
                case XmlPullParser.TEXT:
                    // Text is applied only inside an open i element. Each event overwrites the
                    // comment instead of appending, with '&' stripped as when sending.
                    content = parser.getText();
                    if (typeTO != null) {
                        typeTO.comment = content == null ? "" : content
                                .replaceAll("&", "");
                    }
                    break;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("package")) {
                        webCTS = parser.getAttributeValue("", "webcts");
                    }

                    if (tagName.equals("i")) {
                        typeTO = new TypeTO();
                        String name;
                        String rid;
                        String cid;
                        String u;
                        // A non-numeric op raises NumberFormatException, which sync catches as
                        // IllegalArgumentException. Codes not listed below set only opCode.
                        int opCode = Integer.parseInt(parser.getAttributeValue(
                                "", "op"));
                        // 按服务端返回的操作码处理
                        switch (opCode) {
                            // Op code 1 reads rid, u and name but no cid, so the TypeTO id keeps
                            // its default.
                            case 1:
                                rid = parser.getAttributeValue("", "rid");
                                u = parser.getAttributeValue("", "u");
                                name = parser.getAttributeValue("", "name");
                                typeTO.remoteId = Integer.parseInt(rid);
                                typeTO.uniq = u;
                                typeTO.typeName = name;
                                break;
                            // Op code 2 links the local cid to the remote rid and stores u.
                            case 2:
                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");
                                u = parser.getAttributeValue("", "u");
                                typeTO.id = Integer.parseInt(cid);
                                typeTO.remoteId = Integer.parseInt(rid);
                                typeTO.uniq = u;
                                break;
                            // Op code 3 gives only the remote id, and op code 9 only the local id.
                            case 3:
                                rid = parser.getAttributeValue("", "rid");
                                typeTO.remoteId = Integer.parseInt(rid);
                                break;
                            case 9:
                                cid = parser.getAttributeValue("", "cid");
                                typeTO.id = Integer.parseInt(cid);
                                break;
                            // Op code 21 reads the same fields as op code 1 plus cid, so both ids
                            // are set.
                            case 21:
                                u = parser.getAttributeValue("", "u");
                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");
                                name = parser.getAttributeValue("", "name");
                                typeTO.uniq = u;
                                typeTO.id = Integer.parseInt(cid);
                                typeTO.remoteId = Integer.parseInt(rid);
                                typeTO.typeName = name;
                                break;
                            default:
                                break;
                        }
                        // Setting opCode after the switch means every case, default included,
                        // records it.
                        typeTO.opCode = opCode;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String tagName2 = parser.getName();
                    // The TypeTO is added on its closing tag, once its comment text has been seen,
                    // and then cleared so later text is ignored.
                    if (tagName2.equals("i")) {
                        toList.add(typeTO);
                        typeTO = null;
                    }
                    break;
                default:
                    break;
            }
            elmentType = parser.next();
        }

        // A first sync uses checkAndSyncTypes and later syncs use syncTypes; the returned flag
        // decides whether the steps below run.
        if (isFirstSync) {
            flag = typeService.checkAndSyncTypes(toList);
        } else {
            flag = typeService.syncTypes(toList);
        }
        // Only after a successful update are deleteFromType and the Info update, built from 6 and
        // the parsed webcts, called.
        if (flag) {
            typeService.deleteFromType(webCTS);
            Info info = new Info(6, Long.parseLong(webCTS));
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
        // Stays true only when all steps finish and a response node came back.
        boolean flag = true;
        String data;
        Node node;

        // 判断是否第一次同步
        if (lastCTS == 0) {
            isFirstSync = true;
        } else {
            isFirstSync = false;
        }
        // A null node means the server did not answer with code "0", so refreshData is skipped and
        // the result is false.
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

/*
 * Builds an XML upload of locally added, edited and deleted notes, posts it to the schedule sync
 * action, and merges the server's reply into the local note store. sync() drives the sequence: it
 * sets isFirstSync from lastCTS, then calls createData, then syncData, and calls refreshData only
 * when a result node comes back. refreshData reads isFirstSync to choose between two NoteService
 * merge methods, so sync() has to run first for that flag to be current. After a successful merge,
 * the webcts value from the reply is passed to NoteService and saved through InfoService.
 */
package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.NoteTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Contacts;
import com.nordenia.club.vo.Info;
import com.nordenia.club.vo.Note;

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
 * 数据同步Service 日记 代码
 */
public class SyncNoteService extends NetService implements BaseInfo {
    /**
     * Set by sync(): true only when the lastCTS passed in is 0. refreshData reads it, so calling
     * refreshData on its own uses the last value set, or false before any sync call.
     */
    private boolean isFirstSync;
    private NoteService noteService;
    private InfoService infoService;
    private ContactsService contactsService;

    /**
     * All three helpers are built from the same Context and are never replaced. Only isFirstSync
     * changes after construction.
     */
    public SyncNoteService(Context ctx) {
        this.noteService = new NoteService(ctx);
        this.infoService = new InfoService(ctx);
        this.contactsService = new ContactsService(ctx);
    }

    /* 创建提交到网络的数据（xml格式的字符串） */
    public String createData(long lastCTS)
            throws IllegalArgumentException, IllegalStateException,
            IOException {

        // New and deleted notes are queried without a timestamp; only the changed set is filtered
        // by lastCTS.
        ArrayList<Note> newNotes = noteService.findNewNotes();
        ArrayList<Note> changeNotes = noteService.findChangedNotes(lastCTS);
        ArrayList<Note> delNotes = noteService.findDeledNotes();

        XmlSerializer serializer = Xml.newSerializer();// 取得Xml序列化
        StringWriter stringWriter = new StringWriter();
        serializer.setOutput(stringWriter);// 设置内容输出目的地

        // 开始输出内容
        serializer.startDocument("UTF-8", true);
        // The root always carries lastcts, even when all three lists are empty, so the smallest
        // payload is a bare root element with only that attribute.
        serializer.startTag("", "root");// --<root>
        serializer.attribute("", "lastcts", String.valueOf(lastCTS));// 节点属性

        // A section element is written only when its list is non-empty, so the server never
        // receives an empty add, edit or del block.
        if (newNotes.size() != 0) {
            serializer.startTag("", "add");// 新增数据

            for (Note note : newNotes) {
                serializer.startTag("", "i");
                serializer.attribute("", "d", note.date);
                serializer.attribute("", "cid", String.valueOf(note.id));
                // prid is added only when the note has a non-empty callName and ContactsService
                // finds a contact by that name. Otherwise the item is sent without prid.
                if (!CommonUtils.isEmptyStr(note.callName)) {
                    Contacts contacts = contactsService.findByName(note.callName);
                    if (contacts != null)
                        serializer.attribute("", "prid", String.valueOf(contacts.remoteId));
                }
                // Null content becomes an empty CDATA section; otherwise every '&' is stripped
                // first, so "a&b" is sent as "ab". If the serializer throws here, a CDATA section
                // holding a single space is written instead and the item is still closed.
                String content = note.content;
                try {
                    serializer.cdsect(content == null ? "" : note.content
                            .replaceAll("&", ""));
                } catch (Exception ex) {
                    serializer.cdsect(" ");
                }

                serializer.endTag("", "i");
            }
            serializer.endTag("", "add");// 新增数据结束
        }

        if (changeNotes.size() != 0) {
            serializer.startTag("", "edit");// 编辑数据

            // Edited items carry rid and cts besides date and local id, but never prid, even when
            // a contact name is set.
            for (Note note : changeNotes) {
                serializer.startTag("", "i");
                serializer.attribute("", "d", note.date);
                serializer.attribute("", "cid", String.valueOf(note.id));
                serializer.attribute("", "rid", String.valueOf(note.remoteId));
                serializer.attribute("", "cts", String
                        .valueOf(note.changeTimeSecond));

                String content = note.content;
                try {
                    serializer.cdsect(content == null ? "" : note.content
                            .replaceAll("&", ""));
                } catch (Exception ex) {
                    serializer.cdsect(" ");
                }

                serializer.endTag("", "i");
            }
            serializer.endTag("", "edit");// 编辑数据结束
        }

        if (delNotes.size() != 0) {
            serializer.startTag("", "del");// 删除数据

            // Deleted items carry only rid and cts, with no date, local id or content.
            for (Note note : delNotes) {
                serializer.startTag("", "i");
                serializer.attribute("", "rid", String.valueOf(note.remoteId));
                serializer.attribute("", "cts", String
                        .valueOf(note.changeTimeSecond));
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
     * Sends the createData payload as the body parameter, with clienttype 3, and returns the first
     * child of the response root. Returns null when no root is parsed or when its code attribute
     * is anything other than "0".
     */
    public org.w3c.dom.Node syncData(
            LinkedHashMap<String, Object> cookies, String data)
            throws IOException, SAXException,
            ParserConfigurationException {
        org.w3c.dom.Node node = null;

        // Logs in only when the shared session is not valid. The result replaces
        // NetSessionUtil.sessionId, which is then sent as the Cookie header on this request.
        if (!NetSessionUtil.isValid()) {
            NetSessionUtil.sessionId = login(cookies);
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("clienttype", 3);
        params.put("body", data);

        // The full outgoing XML is written to the info log before the request is made.
        Log.i("note req", data);
        URL url = new URL("https://api.sync.example/import.ashx?ac=sync_schedule&cmprs=1");
        HttpURLConnection conn = getConnection(url);
        Writer writer = null;
        try {
            conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
            // The createParams form string is written as UTF-8, and the writer is closed before
            // getResponse so the request body is complete before the reply is read.
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            writer = new OutputStreamWriter(out, "UTF-8");
            String paramString = createParams(params);
            writer.write(paramString);
            writer.flush();
            writer.close();
            // Clearing the reference lets the finally block skip a second close on the normal
            // path. The writer is closed there only when an exception left it open.
            writer = null;
            Element root = getResponse(conn); // 等待服务器返回
            if (root != null) {
                String code = root.getAttribute("code"); // 0 返回成功
                if (code != null && "0".equals(code)) {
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
            if (conn != null) {
                // The connection is disconnected on every path, including after an exception.
                conn.disconnect();
            }
        }
        return node;
    }

    /**
     * Serializes the result node back to text with a default Transformer and reparses it with a
     * pull parser. It builds one NoteTO per i element, then hands the whole list to NoteService in
     * one call.
     */
    public void refreshData(org.w3c.dom.Node node)
            throws TransformerException, XmlPullParserException,
            IOException {
        StringWriter buffer = new StringWriter();
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer trans = transFactory.newTransformer();
        trans.transform(new DOMSource(node), new StreamResult(buffer));

        String dateTime;
        String date;
        int opCode;//操作代码
        // The clock is read once, so every NoteTO built from one reply gets the same dateTime
        // string.
        Date currentDate = new Date();

        XmlPullParser parser = Xml.newPullParser();//获得XmlPullParser解析器
        StringReader reader = new StringReader(buffer.toString());
        Log.i("note rep", buffer.toString());

        parser.setInput(reader);
        int elmentType = parser.getEventType();
        // Stays "0" unless a package element with a webcts attribute is seen; the last such
        // element wins.
        String webCTS = "0";

        ArrayList<NoteTO> toList = new ArrayList<NoteTO>();
        NoteTO noteTO = null;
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
                        noteTO = new NoteTO();
                        // The op attribute decides which other attributes are read. For an op
                        // other than 1, 2, 3, 9 or 21, id and remoteId keep their NoteTO defaults,
                        // but opCode, date and dateTime are still set.
                        opCode = Integer.parseInt(parser.getAttributeValue("", "op"));
                        dateTime = CommonUtils.formatDate(currentDate, "yyyy-MM-dd HH:mm:ss");
                        // date is reset for every item and is filled only for op 1 and op 21, so
                        // items with any other op store an empty string.
                        date = "";

                        String cid;
                        String rid;
                        String uniq;
                        // 服务端返回的操作代码决定需要读取的属性
                        switch (opCode) {
                            case 1:
                                date = parser.getAttributeValue("", "d");

                                rid = parser.getAttributeValue("", "rid");
                                uniq = parser.getAttributeValue("", "u");

                                noteTO.remoteId = Integer.parseInt(rid);
                                noteTO.uniq = uniq;
                                break;
                            case 2:
                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");
                                uniq = parser.getAttributeValue("", "u");

                                noteTO.id = Integer.parseInt(cid);
                                noteTO.remoteId = Integer.parseInt(rid);
                                noteTO.uniq = uniq;
                                break;

                            case 3:
                                noteTO.remoteId = Integer.parseInt(
                                        parser.getAttributeValue("", "rid"));
                                break;

                            case 9:
                                noteTO.id = Integer.parseInt(
                                        parser.getAttributeValue("", "cid"));
                                break;

                            case 21:
                                date = parser.getAttributeValue("", "d");

                                cid = parser.getAttributeValue("", "cid");
                                rid = parser.getAttributeValue("", "rid");

                                noteTO.id = Integer.parseInt(cid);
                                noteTO.remoteId = Integer.parseInt(rid);
                                break;
                        }
                        noteTO.opCode = opCode;
                        noteTO.date = date;
                        noteTO.dateTime = dateTime;
                        //添加提醒、重复提醒、参照状态
                        noteTO.continuous = 0;
                        noteTO.status = 0;
                        noteTO.isShowAtBill = 0;
                    }
                    break;
                }

                // This empty case falls through to TEXT, so CDATA and plain text are handled the
                // same way. With next(), the pull parser reports CDATA content as TEXT anyway.
                case XmlPullParser.CDSECT: {
                }

                case XmlPullParser.TEXT: {
                    String content = parser.getText();
                    // Text outside an i element is dropped, because noteTO is null there. Inside
                    // an item, each text event replaces the content, and '&' is stripped as on
                    // upload.
                    if (noteTO != null)
                        noteTO.content = (content == null ? "" : content.replaceAll("&", ""));
                    break;
                }

                case XmlPullParser.END_TAG: { //当前节点为结束节点 />
                    String name = parser.getName();//当前节点名
                    if (name.equals("i")) {
                        // An item joins the list only when its end tag is reached, so the list
                        // keeps document order.
                        toList.add(noteTO);
                        noteTO = null;
                    }
                    break;
                }
            }
            elmentType = parser.next();
        }

        boolean flag = false;
        // A first sync uses checkAndSyncNotes and later syncs use syncNotes. The boolean each
        // returns gates the cleanup below.
        if (isFirstSync)//网络端数据往本地移动
            flag = noteService.checkAndSyncNotes(toList);
        else
            flag = noteService.syncNotes(toList);

        //同步完成后 删除From表中的数据 同时把最新的webcts更新至info表
        if (flag) {
            // Runs only after a successful merge: NoteService gets webCTS, and an Info built from
            // 1 and the parsed webCTS is saved. If the merge fails, neither step happens.
            noteService.deleteFromNote(webCTS);
            Info info = new Info(1, Long.parseLong(webCTS));
            infoService.updateInfo(info);
        }

        reader.close();
    }

    /**
     * Runs one full round trip and returns true only if a result node arrived and none of the
     * listed exceptions was thrown. Each caught exception is formatted and logged under one tag
     * rather than rethrown.
     */
    public boolean sync(LinkedHashMap<String, Object> cookies, long lastCTS) {
        boolean isSucceed = true;

        // For example, sync(cookies, 0) sets isFirstSync to true, while sync(cookies, 1500) sets
        // it to false.
        if (lastCTS == 0)
            this.isFirstSync = true;
        else
            this.isFirstSync = false;

        try {
            String data = createData(lastCTS);
            org.w3c.dom.Node node = syncData(cookies, data);
            // A null node means no parsed response or a non-zero code. refreshData is then skipped
            // and false is returned.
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

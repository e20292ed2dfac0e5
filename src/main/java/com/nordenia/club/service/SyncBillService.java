package com.nordenia.club.service;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.AccountTO;
import com.nordenia.club.to.BillTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.NetSessionUtil;
import com.nordenia.club.vo.Bill;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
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
 * 同步"我的记账"
 */
public class SyncBillService extends NetService implements BaseInfo {

    private BillService billService;
    private InfoService infoService;
    private boolean isFirstSync;

    public SyncBillService(Context ctx) {
        billService = new BillService(ctx);
        infoService = new InfoService(ctx);
    }

    public String format(String content) {
        String newContent = "";
        try {
            if (content == null) {
                newContent = "";
            } else {
                newContent = content.replaceAll("&", "");
            }
        }catch (Exception ex){

        }

        return newContent;
    }

    public String createData(long lastCTS) throws IllegalArgumentException,
            IllegalStateException, IOException {
        ArrayList<Bill> addList = billService.findNewBills();
        ArrayList<Bill> editList = billService.findChangedBills(lastCTS);
        ArrayList<Bill> delList = billService.findDeledBills();
        ArrayList<AccountTO> balanceList = billService
                .findBalanceAccounts(lastCTS);

        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", true);

        xml.startTag("", "root");
        xml.attribute("", "lastcts", String.valueOf(lastCTS));

        /* 生成<add>新增数据节点 */
        if (addList.size() != 0) {
            xml.startTag("", "add");
            for (Bill account : addList) {
                xml.startTag("", "i");
                xml.attribute("", "cid", String.valueOf(account.id));
                xml.attribute("", "e", account.money);
                xml.attribute("", "inc", String.valueOf(account.revenues));
                xml.attribute("", "ot", String.valueOf(account.opType));
                xml.attribute("", "a1", String.valueOf(account.account));

                if (account.opType == 2) {
                    xml.attribute("", "a2", String.valueOf(account.outAccount));
                } else {
                    xml.attribute("", "i", String.valueOf(account.type));
                }

                xml.attribute("", "d", account.date);

                String temp = account.content;
                if (temp == null) {
                    temp = "";
                } else {
                    temp = format(temp);
                }

                try {
                    xml.cdsect(temp);
                }catch (Exception ex){
                    xml.cdsect(" ");
                }

                xml.endTag("", "i");
            }
            xml.endTag("", "add");
        }

        /* 生成<edit>修改数据节点 */
        if (editList.size() != 0) {
            xml.startTag("", "edit");
            for (Bill account : editList) {
                xml.startTag("", "i");
                xml.attribute("", "cid", String.valueOf(account.id));
                xml.attribute("", "rid", String.valueOf(account.remoteId));
                xml.attribute("", "cts",
                        String.valueOf(account.changeTimeSecond));
                xml.attribute("", "e", account.money);
                xml.attribute("", "inc", String.valueOf(account.revenues));
                xml.attribute("", "ot", String.valueOf(account.opType));
                xml.attribute("", "a1", String.valueOf(account.account));
                if (account.opType == 2) {
                    xml.attribute("", "a2", String.valueOf(account.outAccount));
                } else {
                    xml.attribute("", "i", String.valueOf(account.type));
                }
                xml.attribute("", "d", account.date);

                String temp = account.content;
                if (temp == null) {
                    temp = "";
                } else {
                    temp = format(temp);
                }

                try {
                     xml.cdsect(temp);
                }catch (Exception ex){
                     xml.cdsect(" ");
                }

                xml.endTag("", "i");
            }
            xml.endTag("", "edit");
        }

        /* 生成<balance>余额节点 */
        if (balanceList.size() != 0) {
            xml.startTag("", "balance");
            for (AccountTO account : balanceList) {
                try {
                    GregorianCalendar gc = CommonUtils.parseGregorianCalendar(
                            account.lastBalanceTS, "yyyy-MM-dd HH:mm:ss");
                    xml.startTag("", "i");
                    xml.attribute("", "name", account.accountName);
                    xml.attribute("", "cts",
                            String.valueOf(gc.getTimeInMillis() / 1000));
                    xml.attribute("", "value", String.valueOf(account.balance));
                    xml.endTag("", "i");
                } catch (ParseException e) {
                    CommonUtils.formatExceptionInfo(e);
                }
            }
            xml.endTag("", "balance");
        }

        /* 生成<del>删除节点 */
        if (delList.size() != 0) {
            xml.startTag("", "del");
            for (Bill account : delList) {
                xml.startTag("", "i");
                xml.attribute("", "rid", String.valueOf(account.remoteId));
                xml.attribute("", "cts",
                        String.valueOf(account.changeTimeSecond));
                xml.endTag("", "i");
            }
            xml.endTag("", "del");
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

        Log.i("bill req",content);

        String url = "https://api.sync-service.example/import.ashx?ac=sync_jz_book&cmprs=1";
        URL postURL = new URL(url);
        HttpURLConnection conn = this.getConnection(postURL);
        Writer writer = null;
        try {
            conn.setRequestProperty("Cookie", NetSessionUtil.sessionId);
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            writer = new OutputStreamWriter(os, "UTF-8");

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

        return node;
    }

    public void refreshData(Node node) throws TransformerException,
            XmlPullParserException, IOException {
        StringWriter swr = new StringWriter();
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();

        transformer.transform(new DOMSource(node), new StreamResult(swr));

        String time = CommonUtils.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss");
        XmlPullParser pullParser = Xml.newPullParser();
        StringReader reader = new StringReader(swr.toString());
        Log.i("bill rep",swr.toString());
        pullParser.setInput(reader);

        int elementType = pullParser.getEventType();
        String serverCTS = "0";
        ArrayList<BillTO> list = new ArrayList<BillTO>();
        BillTO to = null;
        while (elementType != XmlPullParser.END_DOCUMENT) {
            switch (elementType) {
                case XmlPullParser.START_TAG:
                    String tag = pullParser.getName();
                    if (tag.equals("package")) {
                        serverCTS = pullParser.getAttributeValue("", "webcts");
                    } else if (tag.equals("i")) {
                        to = new BillTO();
                        String opType = pullParser.getAttributeValue("", "op");
                        int type = Integer.parseInt(opType);

                        String id, remoteId, uniq, date, money, revenues, account, balanceStr;
                        int opt, relativeId = 0;
                        switch (type) {
                            case 1:
                                date = pullParser.getAttributeValue("", "d");
                                money = pullParser.getAttributeValue("", "e");
                                remoteId = pullParser.getAttributeValue("", "rid");
                                uniq = pullParser.getAttributeValue("", "u");
                                revenues = pullParser.getAttributeValue("", "inc");
                                opt = Integer.parseInt(pullParser.getAttributeValue("", "ot"));
                                account = pullParser.getAttributeValue("", "a1");

                                String outAcc = "", inAcc = "";
                                if (opt == 2) {
                                    outAcc = pullParser.getAttributeValue("", "a2");
                                } else {
                                    inAcc = pullParser.getAttributeValue("", "i");
                                }

                                to.date = date;
                                to.revenues = Integer.parseInt(revenues);
                                to.opType = opt;
                                to.account = account;
                                to.outAccount = outAcc;
                                to.type = inAcc;
                                to.dateTime = time;
                                to.remoteId = Integer.parseInt(remoteId);
                                to.uniq = uniq;
                                to.money = money;
                                to.relativeId = relativeId;
                                break;
                            case 2:
                                id = pullParser.getAttributeValue("", "cid");
                                remoteId = pullParser.getAttributeValue("", "rid");
                                uniq = pullParser.getAttributeValue("", "u");
                                to.id = Integer.parseInt(id);
                                to.remoteId = Integer.parseInt(remoteId);
                                to.uniq = uniq;
                                break;
                            case 3:
                                remoteId = pullParser.getAttributeValue("", "rid");
                                to.remoteId = Integer.parseInt(remoteId);
                                break;
                            case 9:
                                id = pullParser.getAttributeValue("", "cid");
                                to.id = Integer.parseInt(id);
                                break;
                            case 10:
                                String accountName = pullParser.getAttributeValue("", "name");
                                balanceStr = pullParser.getAttributeValue("", "value");
                                if ("".equals(balanceStr)) {
                                    balanceStr = "0";
                                }
                                double balance = Double.parseDouble(balanceStr);

                                to.account = accountName;
                                to.money = String.valueOf(balance);
                                break;
                        case 21:
                            date = pullParser.getAttributeValue("", "d");
                            id = pullParser.getAttributeValue("", "cid");
                            money = pullParser.getAttributeValue("", "e");
                            remoteId = pullParser.getAttributeValue("", "rid");
                            uniq = pullParser.getAttributeValue("", "u");
                            revenues = pullParser.getAttributeValue("", "inc");
                            opt = Integer.parseInt(pullParser.getAttributeValue("", "ot"));
                            account = pullParser.getAttributeValue("", "a1");

                            String outAcc1 = "", inAcc1 = "";
                            if (opt == 2) {
                                outAcc1 = pullParser.getAttributeValue("", "a2");
                            } else {
                                inAcc1 = pullParser.getAttributeValue("", "i");
                            }

                            to.id = Integer.parseInt(id);
                            to.revenues = Integer.parseInt(revenues);
                            to.opType = opt;
                            to.account = account;
                            to.outAccount = outAcc1;
                            to.type = inAcc1;
                            to.date = date;
                            to.dateTime = time;
                            to.remoteId = Integer.parseInt(remoteId);
                            to.uniq = uniq;
                            to.money = money;
                            to.relativeId = relativeId;
                            break;
                        }
                        to.opCode = type;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = pullParser.getName();
                    if (endTag.equals("i")) {
                        list.add(to);
                        to = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT:
                    String temp = pullParser.getText();

                    if (temp == null) {
                        temp = "";
                    } else {
                        temp = format(temp);
                    }

                    if (to != null) {
                        to.content = temp;
                    }
                    break;
            }
            elementType = pullParser.next();
        }

        boolean flag = false;
        if (isFirstSync) {
            flag = billService.checkAndSyncBills(list, Long.parseLong(serverCTS));
        } else {
            flag = billService.syncBills(list, Long.parseLong(serverCTS));
        }

        if (flag) {
            billService.deleteFromBill(serverCTS);
            Info info = new Info(7,
                    Long.parseLong(serverCTS));
            infoService.updateInfo(info);
        }

        reader.close();
    }

    public boolean sync(LinkedHashMap<String, Object> params, long lastCTS) {
        boolean flag = true;
        if (lastCTS == 0) {
            isFirstSync = true;
        } else {
            isFirstSync = false;
        }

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

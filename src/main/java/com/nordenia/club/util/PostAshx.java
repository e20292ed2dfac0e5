/*
 * Sends an ordered map of parameters as a UTF-8 form POST through the given HttpClient, gunzips
 * the response body and parses it as XML, returning the document's root element. Any failure in
 * sending, decompressing or parsing is logged, reported through MobclickAgent and turned into a
 * null return, so callers must treat null as failure.
 */
package com.nordenia.club.util;

import android.content.Context;
import android.util.Log;

import com.nordenia.club.base.BaseInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PostAshx implements BaseInfo {

    public static Element PostAshxByParams(Context context, HttpClient objClient, String strUrl,
                                           LinkedHashMap<String, Object> objParams) {

        HttpPost objPost = new HttpPost(strUrl);

        Element objResult = null;

        // Keeps the map's insertion order; a null or empty map gives an empty form body. Keys and
        // values go through String.valueOf, so a null value is sent as the text "null".
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        if (objParams != null && !objParams.isEmpty()) {
            Set<Entry<String, Object>> objSet = objParams.entrySet();
            Iterator<Map.Entry<String, Object>> objIt = objSet.iterator();
            while (objIt.hasNext()) {
                Entry<String, Object> objItem = objIt.next();
                postParameters.add(new BasicNameValuePair(String.valueOf(objItem.getKey()), String
                        .valueOf(objItem.getValue())));
            }

        }

        HttpResponse httpResponse;
        try {
            objPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
            objPost.addHeader("Content-type", "application/x-www-form-urlencoded");

            // A failure to encode, connect or send returns null here, before any body is read.
            httpResponse = objClient.execute(objPost);

        } catch (Exception e) {
            String exceptionMsg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", exceptionMsg);
            MobclickAgent.reportError(context, exceptionMsg);
            return null;
        }

        InputStream in = null;
        try {
            // the response body is gzip-compressed XML
            in = httpResponse.getEntity().getContent();
            // The gzip header is read when this stream is built, so a body that is not gzip fails
            // here and leads to the null return below.
            GZIPInputStream gStream = new GZIPInputStream(in);

            DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off loading of external general and parameter entities, so entity
                // references in the response are not fetched; a parser without these features
                // keeps its defaults.
                objBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                objBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support these features
            }
            DocumentBuilder objBuilder = objBuilderFactory.newDocumentBuilder();
            Document objDoc = objBuilder.parse(gStream);
            objResult = objDoc.getDocumentElement();
            gStream.close();
            in.close();

        } catch (Exception e) {
            String exceptionMsg = CommonUtils.formatExceptionInfo(e);
            Log.e("366Club", exceptionMsg);
            MobclickAgent.reportError(context, exceptionMsg);
            return null;
        } finally {
            // Closes the body stream again on every exit path, including a parse failure that
            // skipped the closes above.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // already closed or the connection is gone
                }
            }
        }

        return objResult;
    }
}

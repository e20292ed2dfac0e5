package com.nordenia.club.service;

import android.content.Context;
import android.util.Xml;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.RootTO;
import com.nordenia.club.util.PostAshx;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class NetService implements BaseInfo {

	private Context ctx;

	public NetService() {

	}

	public NetService(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 登陆(判断用户是否存在)
	 * 
	 * @param params
	 * @return
	 */
	public RootTO initLogin(LinkedHashMap<String, Object> params) {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		params.put("TYPE", 4);
		Element root = PostAshx.PostAshxByParams(ctx, httpClient,
				"https://api.service.example/user.ashx?ac=login&cmprs=1", params);
		return initRootTO(root);
	}

	/**
	 * 解析Login或Registe命令
	 * 
	 * @param root
	 * @return
	 */
	public RootTO initRootTO(Element root) {
		RootTO root2 = new RootTO();
		ArrayList<String> childNames = new ArrayList<String>();
		if (null != root) {
			root2.code = root.getAttribute("code");
			root2.msg = root.getAttribute("msg");
			if (root.hasChildNodes()) {
				NodeList dataNodeList = root.getChildNodes();
				int nodeNum = dataNodeList.getLength();
				for (int j = 0; j < nodeNum; j++) {
					Element tagElement = (Element) dataNodeList.item(j);
					String name = tagElement.getAttribute("fullname").trim();
					childNames.add(name);
				}
				root2.childNames = childNames;
			}
		} else {
			root2.code = null;
			root2.msg = ctx.getString(R.string.message_connect_failure);
			root2.childNames = childNames;
		}
		return root2;
	}

	/**
	 * 注册
	 * 
	 * @param param
	 * @return
	 */
	public RootTO registe(LinkedHashMap<String, Object> param) {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		Element root = PostAshx.PostAshxByParams(ctx, httpClient,
				"https://api.service.example/user.ashx?ac=register&cmprs=1", param);
		return initRootTO(root);
	}

	protected HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("Host",
				"api.service.example");
		conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		return conn;
	}

	/**
	 * 获取服务器返回的XML根节点
	 * 
	 * @param conn
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	protected Element getResponse(HttpURLConnection conn) throws IOException,
			SAXException, ParserConfigurationException {
		Element root = null;
		if (conn == null) {
			return root;
		}
		// 获取HTTP返回的状态码
		int responseCode = conn.getResponseCode();
		if (responseCode == 301 || responseCode == 302 || responseCode == 307) {
			String locationUrl = conn.getHeaderField("location");
			URL url = new URL(locationUrl);
			HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
			root = getResponse(conn2);
		}

		if (responseCode == HttpURLConnection.HTTP_OK/* 200 */) {
			GZIPInputStream gzipInputStream = null;
			try {
				gzipInputStream = (GZIPInputStream) conn.getInputStream();
			} catch (Exception e1) {
				InputStream in = conn.getInputStream();
				if (in != null) {
					gzipInputStream = new GZIPInputStream(in);
				}
			}
			if (gzipInputStream != null) {

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = dbf.newDocumentBuilder();
				// 不解析外部实体
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId,
							String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document doc = builder.parse(gzipInputStream);
				gzipInputStream.close();
				// 获取根节点
				root = doc.getDocumentElement();
			}
		}
		return root;
	}

	/**
	 * 设置参数
	 * 
	 * @param params
	 * @return
	 */
	protected String createParams(LinkedHashMap<String, Object> params) {

		StringBuilder buf = new StringBuilder();
		if (null != params && !params.isEmpty()) {
			Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
			Map.Entry<String, Object> entry = null;
			while (it.hasNext()) {
				entry = it.next();
				buf.append(String.valueOf(entry.getKey())).append("=");
				buf.append(String.valueOf(entry.getValue())).append("&");
			}
		}
		if (buf.length() == 0) {
			return "";
		}
		return buf.substring(0, buf.length() - 1);
	}

	/**
	 * 登录(设置发送服务器的参数,获取到sessionAuth)
	 * 
	 * @param params
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	protected String login(LinkedHashMap<String, Object> params)
			throws IOException, SAXException, ParserConfigurationException {
		String result = null;
		HttpURLConnection conn = null;
		URL url = new URL("https://api.service.example/user.ashx?ac=login&cmprs=1");
		conn = getConnection(url);

		/******************* 发送请求 *******************/
		try {
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			String arg = createParams(params);

			writer.write(arg);
			writer.flush();
			writer.close();
			/******************* 接受请求 *******************/
			Element root = getResponse(conn);
			if (null != root) {
				String code = root.getAttribute("code");
				if (null != code && "0".equals(code)) {
					String cookie = conn.getHeaderField("Set-Cookie");
					result = cookie.substring(0, cookie.indexOf(";"));
				}
			}
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 创建空返回数据
	 * 
	 * @param lastCTS
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public String createEmptyData(long lastCTS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		serializer.setOutput(stringWriter);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "root");
		serializer.attribute("", "lastcts", String.valueOf(lastCTS));

		serializer.endTag("", "root");

		serializer.endDocument();

		String result = stringWriter.toString();
		return result;
	}
}

/*
 * Gives the business classes a shared base: a lazily opened SQLite database whose work runs inside
 * a transaction, and helpers that POST to the web service and parse its gzip-compressed XML
 * replies. Subclasses call open before using db and close afterwards. A network call builds a
 * connection, writes a body from createParams or createGzipByteParam, and passes the connection to
 * getResponse, whose root element login or registe then interprets.
 */
package com.nordenia.club.biz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.to.RootTO;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BaseBiz implements BaseInfo {
	protected Context ctx = null;

	protected DBHelper dbHelper = null;
	/**
	 * Stays null until the first open; subclasses use it directly between open and close.
	 */
	protected SQLiteDatabase db = null;

	public BaseBiz(Context ctx) {
		this.ctx = ctx;
	}

	// Opens the database if needed and begins a transaction that close() commits
	protected void open() {
		if (db == null || !db.isOpen()) {
			if (dbHelper == null) {
				dbHelper = DBHelper.getInstance(this.ctx, DATABASE_NAME, null,
						CURRENT_VERSION);
			}
			db = dbHelper.getWritableDatabase();
		}
		// Runs even when db was already open, so every open has to be paired with a close to end
		// its transaction.
		db.beginTransaction();
	}

	/**
	 * Marks the current transaction successful before ending it, so writes made since open are
	 * committed rather than rolled back; does nothing if db was never opened or is already closed.
	 */
	protected void close() {
		if (db != null && db.isOpen()) {
			if (db.inTransaction()) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * Returns whole days between the two instants in either order: the millisecond difference is
	 * divided by 86400000 (one day), truncating toward zero, then made positive, so 36 hours apart
	 * gives 1 either way.
	 */
	protected long getdiffer(Calendar c1, Calendar c2) {
		long diff = c1.getTimeInMillis() - c2.getTimeInMillis();
		long diffDays = Math.abs((diff / 86400000L));
		return diffDays;
	}

	/**
	 * Reads code and msg from the root's attributes and collects each child's trimmed fullname
	 * attribute in document order, casting every child node to Element. A root with no children
	 * leaves childNames at RootTO's default; a null root gives a null code, the connection-failure
	 * message and an empty list.
	 */
	public RootTO initRootTO(Element root) {
		RootTO to = new RootTO();
		ArrayList<String> nodeNames = new ArrayList<String>();
		if (root != null) {
			to.code =root.getAttribute("code");
			to.msg =root.getAttribute("msg");

			if (root.hasChildNodes()) {
				NodeList nodes = root.getChildNodes();
				int nodeNum = nodes.getLength();
				for (int index = 0; index < nodeNum; index++) {
					nodeNames.add(((Element) nodes.item(index))
							.getAttribute("fullname").trim());
				}
				to.childNames=nodeNames;
			}
		} else {
			to.code = null;
			to.msg = this.ctx.getString(R.string.message_connect_failure);
			to.childNames = nodeNames;
		}
		return to;
	}
	
	/**
	 * Prepares, but does not send, a form-encoded POST with 60-second timeouts and caching off.
	 */
	protected HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("Host",
				"api.service.example");
		conn.setRequestProperty(
				"Accept-Encoding",
				"gzip,deflate,sdch");
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);// 表示从服务器获取数据
		conn.setDoOutput(true);// 表示向服务器写数据
		return conn;
	}
	
	/**
	 * Like getConnection but multipart with 30-second timeouts; boundary must be the same string
	 * given to createGzipByteParam so the parts can be split.
	 */
	protected HttpURLConnection getMultiConnection(URL url, String boundary)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty(
				"Content-Type",
				"multipart/form-data"
						+ ";boundary="
						+ boundary);
		conn.setRequestProperty("Host",
				"api.service.example");
		conn.setRequestProperty(
				"Accept-Encoding",
				"gzip,deflate,sdch");
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);// 表示从服务器获取数据
		conn.setDoOutput(true);// 表示向服务器写数据
		return conn;
	}
	
	protected Element getResponse(HttpURLConnection conn) throws IOException,
			SAXException, ParserConfigurationException {
		Element root = null;
		if (conn != null) {
			int responseCode = conn.getResponseCode(); // 发送数据并返回响应码
			// For 301, 302 and 307 the Location target is fetched through a fresh,
			// default-configured connection and parsed recursively; that result is returned
			// because the 200 branch below is skipped for these codes.
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == 307) {
				String location = conn.getHeaderField("location"); // 获取location
				URL url = new java.net.URL(location);
				
				HttpURLConnection connTemp = (HttpURLConnection) url.openConnection();
				root = getResponse(connTemp);
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {
				GZIPInputStream gzipStream = null;
				// Uses the stream as-is when the platform has already wrapped it in a
				// GZIPInputStream; otherwise the raw body is wrapped, so any 200 reply is read as
				// gzip.
				try {
					gzipStream = (GZIPInputStream) conn.getInputStream();
				} catch (Exception e) {
					InputStream inputStream = conn.getInputStream();
					if (inputStream != null) {
						gzipStream = new GZIPInputStream(inputStream);
					}
				}

				if (gzipStream != null) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// If the parser rejects these features, parsing goes on without them.
					try {
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// the parser does not support these features
					}
					DocumentBuilder builder = dbf.newDocumentBuilder();
					Document doc = builder.parse(gzipStream);
					gzipStream.close();
					root = doc.getDocumentElement();
				}
			}
		}
		return root;
	}
	
	/**
	 * Joins entries in insertion order as key=value pairs separated by &, using String.valueOf
	 * without URL-encoding. For {ac=1, name=x} the builder holds "ac=1&name=x&" and the last
	 * character is cut; a null or empty map gives "".
	 */
	protected String createParams(LinkedHashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				sb.append(String.valueOf(e.getKey()));
				sb.append("=");
				sb.append(String.valueOf(e.getValue()));
				sb.append("&");
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		return sb.substring(0, sb.length() - 1);
	}
	
	/**
	 * If the reply's code is "0", returns the Set-Cookie header up to its first semicolon; for any
	 * other code returns the reply's msg; with no parsed reply returns null. The connection is
	 * disconnected in every case.
	 */
	protected String login(LinkedHashMap<String, Object> params)
			throws IOException, SAXException, ParserConfigurationException {
		String sessionId = null;
		URL url = new URL("https://api.service.example/user.ashx?ac=login&cmprs=1");
		HttpURLConnection conn = getConnection(url);

		try {
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			String arg = createParams(params);

			writer.write(arg);
			writer.flush();
			writer.close();

			Element root = getResponse(conn);

			if (root != null) {
				String code = root.getAttribute("code");
				String msg = root.getAttribute("msg");
				if (code != null && "0".equals(code)) {
					String cookieValue = conn
							.getHeaderField("Set-Cookie");
					sessionId = cookieValue.substring(0,
							cookieValue.indexOf(";"));
				} else {
					sessionId = msg;
				}
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return sessionId;
	}

	/**
	 * Posts like login but returns the whole reply as a RootTO, so a null response becomes the
	 * connection-failure message; I/O and parsing errors still propagate.
	 */
	protected RootTO registe(LinkedHashMap<String, Object> params)
			throws IOException, SAXException, ParserConfigurationException {
		URL url = new URL("https://api.service.example/user.ashx?ac=register&cmprs=1");
		HttpURLConnection conn = getConnection(url);
		Element root = null;
		try {
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			String arg = createParams(params);
		
			writer.write(arg);
			writer.flush();
			writer.close();
		
			root = getResponse(conn);
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
		return initRootTO(root);
	}

	/**
	 * Closes the database on garbage collection, committing any transaction still open.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Builds the multipart body in memory: text fields clientType, direct and dataType with fixed
	 * values, then a file part named data holding the gzip-compressed bytes of data, then the
	 * closing --boundary-- line, all encoded with the platform default charset.
	 */
	protected byte[] createGzipByteParam(String data, String boundary)
			throws IOException {
		final String end = "\r\n";
		final String twoHyphens = "--";

		StringBuilder bodyBuilder = new StringBuilder();

		bodyBuilder.append(twoHyphens).append(boundary).append(end);
		bodyBuilder.append(
				"Content-Disposition: form-data; name=\""
						+ "clientType" + "\"").append(end)
				.append(end);
		bodyBuilder.append(3).append(end);

		bodyBuilder.append(twoHyphens).append(boundary).append(end);
		bodyBuilder.append(
				"Content-Disposition: form-data; name=\""
						+ "direct" + "\"").append(end).append(
				end);
		bodyBuilder.append(0).append(end);

		bodyBuilder.append(twoHyphens).append(boundary).append(end);
		bodyBuilder.append(
				"Content-Disposition: form-data; name=\""
						+ "dataType" + "\"").append(end)
				.append(end);
		bodyBuilder.append("gzip").append(end);

		bodyBuilder.append(twoHyphens).append(boundary).append(end);
		bodyBuilder.append(
				"Content-Disposition: form-data; name=\""
						+ "data" + "\"; filename=\"data.xml\"")
				.append(end);
		bodyBuilder.append("Content-Transfer-Encoding: 8bit").append(end).append(
				end);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byteArrayOutputStream.write(bodyBuilder.toString().getBytes());

		byte[] gzipDataByte = GzipCompress(new ByteArrayInputStream(data
				.toString().getBytes()));
		byteArrayOutputStream.write(gzipDataByte);

		byteArrayOutputStream.write(end.getBytes());
		byteArrayOutputStream.write(twoHyphens.getBytes());
		byteArrayOutputStream.write(boundary.getBytes());
		byteArrayOutputStream.write(twoHyphens.getBytes());
		byteArrayOutputStream.write(end.getBytes());

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Compresses in 1024-byte chunks; finish must run before toByteArray so the gzip trailer is
	 * captured. Any exception is printed and null is returned.
	 */
	protected byte[] GzipCompress(InputStream in) {
		byte[] out = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			CheckedOutputStream gzipChecksum = new CheckedOutputStream(
					byteArrayOutputStream, new CRC32());
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
					gzipChecksum);
			int count;
			byte data[] = new byte[1024];
			while ((count = in.read(data, 0, 1024)) > 0) {
				gzipOutputStream.write(data, 0, count);
			}
			gzipOutputStream.finish();
			out = byteArrayOutputStream.toByteArray();
			gzipOutputStream.close();
			gzipChecksum.close();
		} catch (Exception ex) {
			System.out.print(ex);
		}
		return out;
	}

}

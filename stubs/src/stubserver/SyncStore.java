// Stand-in for the app's online sync server, which can't be had: the in-memory record store behind
// StubServer. Per owner (a user, or a team for daily reports) and module it keeps what the app's
// syncs post, gives adds remote ids, applies edits and deletes, and answers each sync with the
// records changed since the device's lastcts. Written from the app's callers only.
package stubserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class SyncStore {
	private static final String ACCOUNT = "sync_jz_account", ITEM = "sync_jz_item", BOOK = "sync_jz_book";

	private static class Rec {
		int rid;
		String u, owner, module, content;
		Map<String, String> attrs = new LinkedHashMap<>();
		long created, mts;
		boolean deleted;
	}

	private final List<Rec> recs = new ArrayList<>();
	private final Map<String, Long> lastWebcts = new HashMap<>();
	private final Map<String, Double> adj = new LinkedHashMap<>(); // owner \n account -> balance offset
	private final Map<String, Long> adjMts = new HashMap<>();
	private int nextRid = 1;

	/** One sync request of a module; returns the reply's package element. */
	String sync(String owner, String module, String xml) throws Exception {
		Element root = parse(xml);
		long lastcts = root.getAttribute("lastcts").isEmpty() ? 0 : Long.parseLong(root.getAttribute("lastcts"));
		long now = System.currentTimeMillis() / 1000;
		long mts = Math.max(now, lastWebcts.getOrDefault(owner, 0L) + 1);
		StringBuilder out = new StringBuilder();
		Set<Rec> touched = new HashSet<>();
		for (Element i : items(root, "add")) {
			Map<String, String> a = attrs(i);
			String cid = a.remove("cid");
			Rec r = ACCOUNT.equals(module) || ITEM.equals(module) ? byName(owner, module, a.get("name")) : null;
			if (r == null) {
				r = add(owner, module, a, text(i), mts, now);
			}
			touched.add(r);
			out.append(item("2", "cid", cid, "rid", String.valueOf(r.rid), "u", r.u)).append("/>");
		}
		for (Element i : items(root, "edit")) {
			Map<String, String> a = attrs(i);
			String cid = a.remove("cid");
			Rec r = live(owner, module, Integer.parseInt(a.remove("rid")));
			a.remove("cts");
			if (r == null) {
				out.append(item("3", "rid", i.getAttribute("rid"))).append("/>");
				continue;
			}
			String oldName = r.attrs.get("name");
			r.attrs.putAll(a);
			r.content = text(i);
			r.mts = mts;
			touched.add(r);
			if (oldName != null && !oldName.equals(r.attrs.get("name"))) {
				renameInBooks(owner, ACCOUNT.equals(module) ? new String[] { "a1", "a2" } : new String[] { "i" }, oldName, r.attrs.get("name"));
			}
			out.append(item("9", "cid", cid)).append("/>");
		}
		for (Element i : items(root, "del")) {
			Rec r = live(owner, module, Integer.parseInt(i.getAttribute("rid")));
			if (r != null) {
				r.deleted = true;
				r.mts = mts;
				touched.add(r);
			}
		}
		Set<String> touchedAccounts = new HashSet<>();
		for (Element i : items(root, "balance")) {
			String name = i.getAttribute("name");
			adj.put(owner + "\n" + name, Double.parseDouble(i.getAttribute("value")) - balance(owner, name, false));
			adjMts.put(owner + "\n" + name, mts);
			touchedAccounts.add(name);
		}
		if (!"sync_person".equals(module)) {
			List<Rec> changed = new ArrayList<>();
			for (Rec r : recs) {
				if (r.owner.equals(owner) && r.module.equals(module) && r.mts > lastcts && !touched.contains(r)
						&& (!r.deleted || (lastcts > 0 && r.created <= lastcts))) {
					changed.add(r);
				}
			}
			changed.sort(Comparator.comparingLong((Rec r) -> r.mts).thenComparingInt(r -> r.rid));
			for (Rec r : changed) {
				out.append(r.deleted ? item("3", "rid", String.valueOf(r.rid)) + "/>" : op1(r));
			}
		}
		if (BOOK.equals(module)) {
			for (Map.Entry<String, Long> e : adjMts.entrySet()) {
				String name = e.getKey().substring(e.getKey().indexOf('\n') + 1);
				if (e.getKey().startsWith(owner + "\n") && e.getValue() > lastcts && !touchedAccounts.contains(name)) {
					out.append(item("10", "name", name, "value", String.valueOf(balance(owner, name, true)))).append("/>");
				}
			}
		}
		lastWebcts.put(owner, Math.max(lastWebcts.getOrDefault(owner, 0L), now));
		return "<package webcts=\"" + now + "\">" + out + "</package>";
	}

	/** getjournalinfo: the owner's accounts with balances, categories and bill count. */
	String ledgerSnapshot(String owner) {
		StringBuilder accounts = new StringBuilder("<accounts>"), types = new StringBuilder("<items>");
		int count = 0;
		for (Rec r : recs) {
			if (r.deleted || !r.owner.equals(owner)) {
				continue;
			}
			if (r.module.equals(ACCOUNT)) {
				accounts.append("<a><id>").append(r.rid).append("</id><accountname>").append(esc(r.attrs.get("name")))
						.append("</accountname><balance>").append(balance(owner, r.attrs.get("name"), true)).append("</balance></a>");
			} else if (r.module.equals(ITEM)) {
				types.append("<t><id>").append(r.rid).append("</id><itemname>").append(esc(r.attrs.get("name")))
						.append("</itemname></t>");
			} else if (r.module.equals(BOOK)) {
				count += "2".equals(r.attrs.get("ot")) ? 2 : 1; // a transfer is two rows on the device
			}
		}
		return accounts + "</accounts>" + types + "</items><count><bookcount>" + count + "</bookcount></count>";
	}

	/** maintain_data_jz: the device's ledger replaces the owner's accounts, categories and bills. */
	String replaceLedger(String owner, String xml) throws Exception {
		Element root = parse(xml);
		long now = System.currentTimeMillis() / 1000;
		long mts = Math.max(now, lastWebcts.getOrDefault(owner, 0L) + 1);
		for (Rec r : recs) {
			if (r.owner.equals(owner) && !r.deleted && (r.module.equals(ACCOUNT) || r.module.equals(ITEM) || r.module.equals(BOOK))) {
				r.deleted = true;
				r.mts = mts;
			}
		}
		adj.keySet().removeIf(k -> k.startsWith(owner + "\n"));
		adjMts.keySet().removeIf(k -> k.startsWith(owner + "\n"));
		String[][] sections = { { "account", ACCOUNT }, { "item", ITEM }, { "book", BOOK } };
		for (String[] s : sections) {
			for (Element i : items(root, s[0])) {
				Map<String, String> a = attrs(i);
				a.remove("cid");
				add(owner, s[1], a, text(i), mts, now);
			}
		}
		return "<package webcts=\"" + now + "\"/>";
	}

	/** created is the webcts of the reply that hands the record's rid to its device. */
	private Rec add(String owner, String module, Map<String, String> a, String content, long mts, long created) {
		Rec r = new Rec();
		r.rid = nextRid++;
		r.u = UUID.randomUUID().toString().replace("-", "");
		r.owner = owner;
		r.module = module;
		r.attrs.putAll(a);
		r.content = content;
		r.created = created;
		r.mts = mts;
		recs.add(r);
		return r;
	}

	/** Income adds, payout subtracts; a transfer also credits its target account. */
	private double balance(String owner, String name, boolean withAdjust) {
		double sum = withAdjust ? adj.getOrDefault(owner + "\n" + name, 0.0) : 0;
		for (Rec r : recs) {
			if (!r.deleted && r.owner.equals(owner) && r.module.equals(BOOK)) {
				double e = Double.parseDouble(r.attrs.getOrDefault("e", "0"));
				double sign = "1".equals(r.attrs.get("inc")) ? 1 : -1;
				if (name.equals(r.attrs.get("a1"))) {
					sum += sign * e;
				}
				if ("2".equals(r.attrs.get("ot")) && name.equals(r.attrs.get("a2"))) {
					sum -= sign * e;
				}
			}
		}
		return Math.round(sum * 100) / 100.0;
	}

	private void renameInBooks(String owner, String[] keys, String from, String to) {
		for (Rec r : recs) {
			if (r.owner.equals(owner) && r.module.equals(BOOK)) {
				for (String k : keys) {
					if (from.equals(r.attrs.get(k))) {
						r.attrs.put(k, to);
					}
				}
			}
		}
	}

	private Rec live(String owner, String module, int rid) {
		for (Rec r : recs) {
			if (r.rid == rid && !r.deleted && r.owner.equals(owner) && r.module.equals(module)) {
				return r;
			}
		}
		return null;
	}

	private Rec byName(String owner, String module, String name) {
		for (Rec r : recs) {
			if (!r.deleted && r.owner.equals(owner) && r.module.equals(module) && r.attrs.get("name").equals(name)) {
				return r;
			}
		}
		return null;
	}

	private static String op1(Rec r) {
		StringBuilder sb = new StringBuilder(item("1", "rid", String.valueOf(r.rid), "u", r.u));
		for (Map.Entry<String, String> e : r.attrs.entrySet()) {
			String v = e.getValue();
			// a target's add date is posted with its time but read back as a date
			sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getKey().equals("adddate") && v.length() > 10 ? v.substring(0, 10) : v)).append('"');
		}
		return sb.append('>').append(r.content == null ? "" : "<![CDATA[" + r.content.replace("]]>", "]]]]><![CDATA[>") + "]]>").append("</i>").toString();
	}

	/** The opening of an i element (without its closing bracket). */
	private static String item(String op, String... kv) {
		StringBuilder sb = new StringBuilder("<i op=\"").append(op).append('"');
		for (int k = 0; k < kv.length; k += 2) {
			sb.append(' ').append(kv[k]).append("=\"").append(esc(kv[k + 1])).append('"');
		}
		return sb.toString();
	}

	static String root(String code, String msg, String children) {
		return "<root code=\"" + code + "\" msg=\"" + esc(msg) + "\">" + children + "</root>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** The i elements of the root's section of that name. */
	private static List<Element> items(Element root, String section) {
		List<Element> list = new ArrayList<>();
		for (Node s = root.getFirstChild(); s != null; s = s.getNextSibling()) {
			if (s.getNodeName().equals(section)) {
				for (Node i = s.getFirstChild(); i != null; i = i.getNextSibling()) {
					if (i instanceof Element) {
						list.add((Element) i);
					}
				}
			}
		}
		return list;
	}

	private static Map<String, String> attrs(Element i) {
		Map<String, String> a = new LinkedHashMap<>();
		NamedNodeMap m = i.getAttributes();
		for (int k = 0; k < m.getLength(); k++) {
			a.put(m.item(k).getNodeName(), m.item(k).getNodeValue());
		}
		return a;
	}

	private static String text(Element i) {
		return i.hasChildNodes() ? i.getTextContent() : null;
	}
}

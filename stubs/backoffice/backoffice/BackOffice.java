/*
 * Stand-in back office (test source root): the server's store and rules, behind BackOfficeServer.
 * It reads its users (data/users.tsv), devices (data/devices.tsv) and master data (data/tables/<Table>.tsv,
 * each file one result set of the app table of that name) from its data folder, keeps every
 * document the app posts, decides about each one (taken over with a back-office id, or rejected
 * with the reason), and answers the app's calls from what it holds: device list, downloads (all,
 * what changed since the device's last confirmed import, one partner's data, the orders it took
 * over), document statuses, stock, sales reports.
 */
package backoffice;

import backoffice.DataStream.Table;

import com.velritia.sfa.sync.Util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackOffice {

    public static class Device {
        public String id;
        public int salesmanId;
        public String salesmanName;
        public String workingSiteId;
        public String maxDiscount;
        public String paymentPrefix;
        public String paymentNo;
        public boolean inUse;
        /** When the data of the last import the device confirmed was made (0: never). */
        public long lastImport;
    }

    /** A document the app posted (one SyncMaster row) and what the back office decided about it. */
    public static class Document {
        public String deviceId, objectType, objectId, info1, info2, info3;
        public int isOnline;
        /** The document element inside the row's Data (Order, Payment, Invoice ...). */
        public Element data;
        /** "Deleted" when taken over (boId set), "Rejected" with message. */
        public String state;
        public String message;
        public Integer boId;
        public String boSiteId;
        public boolean statusSent;

        public String attr(String name) {
            String v = data == null ? "" : data.getAttribute(name);
            return v.isEmpty() ? null : v;
        }
    }

    static class Session {
        String deviceId;
        long created;
        List<byte[]> blobs = new ArrayList<>();
        List<String> objectIds = new ArrayList<>();
    }

    private final File dataDir;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Document> documents = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextSession = 0;
    /** Back-office ids of the documents taken over. */
    private int nextDocumentId = 700000;

    public BackOffice(File dataDir) throws IOException {
        this.dataDir = dataDir;
        Table u = load(new File(dataDir, "users.tsv"));
        for (Object[] row : u.rows) {
            users.put((String) u.get(row, "UserName"), (String) u.get(row, "Password"));
        }
        Table d = load(new File(dataDir, "devices.tsv"));
        for (Object[] row : d.rows) {
            Device device = new Device();
            device.id = (String) d.get(row, "DeviceId");
            device.salesmanId = (Integer) d.get(row, "SalesmanId");
            device.salesmanName = (String) d.get(row, "SalesmanName");
            device.workingSiteId = String.valueOf(d.get(row, "WorkingSiteId"));
            device.maxDiscount = String.valueOf(d.get(row, "MaxDiscount"));
            device.paymentPrefix = (String) d.get(row, "PaymentPrefix");
            device.paymentNo = String.valueOf(d.get(row, "PaymentNo"));
            devices.put(device.id, device);
        }
    }

    // ---- users and devices

    public synchronized boolean authenticate(String user, String password) {
        return password != null && password.equals(users.get(user));
    }

    public synchronized Device device(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) {
            throw new IllegalArgumentException("Dispozitiv necunoscut: " + deviceId);
        }
        return device;
    }

    public synchronized String deviceListXml() {
        StringBuilder sb = new StringBuilder("<root><NewDataSet>");
        for (Device d : devices.values()) {
            sb.append("<BODevice>");
            element(sb, "DeviceId", d.id);
            element(sb, "SalesmanId", String.valueOf(d.salesmanId));
            element(sb, "InUse", String.valueOf(d.inUse));
            element(sb, "SalesmanName", d.salesmanName);
            element(sb, "WorkingSiteId", d.workingSiteId);
            element(sb, "MaxDiscount", d.maxDiscount);
            element(sb, "PaymentPrefix", d.paymentPrefix);
            element(sb, "PaymentNo", d.paymentNo);
            sb.append("</BODevice>");
        }
        return sb.append("</NewDataSet></root>").toString();
    }

    private static void element(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    /** The device taken into use; the one it replaces (when given) is free again. */
    public synchronized void setDeviceInUse(String deviceId, String oldDeviceId) {
        Device device = device(deviceId);
        if (oldDeviceId != null && devices.containsKey(oldDeviceId) && !oldDeviceId.equals(deviceId)) {
            devices.get(oldDeviceId).inUse = false;
        }
        device.inUse = true;
    }

    /** A Tableau trusted ticket for a known user, "-1" for anyone else. */
    public synchronized String tableauTicket(String user) {
        return users.containsKey(user) ? UUID.randomUUID().toString() : "-1";
    }

    // ---- downloads

    /** Everything (complete mode, or the device never confirmed an import), else the tables changed since its last confirmed import. */
    public synchronized Session elements(String deviceId, boolean complete) throws IOException {
        Device device = device(deviceId);
        boolean all = complete || device.lastImport == 0;
        List<Table> tables = new ArrayList<>();
        for (File f : tableFiles()) {
            if (all || f.lastModified() > device.lastImport) {
                tables.add(forDevice(load(f), deviceId));
            }
        }
        return session(deviceId, tables);
    }

    /** The rows of one partner: tables with a PartnerId (or @PartnerId) column, rows of that partner whose address is empty or the one asked for. */
    public synchronized Session customerElements(String deviceId, Integer partnerId, Integer partnerAddressId) throws IOException {
        device(deviceId);
        List<Table> tables = new ArrayList<>();
        for (File f : tableFiles()) {
            Table t = forDevice(load(f), deviceId);
            int p = Math.max(t.index("PartnerId"), t.index("@PartnerId"));
            int a = Math.max(t.index("PartnerAddressId"), t.index("@PartnerAddressId"));
            if (p < 0) {
                continue;
            }
            Table scoped = t.empty();
            for (Object[] row : t.rows) {
                if (same(row[p], partnerId) && (a < 0 || row[a] == null || partnerAddressId == null || same(row[a], partnerAddressId))) {
                    scoped.rows.add(row);
                }
            }
            tables.add(scoped);
        }
        return session(deviceId, tables);
    }

    /** The orders taken over from the device (of a partner address, or the one with back-office id extOrderId), with their details and UnitOfWork. */
    public synchronized Session orderElements(String deviceId, Integer partnerAddressId, Integer extOrderId) throws IOException {
        device(deviceId);
        List<Element> orders = new ArrayList<>();
        List<Element> details = new ArrayList<>();
        Table uow = unitOfWorkTable();
        for (Document doc : documents.values()) {
            if (!"CO".equals(doc.objectType) || !"Deleted".equals(doc.state)) {
                continue;
            }
            boolean match = extOrderId != null ? extOrderId.equals(doc.boId)
                    : partnerAddressId == null || partnerAddressId.equals(partnerAddressOf(doc.attr("CustomerLocationId")));
            if (match) {
                orders.add(doc.data);
                details.addAll(children(doc.data, "OrderDetail"));
                uow.rows.add(unitOfWorkRow(doc));
            }
        }
        Table o = attributesTable("Orders", orders);
        o.column("DetailsSynced", DataStream.INT);
        for (int i = 0; i < o.rows.size(); i++) {
            Object[] row = Arrays.copyOf(o.rows.get(i), o.columns.size());
            row[row.length - 1] = 1;
            o.rows.set(i, row);
        }
        return session(deviceId, Arrays.asList(o, attributesTable("OrderDetail", details), uow));
    }

    /** The data of the last import the device confirms is now on the device. */
    public synchronized void importComplete(String deviceId, String sessionId) {
        Session s = sessions.get(sessionId);
        if (s != null && s.deviceId.equals(deviceId)) {
            device(deviceId).lastImport = s.created;
        }
    }

    public synchronized List<byte[]> sessionData(String sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            throw new IllegalArgumentException("Sesiune necunoscuta: " + sessionId);
        }
        return s.blobs;
    }

    private Session session(String deviceId, List<Table> tables) throws IOException {
        Session s = new Session();
        s.deviceId = deviceId;
        s.created = System.currentTimeMillis();
        for (Table t : tables) {
            s.blobs.add(gzip(DataStream.write(Collections.singletonList(t))));
        }
        sessions.put("S" + (++nextSession), s);
        return s;
    }

    public synchronized String sessionId(Session s) {
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue() == s) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---- documents

    /** Records every SyncMaster row of a posted NewDataSet and decides about each document. */
    public synchronized List<Document> receive(String deviceId, byte[] compressed) throws Exception {
        device(deviceId);
        String xml = new String(Util.decompressData(compressed), StandardCharsets.UTF_8);
        org.w3c.dom.Document dataSet = parse(xml);
        List<Document> received = new ArrayList<>();
        NodeList rows = dataSet.getElementsByTagName("SyncMaster");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            Document doc = new Document();
            doc.deviceId = text(row, "DeviceId");
            doc.objectType = text(row, "ObjectType");
            doc.objectId = text(row, "ObjectId");
            doc.info1 = text(row, "Info1");
            doc.info2 = text(row, "Info2");
            doc.info3 = text(row, "Info3");
            doc.isOnline = "1".equals(text(row, "IsOnline")) ? 1 : 0;
            List<Element> content = children(parse(text(row, "Data")).getDocumentElement(), null);
            doc.data = content.isEmpty() ? null : content.get(0);
            decide(doc);
            documents.remove(doc.objectId);
            documents.put(doc.objectId, doc);
            received.add(doc);
            System.out.println("back office: " + doc.objectType + " " + doc.objectId + " from " + deviceId + ": " + doc.state + (doc.message != null ? " (" + doc.message + ")" : ""));
        }
        return received;
    }

    private void decide(Document doc) throws IOException {
        String reason = null;
        if ("CO".equals(doc.objectType)) {
            List<Element> lines = children(doc.data, "OrderDetail");
            if (!knownLocation(doc.attr("CustomerLocationId"))) {
                reason = "Adresa clientului nu exista in back office";
            } else if (lines.isEmpty()) {
                reason = "Comanda nu are produse";
            }
            for (Element line : lines) {
                if (reason == null && !knownItem(line.getAttribute("ItemId"))) {
                    reason = "Articol necunoscut: " + line.getAttribute("ItemId");
                } else if (reason == null && number(line.getAttribute("Qty")) <= 0) {
                    reason = "Cantitate invalida pentru articolul " + line.getAttribute("ItemId");
                }
            }
        } else if ("I".equals(doc.objectType)) {
            if (!knownLocation(doc.attr("LocationId"))) {
                reason = "Adresa clientului nu exista in back office";
            } else if (number(doc.attr("Amount")) <= 0) {
                reason = "Suma incasata trebuie sa fie mai mare decat 0";
            }
        }
        doc.state = reason == null ? "Deleted" : "Rejected";
        doc.message = reason;
        doc.boId = reason == null ? ++nextDocumentId : null;
        doc.boSiteId = reason == null ? device(doc.deviceId).workingSiteId : null;
        doc.statusSent = false;
    }

    public synchronized Document document(String objectId) {
        return documents.get(objectId);
    }

    public synchronized List<Document> documents() {
        return new ArrayList<>(documents.values());
    }

    /** The statuses of the device's documents not yet acknowledged, as UnitOfWork rows (null when there is none). */
    public synchronized byte[] status(String deviceId, String[] sessionId) throws IOException {
        device(deviceId);
        Table uow = unitOfWorkTable();
        Session s = new Session();
        s.deviceId = deviceId;
        s.created = System.currentTimeMillis();
        for (Document doc : documents.values()) {
            if (doc.deviceId.equals(deviceId) && !doc.statusSent) {
                uow.rows.add(unitOfWorkRow(doc));
                s.objectIds.add(doc.objectId);
            }
        }
        sessionId[0] = "S" + (++nextSession);
        sessions.put(sessionId[0], s);
        return uow.rows.isEmpty() ? null : gzip(DataStream.write(Collections.singletonList(uow)));
    }

    public synchronized void statusComplete(String deviceId, String sessionId) {
        Session s = sessions.get(sessionId);
        if (s != null && s.deviceId.equals(deviceId)) {
            for (String id : s.objectIds) {
                documents.get(id).statusSent = true;
            }
        }
    }

    /** Removes an order taken over (an online order the device deletes); false when there is none with that id. */
    public synchronized boolean deleteOrder(String deviceId, int boId) {
        for (Document doc : documents.values()) {
            if (doc.deviceId.equals(deviceId) && Integer.valueOf(boId).equals(doc.boId) && "CO".equals(doc.objectType)) {
                documents.remove(doc.objectId);
                return true;
            }
        }
        return false;
    }

    private static Table unitOfWorkTable() {
        return new Table("UnitOfWork").column("ObjectId", DataStream.STRING).column("ObjectType", DataStream.STRING)
                .column("ObjectState", DataStream.STRING).column("CustomerId", DataStream.STRING)
                .column("CharismaId", DataStream.INT).column("CharismaSiteId", DataStream.STRING)
                .column("Message", DataStream.STRING).column("IsOnline", DataStream.INT);
    }

    private static Object[] unitOfWorkRow(Document doc) {
        return new Object[] { doc.objectId, doc.objectType, doc.state, doc.attr("CustomerId"), doc.boId, doc.boSiteId, doc.message, doc.isOnline };
    }

    // ---- stock and reports

    /** Stock of the items as the order screen reloads it: the quantities of the orders taken over are unfilled. */
    public synchronized Map<String, Table> stock(String deviceId) throws IOException {
        device(deviceId);
        Map<String, Table> result = new LinkedHashMap<>();
        for (String name : new String[] { "Item", "ItemStockBySite" }) {
            Table t = load(new File(dataDir, "tables/" + name + ".tsv"));
            Table s = new Table(name);
            String[] columns = name.equals("Item")
                    ? new String[] { "InitialStock", "UnfilledOrdersQtty", "VANInitialStock", "ItemId", "MeasuringUnitId" }
                    : new String[] { "Stock", "UnfilledOrdersQtty", "ItemId", "MeasuringUnitId", "WorkingSiteId" };
            for (String c : columns) {
                s.column(c, DataStream.DOUBLE);
            }
            for (Object[] row : t.rows) {
                Object[] out = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    Object v = t.get(row, columns[i]);
                    out[i] = v == null ? 0 : v;
                }
                out[1] = number(String.valueOf(out[1])) + ordered(String.valueOf(t.get(row, "ItemId")), String.valueOf(t.get(row, "MeasuringUnitId")));
                s.rows.add(out);
            }
            result.put(name, s);
        }
        return result;
    }

    private double ordered(String itemId, String measuringUnitId) {
        double qty = 0;
        for (Document doc : documents.values()) {
            if ("CO".equals(doc.objectType) && "Deleted".equals(doc.state)) {
                for (Element line : children(doc.data, "OrderDetail")) {
                    if (same(line.getAttribute("ItemId"), itemId) && same(line.getAttribute("MeasuringUnitId"), measuringUnitId)) {
                        qty += number(line.getAttribute("Qty"));
                    }
                }
            }
        }
        return qty;
    }

    /** Sales report: one row per document taken over in the period, type 0 invoices, 1 orders. */
    public synchronized Table salesReport(int salesmanId, long from, long to, String client, String location, int type, boolean salesmanOnly) {
        List<String> types = type == 0 ? Arrays.asList("F", "BF", "AI") : Collections.singletonList("CO");
        Table t = new Table("SalesReport").column("DocumentNo", DataStream.STRING).column("DocumentDate", DataStream.STRING)
                .column("CustomerName", DataStream.STRING).column("LocationName", DataStream.STRING).column("Value", DataStream.DOUBLE);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        for (Document doc : documents.values()) {
            Date date = date(doc.attr("InternalDate"));
            String customer = doc.attr("CustomerName") != null ? doc.attr("CustomerName") : doc.info3;
            String place = doc.attr("LocationName") != null ? doc.attr("LocationName") : "";
            if (!types.contains(doc.objectType) || !"Deleted".equals(doc.state) || date == null
                    || date.getTime() < from || date.getTime() > to
                    || (salesmanOnly && devices.get(doc.deviceId).salesmanId != salesmanId)
                    || !contains(customer, client) || !contains(place, location)) {
                continue;
            }
            t.row(doc.info1, format.format(date), customer, place, number(doc.attr("TotalValue")));
        }
        return t;
    }

    /** A report of CustomReports as PDF: 1 the device's sales by customer, 2 its payments. */
    public synchronized byte[] report(int reportId, String deviceId) throws IOException {
        device(deviceId);
        List<String> lines = new ArrayList<>();
        Map<String, Double> byCustomer = new LinkedHashMap<>();
        for (Document doc : documents.values()) {
            if (!doc.deviceId.equals(deviceId) || !"Deleted".equals(doc.state)) {
                continue;
            }
            String customer = doc.attr("CustomerName") != null ? doc.attr("CustomerName") : doc.info3;
            if (reportId == 1 && Arrays.asList("CO", "F", "BF", "AI").contains(doc.objectType)) {
                byCustomer.merge(customer, number(doc.attr("TotalValue")), Double::sum);
            } else if (reportId == 2 && "I".equals(doc.objectType)) {
                lines.add(doc.info1 + "  " + doc.info2 + "  " + customer + "  " + String.format("%.2f", number(doc.attr("Amount"))));
            }
        }
        for (Map.Entry<String, Double> e : byCustomer.entrySet()) {
            lines.add(e.getKey() + "  " + String.format("%.2f", e.getValue()));
        }
        String title = null;
        Table reports = table("CustomReports");
        for (Object[] row : reports.rows) {
            if (same(reports.get(row, "ReportId"), reportId)) {
                title = (String) reports.get(row, "Name");
            }
        }
        if (title == null) {
            throw new IllegalArgumentException("Raport necunoscut: " + reportId);
        }
        return pdf(title + " - " + device(deviceId).salesmanName, lines);
    }

    /** A one-page PDF of text lines (Helvetica). */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 800 Td (" + pdfText(title) + ") Tj /F1 11 Tf");
        for (String line : lines) {
            text.append(" 0 -18 Td (").append(pdfText(line)).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            sb.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c < 256 ? String.valueOf(c) : "?");
        }
        return sb.toString();
    }

    // ---- logs and files

    public synchronized void log(String deviceId, byte[] compressed) {
        logs.add(deviceId + ": " + new String(Util.decompressData(compressed), StandardCharsets.UTF_8));
    }

    public synchronized void file(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    // ---- data files

    private File[] tableFiles() {
        File[] list = new File(dataDir, "tables").listFiles((dir, name) -> name.endsWith(".tsv"));
        Arrays.sort(list);
        return list;
    }

    public Table table(String name) throws IOException {
        return load(new File(dataDir, "tables/" + name + ".tsv"));
    }

    /**
     * A data file: '#' comment lines, a header of Name[:type] (type text, int, long, real, bool, or
     * date: a day sent as epoch seconds of its midnight), then tab-separated rows; an empty cell is
     * null. "{today+N}" is the day N days from today (in a text column as yyyy-MM-dd).
     */
    static Table load(File file) throws IOException {
        Table t = new Table(file.getName().replace(".tsv", ""));
        List<String> kinds = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (t.columns.isEmpty()) {
                for (String cell : cells) {
                    String[] p = cell.split(":");
                    String kind = p.length > 1 ? p[1] : "text";
                    kinds.add(kind);
                    t.column(p[0], kind.equals("int") ? DataStream.INT : kind.equals("long") || kind.equals("date") ? DataStream.LONG
                            : kind.equals("real") ? DataStream.DOUBLE : kind.equals("bool") ? DataStream.BOOL : DataStream.STRING);
                }
                continue;
            }
            Object[] row = new Object[t.columns.size()];
            for (int i = 0; i < row.length && i < cells.length; i++) {
                row[i] = value(cells[i], kinds.get(i));
            }
            t.rows.add(row);
        }
        return t;
    }

    private static Object value(String cell, String kind) {
        if (cell.isEmpty()) {
            return null;
        }
        if (cell.startsWith("{today")) {
            LocalDate day = LocalDate.now().plusDays(Integer.parseInt(cell.substring(6, cell.length() - 1).replace("+", "")));
            return kind.equals("date") ? (Object) day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() : day.toString();
        }
        switch (kind) {
            case "int":
                return Integer.valueOf(cell);
            case "long":
                return Long.valueOf(cell);
            case "real":
                return Double.valueOf(cell);
            case "bool":
                return cell.equals("1") || cell.equalsIgnoreCase("true");
            case "date":
                return LocalDate.parse(cell).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            default:
                return cell;
        }
    }

    /** Rows with an @DeviceId are meant for that device only. */
    private static Table forDevice(Table t, String deviceId) {
        int d = t.index("@DeviceId");
        if (d < 0) {
            return t;
        }
        Table mine = t.empty();
        for (Object[] row : t.rows) {
            if (row[d] == null || deviceId.equals(row[d])) {
                mine.rows.add(row);
            }
        }
        return mine;
    }

    private boolean knownLocation(String locationId) throws IOException {
        if (locationId != null && contains(table("CustomerLocation"), "ObjectId", locationId)) {
            return true;
        }
        Document doc = locationId == null ? null : documents.get(locationId);
        return doc != null && "CL".equals(doc.objectType) && "Deleted".equals(doc.state);
    }

    private boolean knownItem(String itemId) throws IOException {
        return contains(table("Item"), "ItemId", itemId);
    }

    private Integer partnerAddressOf(String locationId) {
        try {
            Table uow = table("UnitOfWork");
            for (Object[] row : uow.rows) {
                if (same(uow.get(row, "ObjectId"), locationId)) {
                    return (Integer) uow.get(row, "CharismaId");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Document doc = documents.get(locationId);
        return doc == null ? null : doc.boId;
    }

    private static boolean contains(Table t, String column, String value) {
        for (Object[] row : t.rows) {
            if (same(t.get(row, column), value)) {
                return true;
            }
        }
        return false;
    }

    // ---- small helpers

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    private static boolean contains(String text, String part) {
        return part == null || part.isEmpty() || (text != null && text.toLowerCase().contains(part.toLowerCase()));
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A document date as the app writes it: epoch seconds, or yyyy-MM-dd[ HH:mm:ss]. */
    private static Date date(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new Date(Long.parseLong(s) * 1000);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s.replace('T', ' '));
            } catch (java.text.ParseException e1) {
                return null;
            }
        }
    }

    /** A table of the given name from elements: a column per attribute met, texts (SQLite converts them by the column's type). */
    private static Table attributesTable(String name, List<Element> elements) {
        Table t = new Table(name);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Element e : elements) {
            Map<String, String> values = new LinkedHashMap<>();
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                if (!a.getNodeValue().isEmpty()) {
                    values.put(a.getNodeName(), a.getNodeValue());
                    if (t.index(a.getNodeName()) < 0) {
                        t.column(a.getNodeName(), DataStream.STRING);
                    }
                }
            }
            rows.add(values);
        }
        // The key goes first (DataStream writes the first column last, where a value is required).
        int key = t.index(name.equals("Orders") ? "ObjectId" : "OrderDetailId");
        if (key > 0) {
            Collections.swap(t.columns, 0, key);
        }
        for (Map<String, String> values : rows) {
            Object[] row = new Object[t.columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = values.get(t.columns.get(i));
            }
            t.rows.add(row);
        }
        return t;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) {
            return list;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0).getTextContent();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(data);
        zip.close();
        return bytes.toByteArray();
    }

    private static org.w3c.dom.Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}

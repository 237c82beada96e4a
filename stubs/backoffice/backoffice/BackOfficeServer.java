/*
 * Stand-in back office (test source root): a small HTTP server on 127.0.0.1 that speaks the app's
 * protocol. Protobuf web API (webapiclient.ApiServiceClient) under /api/SyncService/<Action>,
 * the JSON methods (tasks.HttpAsyncConnection) under .../syncmaster.asmx/<Method>, and the road
 * directions of maps (DirectionsHandler) under /api/route/. The work is done by BackOffice, from
 * the data folder it is given. Point the app at it with the server address
 * http://127.0.0.1:<port>/backoffice/syncmaster.asmx (Options tab).
 * Run: main(port [, data folder]), the data folder defaulting to stubs/backoffice/data.
 */
package backoffice;

import backoffice.DataStream.Table;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.DataMember;
import com.velritia.sfa.webapiclient.DescriptorBuilder;
import com.velritia.sfa.webapiclient.ProtoSerializer;
import com.velritia.sfa.webapiclient.WebServiceException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackOfficeServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final BackOffice office;

    public BackOfficeServer(int port, File dataDir) throws IOException {
        office = new BackOffice(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/api/route/", new DirectionsHandler());
        http.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        BackOfficeServer server = new BackOfficeServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/backoffice/data"));
        server.start();
        System.out.println("Back office listening; server address for the app: " + server.getServerAddress());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to put into the app's setting com.velritia.sfa.SERVER_ADDRESS. */
    public String getServerAddress() {
        return "http://127.0.0.1:" + getPort() + "/backoffice/syncmaster.asmx";
    }

    public BackOffice getOffice() {
        return office;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String lower = path.toLowerCase();
            byte[] body = readAll(exchange);
            if (lower.startsWith("/api/syncservice/")) {
                api(exchange, path.substring("/api/syncservice/".length()), body);
            } else if (lower.contains("/syncmaster.asmx/")) {
                json(exchange, path.substring(lower.indexOf("/syncmaster.asmx/") + "/syncmaster.asmx/".length()), body);
            } else {
                // Includes SFAUpdate/sfa_version.txt: there is no newer version of the app.
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            error(exchange, 400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            error(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    // ---- protobuf web API

    private void api(HttpExchange exchange, String action, byte[] body) throws Exception {
        switch (action.toLowerCase()) {
            case "testconnection":
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "authenticateuser": {
                dto.AuthenticateUser req = ProtoSerializer.deserialize(body, dto.AuthenticateUser.class);
                dto.TBaseResponse resp = new dto.TBaseResponse();
                if (!office.authenticate(req.UserName, req.Password)) {
                    // A failed check always gives Type 1 with this one fixed message, and a
                    // successful check leaves the response at its defaults, so the reply never
                    // says why the check failed.
                    resp.Type = 1;
                    resp.Message = "Utilizator sau parola incorecta";
                }
                proto(exchange, resp);
                break;
            }
            case "getdevicelist":
                send(exchange, 200, "text/xml; charset=utf-8", office.deviceListXml().getBytes(StandardCharsets.UTF_8));
                break;
            case "setdeviceinuse": {
                dto.SetDeviceInUse req = ProtoSerializer.deserialize(body, dto.SetDeviceInUse.class);
                office.setDeviceInUse(req.DeviceId, req.OldDeviceId);
                send(exchange, 200, "text/plain", new byte[0]);
                break;
            }
            case "getbackofficeelements": {
                dto.BackOfficeElements req = ProtoSerializer.deserialize(body, dto.BackOfficeElements.class);
                elements(exchange, office.elements(req.DeviceId, req.IsCompleteMode));
                break;
            }
            case "getbackofficeelementscustomer": {
                dto.BackOfficeElementsCustomer req = ProtoSerializer.deserialize(body, dto.BackOfficeElementsCustomer.class);
                elements(exchange, office.customerElements(req.DeviceId, req.PartnerId, req.PartnerAddressId == 0 ? null : req.PartnerAddressId));
                break;
            }
            case "getbackofficeelementsorders": {
                dto.BackOfficeElementsOrders req = ProtoSerializer.deserialize(body, dto.BackOfficeElementsOrders.class);
                // An absent id decodes as 0, which no partner address or order has.
                elements(exchange, office.orderElements(req.DeviceId, req.PartnerAddressId == 0 ? null : req.PartnerAddressId,
                        req.ExtOrderId == 0 ? null : req.ExtOrderId));
                break;
            }
            case "getbackofficeelementsprogress": {
                dto.BackOfficeElementsProgress req = ProtoSerializer.deserialize(body, dto.BackOfficeElementsProgress.class);
                office.sessionData(req.SessionId);
                dto.BackOfficeElementsProgressResponse resp = new dto.BackOfficeElementsProgressResponse();
                resp.Completed = true;
                proto(exchange, resp);
                break;
            }
            case "importsessioncomplete": {
                dto.ImportSessionComplete req = ProtoSerializer.deserialize(body, dto.ImportSessionComplete.class);
                office.importComplete(req.DeviceId, req.SessionId);
                send(exchange, 200, "text/plain", new byte[0]);
                break;
            }
            case "postfrontofficeelements": {
                dto.FrontOfficeElements req = ProtoSerializer.deserialize(body, dto.FrontOfficeElements.class);
                office.receive(req.DeviceId, req.CompressedObjects);
                send(exchange, 200, "text/plain", new byte[0]);
                break;
            }
            case "getbackofficestatus": {
                dto.BackOfficeStatus req = ProtoSerializer.deserialize(body, dto.BackOfficeStatus.class);
                dto.BackOfficeStatusResponse resp = new dto.BackOfficeStatusResponse();
                // status hands the session id back through this one-element array, as a second
                // return value beside the data.
                String[] sessionId = new String[1];
                resp.Data = office.status(req.DeviceId, sessionId);
                resp.SessionId = sessionId[0];
                proto(exchange, resp);
                break;
            }
            case "backofficestatuscomplete": {
                dto.BackOfficeStatusComplete req = ProtoSerializer.deserialize(body, dto.BackOfficeStatusComplete.class);
                office.statusComplete(req.DeviceId, req.SessionId);
                send(exchange, 200, "text/plain", new byte[0]);
                break;
            }
            case "uploadlog": {
                dto.UploadLog req = ProtoSerializer.deserialize(body, dto.UploadLog.class);
                office.log(req.DeviceId, req.Data);
                send(exchange, 200, "text/plain", new byte[0]);
                break;
            }
            case "uploadphoto":
            case "uploadfile": {
                dto.UploadFile req = ProtoSerializer.deserialize(body, dto.UploadFile.class);
                office.file(req.FileName, req.Data);
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                break;
            }
            case "getsalesreport": {
                dto.GetSalesReport req = ProtoSerializer.deserialize(body, dto.GetSalesReport.class);
                Table report = office.salesReport(req.SalesmanId, req.StartDate, req.EndDate, req.ClientName, req.ClientLocationName, req.ReportType, req.SalesmanOnly == 1);
                send(exchange, 200, "application/octet-stream", BackOffice.gzip(DataStream.write(Collections.singletonList(report))));
                break;
            }
            case "authenticatetableauuser": {
                dto.AuthenticateTableauUser req = ProtoSerializer.deserialize(body, dto.AuthenticateTableauUser.class);
                dto.AuthenticateTableauUserResponse resp = new dto.AuthenticateTableauUserResponse();
                resp.Token = office.tableauTicket(req.UserName);
                proto(exchange, resp);
                break;
            }
            default:
                if (action.toLowerCase().startsWith("getbackofficeelementsdata/")) {
                    send(exchange, 200, "application/octet-stream", list(office.sessionData(action.substring(action.indexOf('/') + 1))));
                } else {
                    // An unknown action gets a 404 whose body is a WebServiceException, in the
                    // same form as the 400 and 500 errors that handle sends.
                    error(exchange, 404, "Actiune necunoscuta: " + action);
                }
        }
    }

    private void elements(HttpExchange exchange, BackOffice.Session session) throws IOException {
        dto.BackOfficeElementsResponse resp = new dto.BackOfficeElementsResponse();
        resp.SessionId = office.sessionId(session);
        resp.Data = list(session.blobs);
        proto(exchange, resp);
    }

    /** A list of byte arrays as the app reads it: one length-delimited field per element. */
    private static byte[] list(List<byte[]> blobs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (byte[] blob : blobs) {
            out.writeByteArray(1, blob);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** A dto as protobuf, field numbers from its DataMember orders (as the app's serializer does). */
    private static byte[] encode(Object message) {
        Descriptor type = DescriptorBuilder.getDescriptor(message.getClass());
        DynamicMessage.Builder builder = DynamicMessage.newBuilder(type);
        for (Field field : message.getClass().getDeclaredFields()) {
            DataMember member = field.getAnnotation(DataMember.class);
            if (member == null) {
                continue;
            }
            Object value;
            try {
                value = field.get(message);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value != null) {
                builder.setField(type.findFieldByNumber(member.Order()), value instanceof byte[] ? ByteString.copyFrom((byte[]) value) : value);
            }
        }
        return builder.build().toByteArray();
    }

    private static void proto(HttpExchange exchange, Object message) throws IOException {
        send(exchange, 200, "application/x-protobuf", encode(message));
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        WebServiceException body = new WebServiceException(status, message, null);
        body.ExceptionMessage = message;
        send(exchange, status, "application/x-protobuf", encode(body));
    }

    // ---- JSON methods

    private void json(HttpExchange exchange, String method, byte[] body) throws Exception {
        JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String deviceId = req.optString("deviceId");
        JSONObject data = new JSONObject();
        String message = "";
        int type = 0;
        switch (method.toLowerCase()) {
            case "loadstock":
                for (Map.Entry<String, Table> e : office.stock(deviceId).entrySet()) {
                    data.put(e.getKey(), rows(e.getValue()));
                }
                break;
            case "deletesaleorderdocument":
                if (!office.deleteOrder(deviceId, req.getInt("DocumentId"))) {
                    type = 1;
                    message = "Documentul nu exista in back office";
                }
                break;
            case "getdatafromprocedure": {
                // "BO_GetItemStockByPartnerAddress": the stock of the item in each site.
                String itemId = parameter(req.getString("ProcedureParams"), "ItemId");
                Table stock = office.table("ItemStockBySite");
                Table sites = office.table("Site");
                JSONArray rows = new JSONArray();
                for (Object[] row : stock.rows) {
                    if (itemId.equals(String.valueOf(stock.get(row, "ItemId")))) {
                        JSONObject r = new JSONObject();
                        for (Object[] site : sites.rows) {
                            if (String.valueOf(site[sites.index("SiteId")]).equals(String.valueOf(stock.get(row, "WorkingSiteId")))) {
                                r.put("Site", site[sites.index("Name")]);
                            }
                        }
                        // Every row gets this same fixed stock administration name, whatever the
                        // site.
                        r.put("StockAdministration", "Depozit");
                        r.put("Qtty", stock.get(row, "Stock"));
                        rows.put(r);
                    }
                }
                data.put("Table", rows);
                break;
            }
            case "getreport": {
                // XmlParam: <root><params deviceId='...' .../></root>
                String xml = req.getString("XmlParam");
                // The device id is cut out of the XML by plain text search, from deviceId=' up to
                // the next quote, without parsing the XML.
                int at = xml.indexOf("deviceId='") + "deviceId='".length();
                byte[] pdf = office.report(req.getInt("ReportId"), xml.substring(at, xml.indexOf('\'', at)));
                data.put("FisierPdf", Base64.getEncoder().encodeToString(pdf));
                break;
            }
            default:
                send(exchange, 404, "text/plain", ("Metoda necunoscuta: " + method).getBytes(StandardCharsets.UTF_8));
                return;
        }
        JSONObject reply = new JSONObject();
        reply.put("Type", type);
        reply.put("Message", message);
        reply.put("Data", data.toString());
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A value of the "Name;value;TYPE;size;precision;direction|..." parameter list. */
    private static String parameter(String parameters, String name) {
        for (String p : parameters.split("\\|")) {
            String[] parts = p.split(";");
            if (parts[0].equals(name)) {
                return parts[1];
            }
        }
        throw new IllegalArgumentException("Parametru lipsa: " + name);
    }

    private static JSONArray rows(Table t) throws Exception {
        JSONArray rows = new JSONArray();
        for (Object[] row : t.rows) {
            JSONObject r = new JSONObject();
            for (int i = 0; i < t.columns.size(); i++) {
                r.put(t.columns.get(i), row[i]);
            }
            rows.put(r);
        }
        return rows;
    }

    // ---- plumbing

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // HttpServer reads a length of -1 as no body, so an empty reply goes out with no content
        // and its stream is never opened.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}

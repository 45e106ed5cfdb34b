// Stand-in for the app's REST backend (Service/*.java): keeps its data in memory, loaded from stubs/server/seed.json.
package salesserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class SalesServer {
    public static final String SEED = "stubs/server/seed.json";

    /** The stored data, one JSON array per table (users, customers, orders, skus, ...), as in the seed. */
    public final JsonObject data;
    private final Map<String, Integer> tokens = new HashMap<>();
    /** The SMS codes handed out and not used yet, by tel (the console shows them too). */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;

    private SalesServer(int port) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        data = new JsonParser().parse(seed).getAsJsonObject();
        for (JsonObject o : rows("orders")) {
            o.addProperty("totalPrice", total(o.getAsJsonArray("lines")));
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SalesServer start(int port) throws IOException {
        return new SalesServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("SalesServer listening on http://localhost:" + port + "/");
    }

    /** The record of that table with that id, or null. */
    public JsonObject find(String table, int id) {
        for (JsonObject o : rows(table)) {
            if (i(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Fail fail(String message) {
        return new Fail(1, message);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject res = new JsonObject();
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            res = route(path, p, ex.getRequestHeaders().getFirst("token"));
        } catch (Fail f) {
            res.addProperty("errorCode", f.code);
            res.addProperty("errorMessage", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            res.addProperty("errorCode", 500);
            res.addProperty("errorMessage", "服务器内部错误");
        }
        byte[] out = new Gson().toJson(res).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, Map<String, String> p, String token) {
        String[] parts = path.split("/");
        String arg = parts.length > 2 ? parts[2] : "";
        switch (path) {
            case "login":
                return ok(login(p));
            case "wechat/login":
                return ok(wechatLogin(p.get("code")));
            case "wechat/bind_openid":
                return ok(wechatBind(p));
        }
        if (path.startsWith("sms/verify_code/")) {
            return ok(sendSms(arg));
        }
        Integer meId = token == null ? null : tokens.get(token);
        if (meId == null || find("users", meId) == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        JsonObject me = find("users", meId);
        JsonObject where = where(p.get("where"));
        switch (path) {
            case "account/list":
                return page(filter(dtos("users"), where), p);
            case "account/edit":
                return ok(editName(me, p));
            case "area/list":
                return page(filter(dtos("areas"), where), p);
            case "brand/list":
                return page(filter(dtos("brands"), where), p);
            case "product_type/list":
                return page(filter(dtos("productTypes"), where), p);
            case "sku_type/list":
                return page(filter(dtos("skuTypes"), where), p);
            case "sku/list":
                return page(filter(dtos("skus"), where), p);
            case "dict/list":
                return page(bySeqNo(filter(dtos("dicts"), where)), p);
            case "menu/list":
                return page(bySeqNo(filter(dtos("menus"), where)), p);
            case "customer/list":
                return page(customers(me, where), p);
            case "customer/add":
                return ok(addCustomer(me, p));
            case "customer/edit":
                return ok(editCustomer(me, p));
            case "customer/audit":
                return ok(audit("customers", me, p));
            case "order_info/list":
                return page(orders(me, where), p);
            case "order_info/add":
                return ok(addOrder(me, p));
            case "order_info/edit":
                return ok(editOrder(me, p));
            case "order_info/audit":
                return ok(audit("orders", me, p));
            case "order_info/price":
                return ok(price(p.get("skus")));
            case "statistics/not_review_num":
                return ok(notReviewNum(me));
            case "statistics/sale_summary":
                return ok(saleSummary(me));
        }
        if (path.startsWith("account/get_office_manager/")) {
            return ok(subordinates(intOf(arg)));
        } else if (path.startsWith("customer/detail/")) {
            return ok(detail("customers", arg, "客户不存在"));
        } else if (path.startsWith("order_info/detail/")) {
            return ok(detail("orders", arg, "订单不存在"));
        } else if (path.startsWith("supplier/list/")) {
            return ok(suppliers(arg));
        }
        throw new Fail(404, "接口不存在: " + path);
    }

    // ---- account, sms, wechat

    private JsonObject login(Map<String, String> p) {
        JsonObject u = findBy("users", "tel", p.get("tel"));
        if ("code".equals(p.get("type"))) {
            if (u == null || !checkSms(p.get("tel"), p.get("password"))) {
                throw fail("验证码错误");
            }
        } else if (u == null || !str(u, "password").equals(p.get("password"))) {
            throw fail("手机号或密码错误");
        }
        u.addProperty("locInfo", p.get("locInfo"));
        JsonObject res = new JsonObject();
        res.addProperty("token", newToken(u));
        res.add("userInfo", userInfo(u));
        return res;
    }

    private JsonElement sendSms(String tel) {
        if (findBy("users", "tel", tel) == null) {
            throw fail("该手机号未注册");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(tel, code);
        System.out.println("SMS code for " + tel + ": " + code);
        return null;
    }

    private boolean checkSms(String tel, String code) {
        if (code == null || !code.equals(smsCodes.get(tel))) {
            return false;
        }
        smsCodes.remove(tel);
        return true;
    }

    private JsonObject wechatLogin(String code) {
        JsonObject w = findBy("wechat", "code", code);
        if (w == null) {
            throw fail("微信授权失败");
        }
        JsonObject u = findBy("users", "openid", str(w, "openid"));
        if (u != null) {
            return wechatDto(w, u);
        }
        JsonObject res = wechatDto(w, null);
        // The app reads userInfo.tel and .password before it looks at isBinded.
        JsonObject empty = new JsonObject();
        empty.addProperty("tel", "");
        empty.addProperty("password", "");
        res.add("userInfo", empty);
        return res;
    }

    private JsonObject wechatBind(Map<String, String> p) {
        JsonObject u = findBy("users", "tel", p.get("tel"));
        if (u == null) {
            throw fail("该手机号未注册");
        }
        JsonObject w = findBy("wechat", "openid", p.get("openid"));
        if (w == null) {
            throw fail("微信身份无效");
        }
        JsonObject other = findBy("users", "openid", str(w, "openid"));
        if (other != null && other != u) {
            throw fail("该微信已绑定其他账号");
        }
        if (!checkSms(p.get("tel"), p.get("code"))) {
            throw fail("验证码错误");
        }
        u.addProperty("openid", str(w, "openid"));
        return wechatDto(w, u);
    }

    private JsonObject wechatDto(JsonObject w, JsonObject u) {
        JsonObject res = new JsonObject();
        res.addProperty("isBinded", u != null);
        res.addProperty("openid", str(w, "openid"));
        res.addProperty("nickname", str(w, "nickname"));
        res.addProperty("headimgurl", str(w, "headimgurl"));
        if (u != null) {
            res.addProperty("token", newToken(u));
            res.add("userInfo", userInfo(u));
        }
        return res;
    }

    private String newToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(u, "id"));
        return token;
    }

    private JsonElement editName(JsonObject me, Map<String, String> p) {
        if (intOf(p.get("id")) != i(me, "id")) {
            throw fail("只能修改自己的名字");
        }
        if (blank(p.get("name"))) {
            throw fail("请输入名字");
        }
        me.addProperty("name", p.get("name").trim());
        return null;
    }

    private JsonArray subordinates(int id) {
        JsonArray res = new JsonArray();
        for (JsonObject u : rows("users")) {
            if (i(u, "reportId") == id) {
                res.add(userDto(u));
            }
        }
        return res;
    }

    private Set<Integer> scope(JsonObject me) {
        Set<Integer> ids = new HashSet<>();
        ids.add(i(me, "id"));
        for (JsonObject u : rows("users")) {
            if (i(u, "reportId") == i(me, "id")) {
                ids.add(i(u, "id"));
            }
        }
        return ids;
    }

    /** The creator's manager audits; with none, the first user allowed to audit that kind. */
    private int auditor(JsonObject me, String flag) {
        if (find("users", i(me, "reportId")) != null) {
            return i(me, "reportId");
        }
        for (JsonObject u : rows("users")) {
            if (u.has(flag) && u.get(flag).getAsBoolean()) {
                return i(u, "id");
            }
        }
        return i(me, "id");
    }

    // ---- customers

    private List<JsonObject> customers(JsonObject me, JsonObject where) {
        Set<Integer> scope = scope(me);
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject c : rows("customers")) {
            if (where.has("keyword") || inScope(c, scope)) {
                res.add(c);
            }
        }
        return newestFirst(filter(dtos("customers", res), where));
    }

    private JsonElement addCustomer(JsonObject me, Map<String, String> p) {
        if (!me.get("canCreateCustomer").getAsBoolean()) {
            throw fail("没有创建客户的权限");
        }
        JsonObject c = new JsonObject();
        int id = nextId("customers");
        c.addProperty("id", id);
        c.addProperty("no", String.format("KH%04d", id));
        c.addProperty("createStaffId", i(me, "id"));
        c.addProperty("createTime", now());
        saveCustomer(me, p, c);
        data.getAsJsonArray("customers").add(c);
        return null;
    }

    private JsonElement editCustomer(JsonObject me, Map<String, String> p) {
        saveCustomer(me, p, own("customers", me, p.get("id"), "客户不存在"));
        return null;
    }

    /** The record an edit changes: only its creator may change it. */
    private JsonObject own(String table, JsonObject me, String id, String notFound) {
        JsonObject r = find(table, intOf(id));
        if (r == null) {
            throw fail(notFound);
        }
        if (i(r, "createStaffId") != i(me, "id")) {
            throw fail("只有创建人可以修改");
        }
        return r;
    }

    /** A saved record waits for its auditor again. */
    private void awaitAudit(JsonObject r, JsonObject me, String flag) {
        r.addProperty("auditStatus", 1);
        r.remove("auditReason");
        r.remove("auditTime");
        r.addProperty("auditPersonId", auditor(me, flag));
        r.addProperty("updateTime", now());
    }

    private void saveCustomer(JsonObject me, Map<String, String> p, JsonObject c) {
        if (blank(p.get("name"))) {
            throw fail("请输入客户名称");
        }
        checkStaff(me, p.get("salesStaffId"));
        JsonArray suppliers = ids(p.get("suppliers"));
        JsonArray brands = ids(p.get("brandIds"));
        JsonArray contacts = new JsonArray();
        for (JsonElement e : array(p.get("contactPersons"))) {
            JsonObject o = e.getAsJsonObject();
            JsonObject contact = new JsonObject();
            for (String k : new String[]{"name", "job", "tel"}) {
                if (o.has(k)) {
                    contact.add(k, o.get(k));
                }
            }
            contacts.add(contact);
        }
        c.addProperty("name", p.get("name").trim());
        c.addProperty("address", p.get("address") == null ? "" : p.get("address"));
        for (String k : new String[]{"provinceId", "cityId", "districtId", "status", "channelId", "type",
                "salesStaffId", "salesManageId"}) {
            c.addProperty(k, intOf(p.get(k)));
        }
        c.add("supplierIds", suppliers);
        c.add("brandIds", brands);
        c.add("contractPerson", contacts);
        awaitAudit(c, me, "canAuditCustomer");
    }

    private JsonObject customerDto(JsonObject c) {
        JsonObject d = c.deepCopy();
        d.remove("supplierIds");
        d.remove("brandIds");
        JsonObject prov = find("areas", i(c, "provinceId"));
        JsonObject region = prov == null ? null : find("regions", i(prov, "regionId"));
        d.addProperty("regionId", region == null ? 0 : i(region, "id"));
        d.addProperty("regionName", name(region));
        d.addProperty("provName", name(prov));
        d.addProperty("cityName", name(find("areas", i(c, "cityId"))));
        d.addProperty("districtName", name(find("areas", i(c, "districtId"))));
        d.addProperty("typeName", dictName("cType", i(c, "type")));
        d.addProperty("channelName", dictName("cChannel", i(c, "channelId")));
        d.addProperty("statusName", dictName("cStatus", i(c, "status")));
        d.addProperty("salesStaffName", name(find("users", i(c, "salesStaffId"))));
        d.addProperty("salesManageName", name(find("users", i(c, "salesManageId"))));
        d.addProperty("createStaffName", name(find("users", i(c, "createStaffId"))));
        d.addProperty("auditPresonName", name(find("users", i(c, "auditPersonId"))));
        JsonArray brands = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("brandIds")) {
            JsonObject b = find("brands", id.getAsInt());
            if (b != null) {
                brands.add(b.deepCopy());
            }
        }
        d.add("brands", brands);
        d.add("supplier", suppliers(String.valueOf(i(c, "id"))));
        if (!d.has("contractPerson")) {
            d.add("contractPerson", new JsonArray());
        }
        return d;
    }

    private JsonArray suppliers(String customerId) {
        JsonObject c = find("customers", intOf(customerId));
        if (c == null) {
            throw fail("客户不存在");
        }
        JsonArray res = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("supplierIds")) {
            JsonObject s = find("customers", id.getAsInt());
            if (s != null) {
                JsonObject d = new JsonObject();
                d.addProperty("id", i(s, "id"));
                d.addProperty("no", str(s, "no"));
                d.addProperty("name", str(s, "name"));
                d.addProperty("customerId", i(c, "id"));
                res.add(d);
            }
        }
        return res;
    }

    private String dictName(String dictCode, int value) {
        for (JsonObject d : rows("dicts")) {
            if (str(d, "dictCode").equals(dictCode) && str(d, "value").equals(String.valueOf(value))) {
                return str(d, "name");
            }
        }
        return null;
    }

    // ---- orders

    private List<JsonObject> orders(JsonObject me, JsonObject where) {
        Set<Integer> scope = scope(me);
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject o : rows("orders")) {
            if (inScope(o, scope)) {
                res.add(o);
            }
        }
        return newestFirst(filter(dtos("orders", res), where));
    }

    private JsonElement addOrder(JsonObject me, Map<String, String> p) {
        if (!me.get("canCreateOrder").getAsBoolean()) {
            throw fail("没有创建订单的权限");
        }
        String no = p.get("no");
        if (blank(no)) {
            throw fail("订单号不能为空");
        }
        for (JsonObject o : rows("orders")) {
            if (str(o, "no").equals(no)) {
                throw fail("订单号已存在");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId("orders"));
        o.addProperty("no", no);
        o.addProperty("createStaffId", i(me, "id"));
        o.addProperty("createTime", now());
        saveOrder(me, p, o);
        data.getAsJsonArray("orders").add(o);
        return null;
    }

    private JsonElement editOrder(JsonObject me, Map<String, String> p) {
        saveOrder(me, p, own("orders", me, p.get("id"), "订单不存在"));
        return null;
    }

    private void saveOrder(JsonObject me, Map<String, String> p, JsonObject o) {
        JsonObject customer = find("customers", intOf(p.get("customerId")));
        if (customer == null || i(customer, "auditStatus") != 2) {
            throw fail("请选择已审核的客户");
        }
        int supplierId = intOf(p.get("supplierId"));
        if (!customer.getAsJsonArray("supplierIds").contains(new JsonPrimitive(supplierId))) {
            throw fail("请选择该客户的供应商");
        }
        checkStaff(me, p.get("salesStaffId"));
        Date time = parseDate(p.get("orderCreateTime"));
        if (time == null) {
            throw fail("下单时间格式错误");
        }
        JsonArray lines = lines(p.get("skus"));
        if (lines.size() == 0) {
            throw fail("请添加产品");
        }
        long confirm;
        try {
            confirm = Long.parseLong(p.get("confirmPrice"));
        } catch (RuntimeException e) {
            throw fail("请输入确认金额");
        }
        o.addProperty("customerId", i(customer, "id"));
        o.addProperty("supplierId", supplierId);
        o.addProperty("salesStaffId", intOf(p.get("salesStaffId")));
        o.addProperty("orderCreateTime", format(time));
        o.add("lines", lines);
        o.addProperty("totalPrice", total(lines));
        o.addProperty("confirmPrice", confirm);
        awaitAudit(o, me, "canAuditOrder");
    }

    /** The skus JSON the app posts, kept as [{id, num}] with every sku checked against the stored ones. */
    private JsonArray lines(String skus) {
        JsonArray res = new JsonArray();
        for (JsonElement e : array(skus)) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("id") || find("skus", s.get("id").getAsInt()) == null) {
                throw fail("产品不存在");
            }
            double num = s.has("num") ? s.get("num").getAsDouble() : 0;
            if (num <= 0) {
                throw fail("产品数量必须大于0");
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", s.get("id").getAsInt());
            line.addProperty("num", num);
            res.add(line);
        }
        return res;
    }

    private long total(JsonArray lines) {
        long total = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            total += Math.round(i(find("skus", i(line, "id")), "price") * line.get("num").getAsDouble());
        }
        return total;
    }

    /** The order total of those skus, in the price field of a SkuDto. */
    private JsonObject price(String skus) {
        JsonObject res = new JsonObject();
        res.addProperty("price", total(lines(skus)));
        return res;
    }

    private JsonObject orderDto(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.remove("lines");
        JsonObject customer = find("customers", i(o, "customerId"));
        JsonObject supplier = find("customers", i(o, "supplierId"));
        JsonObject staff = find("users", i(o, "salesStaffId"));
        d.addProperty("customerNo", customer == null ? null : str(customer, "no"));
        d.addProperty("customerName", name(customer));
        d.addProperty("supplierNo", supplier == null ? null : str(supplier, "no"));
        d.addProperty("supplierName", name(supplier));
        d.addProperty("createStaffName", name(find("users", i(o, "createStaffId"))));
        d.addProperty("salesStaffName", name(staff));
        d.addProperty("salesManageName", staff == null ? null : name(find("users", i(staff, "reportId"))));
        d.addProperty("auditPresonName", name(find("users", i(o, "auditPersonId"))));
        JsonArray product = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject pd = skuDto(find("skus", i(line, "id")));
            pd.remove("brand");
            pd.add("num", line.get("num"));
            pd.addProperty("orderId", i(o, "id"));
            product.add(pd);
        }
        d.add("product", product);
        return d;
    }

    private JsonObject skuDto(JsonObject s) {
        JsonObject d = s.deepCopy();
        JsonObject skuType = find("skuTypes", i(s, "skuTypeId"));
        JsonObject productType = skuType == null ? null : find("productTypes", i(skuType, "productTypeId"));
        d.addProperty("skuTypeName", name(skuType));
        d.addProperty("productTypeId", productType == null ? 0 : i(productType, "id"));
        d.addProperty("productTypeName", name(productType));
        return d;
    }

    // ---- audit, detail, statistics

    private JsonElement audit(String table, JsonObject me, Map<String, String> p) {
        JsonObject r = find(table, intOf(p.get("id")));
        if (r == null) {
            throw fail("记录不存在");
        }
        if (i(r, "auditPersonId") != i(me, "id")) {
            throw fail("您不是该记录的审核人");
        }
        if (i(r, "auditStatus") != 1) {
            throw fail("该记录已审核");
        }
        int status = intOf(p.get("auditStatus"));
        if (status != 2 && status != 3) {
            throw fail("审核状态错误");
        }
        String reason = p.get("auditReason");
        if (status == 3 && blank(reason)) {
            throw fail("请输入拒绝原因");
        }
        r.addProperty("auditStatus", status);
        r.addProperty("auditReason", reason == null ? "" : reason);
        r.addProperty("auditTime", now());
        r.addProperty("updateTime", now());
        return null;
    }

    private JsonArray detail(String table, String id, String notFound) {
        JsonObject r = find(table, intOf(id));
        if (r == null) {
            throw fail(notFound);
        }
        JsonArray res = new JsonArray();
        res.add(dtos(table, Collections.singletonList(r)).get(0));
        return res;
    }

    private JsonObject notReviewNum(JsonObject me) {
        JsonObject res = new JsonObject();
        res.addProperty("customerNum", waiting("customers", me));
        res.addProperty("orderNum", waiting("orders", me));
        return res;
    }

    private int waiting(String table, JsonObject me) {
        int n = 0;
        for (JsonObject r : rows(table)) {
            if (i(r, "auditStatus") == 1 && i(r, "auditPersonId") == i(me, "id")) {
                n++;
            }
        }
        return n;
    }

    /** Approved orders' confirmed money and approved customers of the caller and their subordinates. */
    private JsonObject saleSummary(JsonObject me) {
        Set<Integer> scope = scope(me);
        long money = 0;
        for (JsonObject o : rows("orders")) {
            if (i(o, "auditStatus") == 2 && scope.contains(i(o, "salesStaffId"))) {
                money += o.get("confirmPrice").getAsLong();
            }
        }
        int customers = 0;
        for (JsonObject c : rows("customers")) {
            if (i(c, "auditStatus") == 2 && scope.contains(i(c, "salesStaffId"))) {
                customers++;
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("saleMoney", (int) money);
        res.addProperty("customerNum", customers);
        return res;
    }

    // ---- lists and filters

    private List<JsonObject> dtos(String table) {
        return dtos(table, rows(table));
    }

    /** The records as the app reads them: stored fields plus the names and lists derived from other tables. */
    private List<JsonObject> dtos(String table, List<JsonObject> records) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject r : records) {
            switch (table) {
                case "users":
                    res.add(userDto(r));
                    break;
                case "customers":
                    res.add(customerDto(r));
                    break;
                case "orders":
                    res.add(orderDto(r));
                    break;
                case "skus":
                    res.add(skuDto(r));
                    break;
                case "skuTypes":
                    JsonObject d = r.deepCopy();
                    d.addProperty("productTypeName", name(find("productTypes", i(r, "productTypeId"))));
                    res.add(d);
                    break;
                default:
                    res.add(r.deepCopy());
            }
        }
        return res;
    }

    /** A user without the password; the login answers add it (the app replays it to log in again at start). */
    private JsonObject userDto(JsonObject u) {
        JsonObject d = u.deepCopy();
        d.remove("password");
        d.addProperty("reportName", name(find("users", i(u, "reportId"))));
        return d;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject d = userDto(u);
        d.addProperty("password", str(u, "password"));
        return d;
    }

    private static List<JsonObject> bySeqNo(List<JsonObject> list) {
        list.sort(Comparator.comparingInt(o -> i(o, "seqNo")));
        return list;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort((a, b) -> i(b, "id") - i(a, "id"));
        return list;
    }

    private static boolean inScope(JsonObject r, Set<Integer> scope) {
        for (String k : new String[]{"createStaffId", "salesStaffId", "salesManageId", "auditPersonId"}) {
            if (r.has(k) && scope.contains(i(r, k))) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> filter(List<JsonObject> list, JsonObject where) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject r : list) {
            if (matches(r, where)) {
                res.add(r);
            }
        }
        return res;
    }

    private boolean matches(JsonObject r, JsonObject where) {
        for (Map.Entry<String, JsonElement> e : where.entrySet()) {
            String k = e.getKey();
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            boolean ok;
            switch (k) {
                case "keyword":
                    ok = has(r, "no", v) || has(r, "name", v);
                    break;
                case "filterType":
                    ok = v.equals(str(r, "type"));
                    break;
                case "customerType":
                    JsonArray types = data.getAsJsonObject("supplierTypes").getAsJsonArray(v);
                    ok = types == null || types.contains(r.get("type"));
                    break;
                case "supplierName":
                    ok = r.has("supplier") ? anyHas(r.getAsJsonArray("supplier"), v, "name") : has(r, k, v);
                    break;
                case "customerNo":
                case "customerName":
                    ok = has(r, k, v);
                    break;
                case "productName":
                    ok = anyHas(r.getAsJsonArray("product"), v, "name", "skuTypeName");
                    break;
                case "startTime":
                    ok = str(r, "orderCreateTime").compareTo(day(v)) >= 0;
                    break;
                case "endTime":
                    ok = str(r, "orderCreateTime").compareTo(day(v) + " 23:59:59") <= 0;
                    break;
                default:
                    ok = k.endsWith("__like") ? has(r, k.substring(0, k.length() - 6), v) : v.equals(str(r, k));
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean has(JsonObject r, String field, String text) {
        return text.isEmpty() || str(r, field).contains(text);
    }

    private static boolean anyHas(JsonArray list, String text, String... fields) {
        if (text.isEmpty()) {
            return true;
        }
        for (JsonElement e : list) {
            for (String f : fields) {
                if (str(e.getAsJsonObject(), f).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        int pageAt = Math.max(1, p.containsKey("pageAt") ? intOf(p.get("pageAt")) : 1);
        int limit = p.containsKey("pageLimit") ? intOf(p.get("pageLimit")) : rows.size();
        JsonArray list = new JsonArray();
        for (int n = (pageAt - 1) * limit; n < Math.min(rows.size(), pageAt * limit); n++) {
            list.add(rows.get(n));
        }
        JsonObject res = ok(list);
        JsonObject pager = new JsonObject();
        pager.addProperty("pageAt", pageAt);
        pager.addProperty("total", rows.size());
        res.add("pager", pager);
        return res;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject res = new JsonObject();
        res.addProperty("errorCode", 0);
        res.addProperty("errorMessage", "");
        res.add("data", data);
        return res;
    }

    // ---- small helpers

    private List<JsonObject> rows(String table) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            res.add(e.getAsJsonObject());
        }
        return res;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : rows(table)) {
            max = Math.max(max, i(o, "id"));
        }
        return max + 1;
    }

    private JsonObject findBy(String table, String field, String value) {
        for (JsonObject u : rows(table)) {
            if (value != null && value.equals(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    private void checkStaff(JsonObject me, String salesStaffId) {
        if (!scope(me).contains(intOf(salesStaffId))) {
            throw fail("请选择销售人员");
        }
    }

    private static JsonObject where(String where) {
        if (blank(where)) {
            return new JsonObject();
        }
        try {
            JsonElement e = new JsonParser().parse(where);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw fail("查询条件格式错误");
    }

    private static JsonArray array(String json) {
        if (blank(json)) {
            return new JsonArray();
        }
        try {
            JsonElement e = new JsonParser().parse(json);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw fail("数据格式错误");
    }

    /** Ids from a JSON array of numbers or of objects with an id. */
    private static JsonArray ids(String json) {
        JsonArray res = new JsonArray();
        for (JsonElement e : array(json)) {
            res.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt());
        }
        return res;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    }

    private static String name(JsonObject o) {
        return o == null ? null : str(o, "name");
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String day(String s) {
        Date d = parseDate(s);
        if (d == null) {
            throw fail("日期格式错误");
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static Date parseDate(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s.trim());
            } catch (ParseException | RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> res = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return res;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            res.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return res;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

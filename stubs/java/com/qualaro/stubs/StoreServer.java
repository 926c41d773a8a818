/*
 * Stands in for the store's servers: the app builder's config host (store-config.example) and API
 * (api.storefront.example), the KartRocket store and the WooCommerce store (HTTPS), on loopback,
 * for the start command and the tests. Every answer is computed from the request and the invented
 * shop data in stubs/store-data.json.
 */
package com.qualaro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StoreServer implements HttpHandler {

    static final int PAGE_SIZE = 10;
    static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final HttpsServer https;
    private final J data;
    private final List<String> cart = new ArrayList<>();
    private double cartTotal;
    private int nextOrderId = 1001;
    /** The names of the images asked for, so a test can tell which image a screen loads. */
    public final List<String> imagesAsked = Collections.synchronizedList(new ArrayList<String>());

    /** Starts HTTP and HTTPS on free loopback ports; the data file is system property "stub.data". */
    public static StoreServer start() throws IOException {
        StoreServer server = new StoreServer();
        server.http.start();
        server.https.start();
        return server;
    }

    private StoreServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(new FileInputStream(System.getProperty("stub.keystore", "target/stub-store.jks")), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IOException("stub key store: " + e, e);
        }
        http.createContext("/", this);
        https.createContext("/", this);
        String text = new String(readAll(new FileInputStream(System.getProperty("stub.data", "stubs/store-data.json"))), "UTF-8");
        data = (J) parse(text.replace("{http}", base()).replace("{https}", "https://127.0.0.1:" + httpsPort()));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        http.stop(0);
        https.stop(0);
    }

    /** Makes this server the JVM's HTTP proxy, so the app's fixed hosts reach it (loopback stays direct). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    String base() {
        return "http://127.0.0.1:" + port();
    }

    /** As a proxy the server gets absolute URIs: it routes on the host, then the path. */
    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Object[] reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            J q = query(uri.getRawQuery());
            String path = uri.getPath(), method = ex.getRequestMethod(), body = new String(readAll(ex.getRequestBody()), "UTF-8");
            if (host.equals("store-config.example") && path.startsWith("/config/")) reply = config(path.substring(8));
            else if (host.equals("api.storefront.example")) reply = api(path, q);
            else if (!host.equals("127.0.0.1") && !host.equals("localhost")) reply = error(404, "No such host here: " + host);
            else if (path.startsWith("/kartrocket/")) reply = kartrocket(method, path.substring(11), q, body);
            else if (path.startsWith("/woocommerce/")) reply = woocommerce(method, path.substring(12), q, body, ex.getRequestHeaders().getFirst("Authorization"));
            else if (path.startsWith("/img/")) reply = image(path.substring(5));
            else if (path.startsWith("/pages/") && data.o("pages").containsKey(path.substring(7))) {
                reply = html(200, path.substring(7), "<p>" + esc(data.o("pages").s(path.substring(7))) + "</p>");
            } else reply = error(404, "Nothing at " + path);
        } catch (Exception e) {
            reply = error(400, "Bad request: " + e);
        }
        byte[] bytes = reply[2] instanceof byte[] ? (byte[]) reply[2] : ((String) reply[2]).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
        ex.sendResponseHeaders((Integer) reply[0], bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // ---- the app builder: config and API ----

    /** The common config with the app's own fields; "{name}" becomes the app's name. */
    Object[] config(String appId) {
        J app = data.o("apps").o(appId);
        if (app == null) return error(404, "Unknown app id: " + appId);
        J config = obj("appId", appId);
        config.putAll((J) parse(write(data.get("config"))));
        for (String key : Arrays.asList("platform", "name", "priceFormat", "storeUrl", "isActive")) {
            if (app.containsKey(key)) config.put(key, app.get(key));
        }
        config.o("addonflags").put("isForceUpdate", Boolean.TRUE.equals(app.get("isForceUpdate")));
        config.put("categories", data.get("categories"));
        String name = JSONObject.quote(app.s("name"));
        return reply(200, JSON, write(config).replace("{name}", name.substring(1, name.length() - 1)));
    }

    Object[] api(String path, J q) {
        J app = data.o("apps").o(String.valueOf(q.s("appid")));
        if (app == null) return error(404, "Unknown app id: " + q.s("appid"));
        if (path.equals("/v0.7/products")) return json(products(q));
        if (path.equals("/v0.7/product")) {
            J p = product(q.s("productid"));
            if (p == null) return error(404, "Unknown product: " + q.s("productid"));
            String platform = app.s("platform");
            return json(obj("product", platform.equals("KartRocket") ? krProduct(p) : platform.equals("WooCommerce") ? wooProduct(p) : shopifyProduct(p)));
        }
        if (path.equals("/v0.6/pincodecheck")) return json(obj("data", pincode(product(q.s("productid")), q.s("pincode"))));
        if (path.equals("/getNotifications")) {
            List<Object> notes = new ArrayList<>();
            for (J n : data.js("notifications")) {
                if (n.l("apps").contains(q.s("appid"))) notes.add(obj("title", n.get("title"), "message", n.get("message"), "type", n.get("type"), "value", n.get("value")));
            }
            return json(obj("data", notes));
        }
        return error(404, "No such API: " + path);
    }

    /** Search (q: every word in the name) or a collection (collectionid), facets when advanced, then filter, sort, one page. */
    J products(J q) {
        List<J> found = new ArrayList<>();
        Set<String> collections = q.containsKey("collectionid") ? withSubcategories(q.s("collectionid")) : null;
        String[] words = q.containsKey("q") ? q.s("q").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
        for (J p : data.js("products")) {
            boolean match = collections == null || !Collections.disjoint(collections, p.l("collections"));
            for (String w : words) match &= p.s("name").toLowerCase(Locale.ROOT).contains(w);
            if (match) found.add(p);
        }
        J result = obj();
        if ("true".equals(q.s("advanced"))) result.put("facets", facets(found));
        boolean hasFilter = q.containsKey("filter") && q.s("filter").trim().length() > 1;
        if (hasFilter) found = filter(found, (J) parse(q.s("filter")));
        final String sort = String.valueOf(q.s("sort"));
        if (sort.matches("(price|name)_(asc|desc)|newest")) {
            Collections.sort(found, new Comparator<J>() {
                @Override
                public int compare(J a, J b) {
                    int c = sort.startsWith("name") ? a.s("name").compareToIgnoreCase(b.s("name"))
                            : Double.compare(a.n(sort.startsWith("price") ? "price" : "id"), b.n(sort.startsWith("price") ? "price" : "id"));
                    return sort.endsWith("_asc") ? c : -c;
                }
            });
        }
        int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.s("page")) : 1);
        List<Object> shown = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) shown.add(shopifyProduct(found.get(i)));
        result.putAll(obj("hasFilter", hasFilter, "page", page, "pages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE, "count", found.size(), "products", shown));
        return result;
    }

    /** "price": ranges between the data's priceRanges (the last one up to the dearest product); the rest: value counts. */
    J facets(List<J> products) {
        List<Object> ranges = new ArrayList<>(), bounds = data.l("priceRanges");
        double max = 0;
        for (J p : products) max = Math.max(max, p.n("price"));
        for (int i = 0; i < bounds.size(); i++) {
            long start = ((Number) bounds.get(i)).longValue();
            long end = i + 1 < bounds.size() ? ((Number) bounds.get(i + 1)).longValue() : Math.max(start + 1, (long) Math.ceil(max));
            int count = 0;
            for (J p : products) count += inRange(p.n("price"), start, end) ? 1 : 0;
            ranges.add(obj("start", start, "end", end, "count", count));
        }
        J facets = obj("price", ranges);
        for (J p : products) {
            for (String name : facetNames(p)) {
                if (!facets.containsKey(name)) facets.put(name, obj());
                for (String value : facetValues(p, name)) facets.o(name).put(value, (int) facets.o(name).n(value) + 1);
            }
        }
        return facets;
    }

    boolean inRange(double price, long start, long end) {
        List<Object> bounds = data.l("priceRanges");
        return price >= start && (price < end || price == end && start >= ((Number) bounds.get(bounds.size() - 1)).longValue());
    }

    List<String> facetNames(J p) {
        List<String> names = new ArrayList<>(Arrays.asList("vendor", "product_type"));
        for (J o : variantOptions(p)) names.add("options." + o.s("name").toLowerCase(Locale.ROOT));
        return names;
    }

    List<String> facetValues(J p, String name) {
        if (name.equals("vendor") || name.equals("product_type")) return Collections.singletonList(p.s(name.equals("vendor") ? "vendor" : "type"));
        List<String> values = new ArrayList<>();
        for (J o : variantOptions(p)) {
            if (name.equals("options." + o.s("name").toLowerCase(Locale.ROOT))) for (J v : o.js("values")) values.add(v.s("name"));
        }
        return values;
    }

    /** The filter: {facet name: [chosen values]}, a price value being {"start","end",...} or its JSON text. Any value of a facet, every facet. */
    List<J> filter(List<J> products, J filter) {
        List<J> kept = new ArrayList<>();
        for (J p : products) {
            boolean match = true;
            for (String facet : filter.keySet()) {
                List<Object> chosen = filter.get(facet) instanceof List ? filter.l(facet) : Collections.singletonList(filter.get(facet));
                boolean any = chosen.isEmpty();
                for (Object c : chosen) {
                    J range = facet.equals("price") ? (J) (c instanceof String ? parse((String) c) : c) : null;
                    any |= range != null ? inRange(p.n("price"), (long) range.n("start"), (long) range.n("end")) : facetValues(p, facet).contains(String.valueOf(c));
                }
                match &= any;
            }
            if (match) kept.add(p);
        }
        return kept;
    }

    /** A category id with the ids of every category under it (the config's category tree). */
    Set<String> withSubcategories(String id) {
        Set<String> ids = new HashSet<>(Collections.singleton(id));
        for (List<J> level = data.o("categories").js("items"); !level.isEmpty(); ) {
            List<J> next = new ArrayList<>();
            for (J c : level) {
                for (J child : c.js("children")) if (ids.contains(c.s("id"))) ids.add(child.s("id"));
                next.addAll(c.js("children"));
            }
            level = next;
        }
        return ids;
    }

    List<Object> pincode(J p, String pincode) {
        J area = data.o("pincodes").o(String.valueOf(pincode));
        String refusal = p == null ? "Unknown product" : !String.valueOf(pincode).matches("\\d{6}") ? "Enter a valid 6-digit pincode"
                : area == null ? "Delivery is not available at " + pincode : null;
        if (refusal != null) return Collections.<Object>singletonList(obj("available", false, "message", refusal));
        boolean inStock = p.n("stock") > 0, cod = Boolean.TRUE.equals(area.get("cod"));
        return Arrays.<Object>asList(
                obj("available", inStock, "message", inStock ? "Delivered to " + pincode + " in " + area.s("days") + " days" : p.s("name") + " is out of stock"),
                obj("available", cod, "message", cod ? "Cash on delivery available" : "Cash on delivery not available"));
    }

    // ---- the stores on loopback ----

    Object[] kartrocket(String method, String path, J q, String body) {
        if (path.equals("/api/product") && q.containsKey("id")) {
            J p = product(q.s("id"));
            return p == null ? error(404, "Unknown product: " + q.s("id")) : json(obj("product", krProduct(p)));
        }
        if (path.equals("/api/product") && q.containsKey("category")) {
            List<Object> found = new ArrayList<>();
            Set<String> ids = withSubcategories(q.s("category"));
            for (J p : data.js("products")) if (!Collections.disjoint(ids, p.l("collections"))) found.add(krProduct(p));
            return json(obj("products", found));
        }
        if (path.equals("/buynow")) {
            cart.clear();
            cartTotal = 0;
            return html(200, "Buy now", "<p>Your cart is empty and ready for this order.</p>");
        }
        if (path.equals("/order") && method.equals("POST")) {
            String payload = body.startsWith("payload=") ? body.substring(8) : body;
            for (J line : ((J) parse(payload.trim().startsWith("{") ? payload : decode(payload))).js("products")) {
                J p = product(line.s("product_id"));
                if (p == null) return html(400, "Order", "<p>Unknown product " + esc(line.s("product_id")) + "</p>");
                int quantity = (int) line.n("quantity");
                if (quantity > p.n("stock")) return html(400, "Order", "<p>" + esc(p.s("name")) + " is out of stock</p>");
                double unit = p.n("price");
                for (J d : p.js("discounts")) if (quantity >= d.n("quantity")) unit = Math.min(unit, d.n("price"));
                unit += optionPrice(p, line.containsKey("option") ? line.o("option") : obj());
                cart.add(quantity + " x " + p.s("name") + " at " + money(unit));
                cartTotal += unit * quantity;
            }
            return html(200, "Order", cartHtml());
        }
        if (path.equals("/checkout")) return html(200, "Checkout", cartHtml());
        return error(404, "Nothing at /kartrocket" + path);
    }

    /** The extra price of the chosen values: {product_option_id: product_option_value_id, or a list of them}. */
    double optionPrice(J p, J chosen) {
        double extra = 0;
        List<J> options = p.js("options");
        for (int i = 0; i < options.size(); i++) {
            Object picked = chosen.get(String.valueOf(optionId(p, i)));
            List<J> values = options.get(i).js("values");
            for (int j = 0; j < values.size(); j++) {
                String valueId = String.valueOf(optionId(p, i) * 10 + j + 1);
                if (valueId.equals(picked) || picked instanceof List && ((List<?>) picked).contains(valueId)) extra += values.get(j).n("price");
            }
        }
        return extra;
    }

    String cartHtml() {
        StringBuilder b = new StringBuilder(cart.isEmpty() ? "<p>Your cart is empty.</p>" : "<ul>");
        for (String line : cart) b.append("<li>").append(esc(line)).append("</li>");
        return b.append(cart.isEmpty() ? "" : "</ul><p>Total: " + money(cartTotal) + "</p>").toString();
    }

    /** Key and secret from the query (or HTTP Basic) must be the config's woocommerceAppId and woocommerceSecretKey. */
    Object[] woocommerce(String method, String path, J q, String body, String authorization) {
        J api = data.o("config").o("apidata");
        String credentials = q.s("consumer_key") + ":" + q.s("consumer_secret");
        if (!q.containsKey("consumer_key") && authorization != null && authorization.startsWith("Basic ")) {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6)));
        }
        if (!credentials.equals(api.s("woocommerceAppId") + ":" + api.s("woocommerceSecretKey"))) {
            return wooError(401, "woocommerce_api_authentication_error", "Invalid consumer key or secret");
        }
        if (path.startsWith("/products/") && method.equals("GET")) {
            J p = product(path.substring(10));
            return p == null ? wooError(404, "woocommerce_api_invalid_product_id", "Invalid product ID") : json(obj("product", wooProduct(p)));
        }
        if (path.equals("/orders") && method.equals("POST")) return wooOrder(((J) parse(body)).o("order"));
        return wooError(404, "woocommerce_api_no_route", "No route for " + method + " " + path);
    }

    /** Prices the posted line items from the data (a chosen variation adds its extra), adds the posted shipping: 201. */
    Object[] wooOrder(J order) {
        List<Object> lines = new ArrayList<>();
        double subtotal = 0, shipping = 0;
        int count = 0;
        for (J item : order.js("line_items")) {
            J p = product(item.s("product_id"));
            if (p == null) return wooError(400, "woocommerce_api_invalid_product_id", "Invalid product ID " + item.s("product_id"));
            int quantity = (int) item.n("quantity");
            if (quantity < 1 || quantity > p.n("stock")) return wooError(400, "woocommerce_api_invalid_quantity", "Not enough stock of " + p.s("name"));
            double unit = p.n("price");
            List<J> values = choices(p);
            Collection<Object> chosen = item.containsKey("variations") ? item.o("variations").values() : new ArrayList<Object>();
            for (int j = 0; j < values.size(); j++) {
                for (Object v : chosen) {
                    if (values.get(j).s("name").equals(String.valueOf(v)) || String.valueOf(id(p) * 100 + j + 1).equals(String.valueOf(v))) unit += values.get(j).n("price");
                }
            }
            subtotal += unit * quantity;
            count += quantity;
            lines.add(obj("id", lines.size() + 1, "product_id", id(p), "name", p.get("name"), "quantity", quantity,
                    "price", money(unit), "subtotal", money(unit * quantity), "total", money(unit * quantity)));
        }
        if (lines.isEmpty()) return wooError(400, "woocommerce_api_missing_line_items", "The order has no line items");
        for (J s : order.js("shipping_lines")) shipping += s.n("total");
        int id = nextOrderId++;
        return reply(201, JSON, write(obj("order", obj("id", id, "order_number", id, "status", "processing",
                "subtotal", money(subtotal), "total_shipping", money(shipping), "total", money(subtotal + shipping),
                "total_line_items_quantity", count, "line_items", lines, "shipping_address", order.get("shipping_address")))));
    }

    Object[] wooError(int code, String error, String message) {
        return reply(code, JSON, write(obj("errors", Collections.singletonList(obj("code", error, "message", message)))));
    }

    /** A plain PNG whose colour comes from its name (the image URLs of the data). */
    Object[] image(String name) throws IOException {
        imagesAsked.add(name);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f);
        for (int x = 0; x < 96 * 96; x++) image.setRGB(x % 96, x / 96, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return reply(200, "image/png", out.toByteArray());
    }

    // ---- one product in each platform's format ----

    /** KartRocket: what ProductFetcher.parseProduct, parseProductList, parseDetailedProducts and ProductApi.parseKartRocketProduct read. */
    J krProduct(J p) {
        boolean sale = p.n("compare") > p.n("price");
        List<Object> specs = new ArrayList<>(), discounts = new ArrayList<>(), options = new ArrayList<>();
        J pSpecs = p.containsKey("specs") ? p.o("specs") : obj();
        for (String name : pSpecs.keySet()) specs.add(obj("name", name, "text", pSpecs.get(name)));
        for (J d : p.js("discounts")) discounts.add(obj("quantity", d.s("quantity"), "price", rs(d.n("price"))));
        List<J> pOptions = p.js("options");
        for (int i = 0; i < pOptions.size(); i++) {
            J o = pOptions.get(i);
            List<Object> values = new ArrayList<>();
            for (J v : o.js("values")) {
                values.add(obj("name", v.get("name"), "image", "", "option_value_id", String.valueOf((i + 1) * 10 + values.size() + 1),
                        "product_option_value_id", String.valueOf(optionId(p, i) * 10 + values.size() + 1), "price_prefix", "+",
                        "quantity", String.valueOf((long) stock(p, v)),
                        "price", v.n("price") > 0 ? rs(v.n("price")) : false));
            }
            options.add(obj("name", o.get("name"), "option_id", String.valueOf(i + 1), "product_option_id", String.valueOf(optionId(p, i)),
                    "required", Boolean.FALSE.equals(o.get("required")) ? "0" : "1", "type", o.containsKey("type") ? o.s("type") : "select", "option_value", values));
        }
        return obj("id", "" + id(p), "product_id", "" + id(p), "name", p.get("name"), "model", p.get("type"), "sku", "SKU-" + id(p),
                "description", "<p>" + esc(p.s("description")) + "</p>", "manufacturer", p.get("vendor"),
                "price", rs(sale ? p.n("compare") : p.n("price")), "special", sale ? rs(p.n("price")) : false,
                "image", img(p, 1), "zoom_thumb", img(p, 1), "images", Arrays.asList(img(p, 1), img(p, 2)),
                "href", base() + "/kartrocket/product/" + handle(p), "quantity", (long) p.n("stock"),
                "points", String.valueOf((long) p.n("points")), "reward", String.valueOf((long) p.n("reward")),
                "attribute_groups", Collections.singletonList(obj("name", "Specifications", "attribute", specs)), "discounts", discounts, "options", options);
    }

    /** Shopify, also the builder's list format: one variant per value of the first choice option ("Default Title" without one). */
    J shopifyProduct(J p) {
        List<J> values = choices(p);
        List<Object> names = new ArrayList<>(), variants = new ArrayList<>();
        for (int j = 0; j < Math.max(1, values.size()); j++) {
            J v = values.isEmpty() ? obj("name", "Default Title") : values.get(j);
            names.add(v.get("name"));
            variants.add(obj("id", id(p) * 100 + j + 1, "title", v.get("name"), "price", money(p.n("price") + v.n("price")),
                    "compare_at_price", p.n("compare") > p.n("price") ? money(p.n("compare") + v.n("price")) : null,
                    "inventory_quantity", (long) stock(p, v), "sku", "SKU-" + id(p) + "-" + (j + 1)));
        }
        return obj("id", id(p), "title", p.get("name"), "handle", handle(p), "body_html", "<p>" + esc(p.s("description")) + "</p>",
                "vendor", p.get("vendor"), "product_type", p.get("type"), "image", obj("src", img(p, 1)),
                "images", Arrays.asList(obj("src", img(p, 1)), obj("src", img(p, 2))),
                "options", Collections.singletonList(obj("name", values.isEmpty() ? "Title" : variantOptions(p).get(0).get("name"), "values", names)), "variants", variants);
    }

    /** WooCommerce: what StoreApi.parseProduct reads; the first choice option is the variation attribute. */
    J wooProduct(J p) {
        boolean sale = p.n("compare") > p.n("price");
        List<Object> attributes = new ArrayList<>(), variations = new ArrayList<>(), related = new ArrayList<>();
        for (J o : variantOptions(p)) {
            List<Object> names = new ArrayList<>();
            for (J v : o.js("values")) names.add(v.get("name"));
            attributes.add(obj("name", o.get("name"), "slug", o.s("name").toLowerCase(Locale.ROOT), "position", attributes.size(),
                    "visible", true, "variation", attributes.isEmpty(), "options", names));
        }
        for (J v : choices(p)) {
            variations.add(obj("id", id(p) * 100 + variations.size() + 1, "regular_price", money(p.n(sale ? "compare" : "price") + v.n("price")),
                    "sale_price", sale ? money(p.n("price") + v.n("price")) : "", "in_stock", stock(p, v) > 0,
                    "attributes", Collections.singletonList(obj("name", variantOptions(p).get(0).get("name"), "option", v.get("name")))));
        }
        for (J other : data.js("products")) {
            if (other != p && !Collections.disjoint(other.l("collections"), p.l("collections"))) related.add(id(other));
        }
        return obj("id", id(p), "title", p.get("name"), "description", "<p>" + esc(p.s("description")) + "</p>",
                "permalink", "https://127.0.0.1:" + httpsPort() + "/woocommerce/product/" + handle(p), "sku", "SKU-" + id(p),
                "price", money(p.n("price")), "regular_price", money(p.n(sale ? "compare" : "price")), "sale_price", sale ? money(p.n("price")) : "",
                "in_stock", p.n("stock") > 0, "stock_quantity", (long) p.n("stock"), "categories", p.get("collections"), "rating_count", 0,
                "average_rating", "0.00", "featured_src", img(p, 1), "images", Arrays.asList(obj("src", img(p, 1)), obj("src", img(p, 2))),
                "related_ids", related, "attributes", attributes, "variations", variations);
    }

    // ---- helpers ----

    /** A product by its id or its handle. */
    J product(String key) {
        for (J p : data.js("products")) if (String.valueOf(id(p)).equals(key) || handle(p).equals(key)) return p;
        return null;
    }

    /** The options whose values make variants: select and radio. */
    static List<J> variantOptions(J p) {
        List<J> options = new ArrayList<>();
        for (J o : p.js("options")) if (!o.containsKey("type") || o.s("type").matches("select|radio")) options.add(o);
        return options;
    }

    /** The values of the first choice option: the variants (Shopify) and variations (WooCommerce). */
    static List<J> choices(J p) {
        return variantOptions(p).isEmpty() ? new ArrayList<J>() : variantOptions(p).get(0).js("values");
    }

    static double stock(J p, J value) {
        return value.containsKey("stock") ? value.n("stock") : p.n("stock");
    }

    static long id(J p) {
        return (long) p.n("id");
    }

    static long optionId(J p, int index) {
        return id(p) * 10 + index + 1;
    }

    static String handle(J p) {
        return p.s("name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    String img(J p, int n) {
        return base() + "/img/" + handle(p) + (n > 1 ? "-" + n : "") + ".png";
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String rs(double v) {
        return "Rs." + money(v);
    }

    static J obj(Object... keysAndValues) {
        J m = new J();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Object[] reply(int code, String type, Object body) {
        return new Object[]{code, type, body};
    }

    static Object[] json(Object o) {
        return reply(200, JSON, write(o));
    }

    static Object[] error(int code, String message) {
        return reply(code, JSON, write(obj("error", message)));
    }

    static Object[] html(int code, String title, String body) {
        return reply(code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static J query(String raw) {
        J q = new J();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A JSON object, with typed getters. */
    @SuppressWarnings("unchecked")
    static class J extends LinkedHashMap<String, Object> {
        J o(String key) {
            return (J) get(key);
        }

        List<Object> l(String key) {
            return get(key) instanceof List ? (List<Object>) get(key) : new ArrayList<Object>();
        }

        List<J> js(String key) {
            return (List<J>) (List<?>) l(key);
        }

        String s(String key) {
            return get(key) == null ? null : String.valueOf(get(key));
        }

        double n(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : v instanceof String ? Double.parseDouble((String) v) : 0;
        }
    }

    /** JSON text read through org.json: objects become J, arrays Lists. Bad JSON throws IllegalArgumentException. */
    static Object parse(String text) {
        try {
            return plain(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            J m = new J();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                m.put(key, plain(o.get(key)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).get(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /** A J or a List as JSON text. */
    static String write(Object o) {
        return o instanceof Map ? new JSONObject((Map<?, ?>) o).toString() : new JSONArray((Collection<?>) o).toString();
    }
}

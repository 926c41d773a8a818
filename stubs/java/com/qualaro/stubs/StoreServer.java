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
    private final Json data;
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
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keyManagerFactory.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IOException("stub key store: " + e, e);
        }
        http.createContext("/", this);
        https.createContext("/", this);
        String text = new String(readAll(new FileInputStream(System.getProperty("stub.data", "stubs/store-data.json"))), "UTF-8");
        data = (Json) parse(text.replace("{http}", base()).replace("{https}", "https://127.0.0.1:" + httpsPort()));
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
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Json params = parseQuery(uri.getRawQuery());
            String path = uri.getPath(), method = exchange.getRequestMethod(), body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            if (host.equals("store-config.example") && path.startsWith("/config/")) reply = config(path.substring(8));
            else if (host.equals("api.storefront.example")) reply = api(path, params);
            else if (!host.equals("127.0.0.1") && !host.equals("localhost")) reply = error(404, "No such host here: " + host);
            else if (path.startsWith("/kartrocket/")) reply = kartrocket(method, path.substring(11), params, body);
            else if (path.startsWith("/woocommerce/")) reply = woocommerce(method, path.substring(12), params, body, exchange.getRequestHeaders().getFirst("Authorization"));
            else if (path.startsWith("/img/")) reply = image(path.substring(5));
            else if (path.startsWith("/pages/") && data.getObject("pages").containsKey(path.substring(7))) {
                reply = html(200, path.substring(7), "<p>" + esc(data.getObject("pages").getString(path.substring(7))) + "</p>");
            } else reply = error(404, "Nothing at " + path);
        } catch (Exception e) {
            reply = error(400, "Bad request: " + e);
        }
        byte[] bytes = reply[2] instanceof byte[] ? (byte[]) reply[2] : ((String) reply[2]).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // ---- the app builder: config and API ----

    /** The common config with the app's own fields; "{name}" becomes the app's name. */
    Object[] config(String appId) {
        Json app = data.getObject("apps").getObject(appId);
        if (app == null) return error(404, "Unknown app id: " + appId);
        Json config = object("appId", appId);
        config.putAll((Json) parse(write(data.get("config"))));
        for (String key : Arrays.asList("platform", "name", "priceFormat", "storeUrl", "isActive")) {
            if (app.containsKey(key)) config.put(key, app.get(key));
        }
        config.getObject("addonflags").put("isForceUpdate", Boolean.TRUE.equals(app.get("isForceUpdate")));
        config.put("categories", data.get("categories"));
        String name = JSONObject.quote(app.getString("name"));
        return reply(200, JSON, write(config).replace("{name}", name.substring(1, name.length() - 1)));
    }

    Object[] api(String path, Json params) {
        Json app = data.getObject("apps").getObject(String.valueOf(params.getString("appid")));
        if (app == null) return error(404, "Unknown app id: " + params.getString("appid"));
        if (path.equals("/v0.7/products")) return json(products(params));
        if (path.equals("/v0.7/product")) {
            Json p = product(params.getString("productid"));
            if (p == null) return error(404, "Unknown product: " + params.getString("productid"));
            String platform = app.getString("platform");
            return json(object("product", platform.equals("KartRocket") ? kartRocketProduct(p) : platform.equals("WooCommerce") ? wooProduct(p) : shopifyProduct(p)));
        }
        if (path.equals("/v0.6/pincodecheck")) return json(object("data", pincode(product(params.getString("productid")), params.getString("pincode"))));
        if (path.equals("/getNotifications")) {
            List<Object> notes = new ArrayList<>();
            for (Json n : data.getObjects("notifications")) {
                if (n.getList("apps").contains(params.getString("appid"))) notes.add(object("title", n.get("title"), "message", n.get("message"), "type", n.get("type"), "value", n.get("value")));
            }
            return json(object("data", notes));
        }
        return error(404, "No such API: " + path);
    }

    /** Search (q: every word in the name) or a collection (collectionid), facets when advanced, then filter, sort, one page. */
    Json products(Json params) {
        List<Json> found = new ArrayList<>();
        Set<String> collections = params.containsKey("collectionid") ? withSubcategories(params.getString("collectionid")) : null;
        String[] words = params.containsKey("q") ? params.getString("q").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
        for (Json p : data.getObjects("products")) {
            boolean match = collections == null || !Collections.disjoint(collections, p.getList("collections"));
            for (String w : words) match &= p.getString("name").toLowerCase(Locale.ROOT).contains(w);
            if (match) found.add(p);
        }
        Json result = object();
        if ("true".equals(params.getString("advanced"))) result.put("facets", facets(found));
        boolean hasFilter = params.containsKey("filter") && params.getString("filter").trim().length() > 1;
        if (hasFilter) found = filter(found, (Json) parse(params.getString("filter")));
        final String sort = String.valueOf(params.getString("sort"));
        if (sort.matches("(price|name)_(asc|desc)|newest")) {
            Collections.sort(found, new Comparator<Json>() {
                @Override
                public int compare(Json a, Json b) {
                    int c = sort.startsWith("name") ? a.getString("name").compareToIgnoreCase(b.getString("name"))
                            : Double.compare(a.getNumber(sort.startsWith("price") ? "price" : "id"), b.getNumber(sort.startsWith("price") ? "price" : "id"));
                    return sort.endsWith("_asc") ? c : -c;
                }
            });
        }
        int page = Math.max(1, params.containsKey("page") ? Integer.parseInt(params.getString("page")) : 1);
        List<Object> shown = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) shown.add(shopifyProduct(found.get(i)));
        result.putAll(object("hasFilter", hasFilter, "page", page, "pages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE, "count", found.size(), "products", shown));
        return result;
    }

    /** "price": ranges between the data's priceRanges (the last one up to the dearest product); the rest: value counts. */
    Json facets(List<Json> products) {
        List<Object> ranges = new ArrayList<>(), bounds = data.getList("priceRanges");
        double max = 0;
        for (Json p : products) max = Math.max(max, p.getNumber("price"));
        for (int i = 0; i < bounds.size(); i++) {
            long start = ((Number) bounds.get(i)).longValue();
            long end = i + 1 < bounds.size() ? ((Number) bounds.get(i + 1)).longValue() : Math.max(start + 1, (long) Math.ceil(max));
            int count = 0;
            for (Json p : products) count += inRange(p.getNumber("price"), start, end) ? 1 : 0;
            ranges.add(object("start", start, "end", end, "count", count));
        }
        Json facets = object("price", ranges);
        for (Json p : products) {
            for (String name : facetNames(p)) {
                if (!facets.containsKey(name)) facets.put(name, object());
                for (String value : facetValues(p, name)) facets.getObject(name).put(value, (int) facets.getObject(name).getNumber(value) + 1);
            }
        }
        return facets;
    }

    boolean inRange(double price, long start, long end) {
        List<Object> bounds = data.getList("priceRanges");
        return price >= start && (price < end || price == end && start >= ((Number) bounds.get(bounds.size() - 1)).longValue());
    }

    List<String> facetNames(Json p) {
        List<String> names = new ArrayList<>(Arrays.asList("vendor", "product_type"));
        for (Json o : variantOptions(p)) names.add("options." + o.getString("name").toLowerCase(Locale.ROOT));
        return names;
    }

    List<String> facetValues(Json p, String name) {
        if (name.equals("vendor") || name.equals("product_type")) return Collections.singletonList(p.getString(name.equals("vendor") ? "vendor" : "type"));
        List<String> values = new ArrayList<>();
        for (Json o : variantOptions(p)) {
            if (name.equals("options." + o.getString("name").toLowerCase(Locale.ROOT))) for (Json v : o.getObjects("values")) values.add(v.getString("name"));
        }
        return values;
    }

    /** The filter: {facet name: [chosen values]}, a price value being {"start","end",...} or its JSON text. Any value of a facet, every facet. */
    List<Json> filter(List<Json> products, Json filter) {
        List<Json> kept = new ArrayList<>();
        for (Json p : products) {
            boolean match = true;
            for (String facet : filter.keySet()) {
                List<Object> chosen = filter.get(facet) instanceof List ? filter.getList(facet) : Collections.singletonList(filter.get(facet));
                boolean any = chosen.isEmpty();
                for (Object c : chosen) {
                    Json range = facet.equals("price") ? (Json) (c instanceof String ? parse((String) c) : c) : null;
                    any |= range != null ? inRange(p.getNumber("price"), (long) range.getNumber("start"), (long) range.getNumber("end")) : facetValues(p, facet).contains(String.valueOf(c));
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
        for (List<Json> level = data.getObject("categories").getObjects("items"); !level.isEmpty(); ) {
            List<Json> next = new ArrayList<>();
            for (Json c : level) {
                for (Json child : c.getObjects("children")) if (ids.contains(c.getString("id"))) ids.add(child.getString("id"));
                next.addAll(c.getObjects("children"));
            }
            level = next;
        }
        return ids;
    }

    List<Object> pincode(Json p, String pincode) {
        Json area = data.getObject("pincodes").getObject(String.valueOf(pincode));
        String refusal = p == null ? "Unknown product" : !String.valueOf(pincode).matches("\\d{6}") ? "Enter a valid 6-digit pincode"
                : area == null ? "Delivery is not available at " + pincode : null;
        if (refusal != null) return Collections.<Object>singletonList(object("available", false, "message", refusal));
        boolean inStock = p.getNumber("stock") > 0, cod = Boolean.TRUE.equals(area.get("cod"));
        return Arrays.<Object>asList(
                object("available", inStock, "message", inStock ? "Delivered to " + pincode + " in " + area.getString("days") + " days" : p.getString("name") + " is out of stock"),
                object("available", cod, "message", cod ? "Cash on delivery available" : "Cash on delivery not available"));
    }

    // ---- the stores on loopback ----

    Object[] kartrocket(String method, String path, Json params, String body) {
        if (path.equals("/api/product") && params.containsKey("id")) {
            Json p = product(params.getString("id"));
            return p == null ? error(404, "Unknown product: " + params.getString("id")) : json(object("product", kartRocketProduct(p)));
        }
        if (path.equals("/api/product") && params.containsKey("category")) {
            List<Object> found = new ArrayList<>();
            Set<String> ids = withSubcategories(params.getString("category"));
            for (Json p : data.getObjects("products")) if (!Collections.disjoint(ids, p.getList("collections"))) found.add(kartRocketProduct(p));
            return json(object("products", found));
        }
        if (path.equals("/buynow")) {
            cart.clear();
            cartTotal = 0;
            return html(200, "Buy now", "<p>Your cart is empty and ready for this order.</p>");
        }
        if (path.equals("/order") && method.equals("POST")) {
            String payload = body.startsWith("payload=") ? body.substring(8) : body;
            for (Json line : ((Json) parse(payload.trim().startsWith("{") ? payload : decode(payload))).getObjects("products")) {
                Json p = product(line.getString("product_id"));
                if (p == null) return html(400, "Order", "<p>Unknown product " + esc(line.getString("product_id")) + "</p>");
                int quantity = (int) line.getNumber("quantity");
                if (quantity > p.getNumber("stock")) return html(400, "Order", "<p>" + esc(p.getString("name")) + " is out of stock</p>");
                double unit = p.getNumber("price");
                for (Json d : p.getObjects("discounts")) if (quantity >= d.getNumber("quantity")) unit = Math.min(unit, d.getNumber("price"));
                unit += optionPrice(p, line.containsKey("option") ? line.getObject("option") : object());
                cart.add(quantity + " x " + p.getString("name") + " at " + money(unit));
                cartTotal += unit * quantity;
            }
            return html(200, "Order", cartHtml());
        }
        if (path.equals("/checkout")) return html(200, "Checkout", cartHtml());
        return error(404, "Nothing at /kartrocket" + path);
    }

    /** The extra price of the chosen values: {product_option_id: product_option_value_id, or a list of them}. */
    double optionPrice(Json p, Json chosen) {
        double extra = 0;
        List<Json> options = p.getObjects("options");
        for (int i = 0; i < options.size(); i++) {
            Object picked = chosen.get(String.valueOf(optionId(p, i)));
            List<Json> values = options.get(i).getObjects("values");
            for (int j = 0; j < values.size(); j++) {
                String valueId = String.valueOf(optionId(p, i) * 10 + j + 1);
                if (valueId.equals(picked) || picked instanceof List && ((List<?>) picked).contains(valueId)) extra += values.get(j).getNumber("price");
            }
        }
        return extra;
    }

    String cartHtml() {
        StringBuilder html = new StringBuilder(cart.isEmpty() ? "<p>Your cart is empty.</p>" : "<ul>");
        for (String line : cart) html.append("<li>").append(esc(line)).append("</li>");
        return html.append(cart.isEmpty() ? "" : "</ul><p>Total: " + money(cartTotal) + "</p>").toString();
    }

    /** Key and secret from the query (or HTTP Basic) must be the config's woocommerceAppId and woocommerceSecretKey. */
    Object[] woocommerce(String method, String path, Json params, String body, String authorization) {
        Json api = data.getObject("config").getObject("apidata");
        String credentials = params.getString("consumer_key") + ":" + params.getString("consumer_secret");
        if (!params.containsKey("consumer_key") && authorization != null && authorization.startsWith("Basic ")) {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6)));
        }
        if (!credentials.equals(api.getString("woocommerceAppId") + ":" + api.getString("woocommerceSecretKey"))) {
            return wooError(401, "woocommerce_api_authentication_error", "Invalid consumer key or secret");
        }
        if (path.startsWith("/products/") && method.equals("GET")) {
            Json p = product(path.substring(10));
            return p == null ? wooError(404, "woocommerce_api_invalid_product_id", "Invalid product ID") : json(object("product", wooProduct(p)));
        }
        if (path.equals("/orders") && method.equals("POST")) return wooOrder(((Json) parse(body)).getObject("order"));
        return wooError(404, "woocommerce_api_no_route", "No route for " + method + " " + path);
    }

    /** Prices the posted line items from the data (a chosen variation adds its extra), adds the posted shipping: 201. */
    Object[] wooOrder(Json order) {
        List<Object> lines = new ArrayList<>();
        double subtotal = 0, shipping = 0;
        int count = 0;
        for (Json item : order.getObjects("line_items")) {
            Json p = product(item.getString("product_id"));
            if (p == null) return wooError(400, "woocommerce_api_invalid_product_id", "Invalid product ID " + item.getString("product_id"));
            int quantity = (int) item.getNumber("quantity");
            if (quantity < 1 || quantity > p.getNumber("stock")) return wooError(400, "woocommerce_api_invalid_quantity", "Not enough stock of " + p.getString("name"));
            double unit = p.getNumber("price");
            List<Json> values = choices(p);
            Collection<Object> chosen = item.containsKey("variations") ? item.getObject("variations").values() : new ArrayList<Object>();
            for (int j = 0; j < values.size(); j++) {
                for (Object v : chosen) {
                    if (values.get(j).getString("name").equals(String.valueOf(v)) || String.valueOf(id(p) * 100 + j + 1).equals(String.valueOf(v))) unit += values.get(j).getNumber("price");
                }
            }
            subtotal += unit * quantity;
            count += quantity;
            lines.add(object("id", lines.size() + 1, "product_id", id(p), "name", p.get("name"), "quantity", quantity,
                    "price", money(unit), "subtotal", money(unit * quantity), "total", money(unit * quantity)));
        }
        if (lines.isEmpty()) return wooError(400, "woocommerce_api_missing_line_items", "The order has no line items");
        for (Json s : order.getObjects("shipping_lines")) shipping += s.getNumber("total");
        int id = nextOrderId++;
        return reply(201, JSON, write(object("order", object("id", id, "order_number", id, "status", "processing",
                "subtotal", money(subtotal), "total_shipping", money(shipping), "total", money(subtotal + shipping),
                "total_line_items_quantity", count, "line_items", lines, "shipping_address", order.get("shipping_address")))));
    }

    Object[] wooError(int code, String error, String message) {
        return reply(code, JSON, write(object("errors", Collections.singletonList(object("code", error, "message", message)))));
    }

    /** A plain PNG whose colour comes from its name (the image URLs of the data). */
    Object[] image(String name) throws IOException {
        imagesAsked.add(name);
        // Every image is a flat 96x96 square of one colour, so only the requested name tells
        // images apart; the real stores serve the product's photos.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f);
        for (int x = 0; x < 96 * 96; x++) image.setRGB(x % 96, x / 96, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return reply(200, "image/png", out.toByteArray());
    }

    // ---- one product in each platform's format ----

    /** KartRocket: what ProductFetcher.parseProduct, parseProductList, parseDetailedProducts and ProductApi.parseKartRocketProduct read. */
    Json kartRocketProduct(Json p) {
        boolean sale = p.getNumber("compare") > p.getNumber("price");
        List<Object> specs = new ArrayList<>(), discounts = new ArrayList<>(), options = new ArrayList<>();
        Json pSpecs = p.containsKey("specs") ? p.getObject("specs") : object();
        for (String name : pSpecs.keySet()) specs.add(object("name", name, "text", pSpecs.get(name)));
        for (Json d : p.getObjects("discounts")) discounts.add(object("quantity", d.getString("quantity"), "price", rupees(d.getNumber("price"))));
        List<Json> pOptions = p.getObjects("options");
        for (int i = 0; i < pOptions.size(); i++) {
            Json o = pOptions.get(i);
            List<Object> values = new ArrayList<>();
            for (Json v : o.getObjects("values")) {
                values.add(object("name", v.get("name"), "image", "", "option_value_id", String.valueOf((i + 1) * 10 + values.size() + 1),
                        "product_option_value_id", String.valueOf(optionId(p, i) * 10 + values.size() + 1), "price_prefix", "+",
                        "quantity", String.valueOf((long) stock(p, v)),
                        "price", v.getNumber("price") > 0 ? rupees(v.getNumber("price")) : false));
            }
            options.add(object("name", o.get("name"), "option_id", String.valueOf(i + 1), "product_option_id", String.valueOf(optionId(p, i)),
                    "required", Boolean.FALSE.equals(o.get("required")) ? "0" : "1", "type", o.containsKey("type") ? o.getString("type") : "select", "option_value", values));
        }
        return object("id", "" + id(p), "product_id", "" + id(p), "name", p.get("name"), "model", p.get("type"), "sku", "SKU-" + id(p),
                "description", "<p>" + esc(p.getString("description")) + "</p>", "manufacturer", p.get("vendor"),
                "price", rupees(sale ? p.getNumber("compare") : p.getNumber("price")), "special", sale ? rupees(p.getNumber("price")) : false,
                "image", img(p, 1), "zoom_thumb", img(p, 1), "images", Arrays.asList(img(p, 1), img(p, 2)),
                "href", base() + "/kartrocket/product/" + handle(p), "quantity", (long) p.getNumber("stock"),
                "points", String.valueOf((long) p.getNumber("points")), "reward", String.valueOf((long) p.getNumber("reward")),
                "attribute_groups", Collections.singletonList(object("name", "Specifications", "attribute", specs)), "discounts", discounts, "options", options);
    }

    /** Shopify, also the builder's list format: one variant per value of the first choice option ("Default Title" without one). */
    Json shopifyProduct(Json p) {
        List<Json> values = choices(p);
        List<Object> names = new ArrayList<>(), variants = new ArrayList<>();
        // Variants come only from the first choice option, and a single option is listed; Shopify
        // products can carry up to three options, with each variant combining one value of each.
        for (int j = 0; j < Math.max(1, values.size()); j++) {
            Json v = values.isEmpty() ? object("name", "Default Title") : values.get(j);
            names.add(v.get("name"));
            variants.add(object("id", id(p) * 100 + j + 1, "title", v.get("name"), "price", money(p.getNumber("price") + v.getNumber("price")),
                    "compare_at_price", p.getNumber("compare") > p.getNumber("price") ? money(p.getNumber("compare") + v.getNumber("price")) : null,
                    "inventory_quantity", (long) stock(p, v), "sku", "SKU-" + id(p) + "-" + (j + 1)));
        }
        return object("id", id(p), "title", p.get("name"), "handle", handle(p), "body_html", "<p>" + esc(p.getString("description")) + "</p>",
                "vendor", p.get("vendor"), "product_type", p.get("type"), "image", object("src", img(p, 1)),
                "images", Arrays.asList(object("src", img(p, 1)), object("src", img(p, 2))),
                "options", Collections.singletonList(object("name", values.isEmpty() ? "Title" : variantOptions(p).get(0).get("name"), "values", names)), "variants", variants);
    }

    /** WooCommerce: what StoreApi.parseProduct reads; the first choice option is the variation attribute. */
    Json wooProduct(Json p) {
        boolean sale = p.getNumber("compare") > p.getNumber("price");
        List<Object> attributes = new ArrayList<>(), variations = new ArrayList<>(), related = new ArrayList<>();
        for (Json o : variantOptions(p)) {
            List<Object> names = new ArrayList<>();
            for (Json v : o.getObjects("values")) names.add(v.get("name"));
            attributes.add(object("name", o.get("name"), "slug", o.getString("name").toLowerCase(Locale.ROOT), "position", attributes.size(),
                    "visible", true, "variation", attributes.isEmpty(), "options", names));
        }
        // WooCommerce variations can combine several attributes; here only the first option is a
        // variation attribute, and each variation sets just that one.
        for (Json v : choices(p)) {
            variations.add(object("id", id(p) * 100 + variations.size() + 1, "regular_price", money(p.getNumber(sale ? "compare" : "price") + v.getNumber("price")),
                    "sale_price", sale ? money(p.getNumber("price") + v.getNumber("price")) : "", "in_stock", stock(p, v) > 0,
                    "attributes", Collections.singletonList(object("name", variantOptions(p).get(0).get("name"), "option", v.get("name")))));
        }
        for (Json other : data.getObjects("products")) {
            if (other != p && !Collections.disjoint(other.getList("collections"), p.getList("collections"))) related.add(id(other));
        }
        // The ratings are always zero, and categories holds the product's collection ids;
        // WooCommerce reports the real review counts and lists categories by name rather than as
        // bare ids.
        return object("id", id(p), "title", p.get("name"), "description", "<p>" + esc(p.getString("description")) + "</p>",
                "permalink", "https://127.0.0.1:" + httpsPort() + "/woocommerce/product/" + handle(p), "sku", "SKU-" + id(p),
                "price", money(p.getNumber("price")), "regular_price", money(p.getNumber(sale ? "compare" : "price")), "sale_price", sale ? money(p.getNumber("price")) : "",
                "in_stock", p.getNumber("stock") > 0, "stock_quantity", (long) p.getNumber("stock"), "categories", p.get("collections"), "rating_count", 0,
                "average_rating", "0.00", "featured_src", img(p, 1), "images", Arrays.asList(object("src", img(p, 1)), object("src", img(p, 2))),
                "related_ids", related, "attributes", attributes, "variations", variations);
    }

    // ---- helpers ----

    /** A product by its id or its handle. */
    Json product(String key) {
        for (Json p : data.getObjects("products")) if (String.valueOf(id(p)).equals(key) || handle(p).equals(key)) return p;
        return null;
    }

    /** The options whose values make variants: select and radio. */
    static List<Json> variantOptions(Json p) {
        List<Json> options = new ArrayList<>();
        for (Json o : p.getObjects("options")) if (!o.containsKey("type") || o.getString("type").matches("select|radio")) options.add(o);
        return options;
    }

    /** The values of the first choice option: the variants (Shopify) and variations (WooCommerce). */
    static List<Json> choices(Json p) {
        return variantOptions(p).isEmpty() ? new ArrayList<Json>() : variantOptions(p).get(0).getObjects("values");
    }

    static double stock(Json p, Json value) {
        return value.containsKey("stock") ? value.getNumber("stock") : p.getNumber("stock");
    }

    static long id(Json p) {
        return (long) p.getNumber("id");
    }

    static long optionId(Json p, int index) {
        return id(p) * 10 + index + 1;
    }

    static String handle(Json p) {
        return p.getString("name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    String img(Json p, int number) {
        return base() + "/img/" + handle(p) + (number > 1 ? "-" + number : "") + ".png";
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String rupees(double v) {
        return "Rs." + money(v);
    }

    static Json object(Object... keysAndValues) {
        Json object = new Json();
        for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    static Object[] reply(int code, String type, Object body) {
        return new Object[]{code, type, body};
    }

    static Object[] json(Object o) {
        return reply(200, JSON, write(o));
    }

    static Object[] error(int code, String message) {
        return reply(code, JSON, write(object("error", message)));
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

    static Json parseQuery(String raw) {
        Json params = new Json();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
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
    static class Json extends LinkedHashMap<String, Object> {
        Json getObject(String key) {
            return (Json) get(key);
        }

        List<Object> getList(String key) {
            return get(key) instanceof List ? (List<Object>) get(key) : new ArrayList<Object>();
        }

        List<Json> getObjects(String key) {
            return (List<Json>) (List<?>) getList(key);
        }

        String getString(String key) {
            return get(key) == null ? null : String.valueOf(get(key));
        }

        double getNumber(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : v instanceof String ? Double.parseDouble((String) v) : 0;
        }
    }

    /** JSON text read through org.json: objects become Json, arrays Lists. Bad JSON throws IllegalArgumentException. */
    static Object parse(String text) {
        try {
            return plain(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            Json map = new Json();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).get(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /** A Json or a List as JSON text. */
    static String write(Object o) {
        return o instanceof Map ? new JSONObject((Map<?, ?>) o).toString() : new JSONArray((Collection<?>) o).toString();
    }
}

/*
 * Fetches storefront data over HTTP and turns the JSON replies into the app's model objects:
 * single products, product lists with filter facets, the home page layout, delivery options and
 * notifications. A single product load starts at loadProduct, which picks a background task by
 * AppConfig.platform. The task fetches the JSON, hands it to the matching platform parser, and
 * passes the Product, or null, to a ProductCallback on the main thread. List screens call a fetch
 * method and then parseProductList; when smart search is on, that also rebuilds
 * FilterActivity.filterFacets, which is shared static state. The fetch methods block on the
 * network, so Android requires them to run off the main thread, and they return null instead of
 * throwing on any network or parse failure.
 */
package com.qualaro.robin.api;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.qualaro.core.AddonConfig;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.DeliveryOption;
import com.qualaro.core.Discount;
import com.qualaro.core.FilterFacet;
import com.qualaro.core.HomePage;
import com.qualaro.core.Notification;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.Product;
import com.qualaro.core.ProductAttribute;
import com.qualaro.core.ProductOption;
import com.qualaro.core.Variant;
import com.qualaro.robin.activity.FilterActivity;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductApi {

    private static int pageSize = 50;
    static ArrayList<Product> products;

    /**
     * Turns the nullable result of a platform task into the two-way ResultCallback: a Product goes
     * to onResult, and null goes to onFailure with a short message. KartRocket and Shopify both
     * use ProductFetchTask with only the handle. WooCommerce passes id and handle to
     * WooProductTask, which reads the handle. If the platform matches none of the three strings,
     * no task starts and the callback is never called.
     */
    public static void loadProduct(final String id, final String handle, final ResultCallback<Product> callback) {
        // The platform is compared as an exact, case-sensitive string.
        if(AppConfig.platform.equals("KartRocket")){
            // The callback fires from onPostExecute, so callback runs on the main thread after the
            // fetch finishes.
            new ProductFetchTask(new ProductCallback() {
                @Override
                public void onProductLoaded(Product result) {
                    if (result != null) {
                        callback.onResult(result);
                    } else {
                        callback.onFailure("Could not fetch the product");
                    }
                }
            }).execute(handle);
        }
        else if(AppConfig.platform.equals("WooCommerce")){
            // Argument order matters here: WooProductTask reads its second argument, so handle
            // must stay after id.
            new WooProductTask(new ProductCallback() {
                @Override
                public void onProductLoaded(Product result) {
                    if (result != null) {
                        callback.onResult(result);
                    } else {
                        callback.onFailure("Product not found");
                    }
                }
            }).execute(id, handle);
        }
        else if(AppConfig.platform.equals("Shopify")) {

            new ProductFetchTask(new ProductCallback() {

                @Override
                public void onProductLoaded(Product result) {
                    if (result != null) {
                        callback.onResult(result);
                    } else {
                        callback.onFailure("Could not fetch the product");
                    }
                }
            }).execute(handle);
        }
    }

    /**
     * Single-method hook the tasks use to hand back the parsed product. It receives null for every
     * kind of failure, so implementers must check for it.
     */
    public interface ProductCallback {
        void onProductLoaded(Product result);
    }

    /**
     * Builds a HomePage from the section of the cached app config named by key. If the key is
     * absent, the page comes back empty and AppState's addons are left untouched. A JSONException
     * anywhere stops parsing. The fields set so far stay on the returned page, but the addon list
     * is neither attached nor stored in AppState, because those two calls come after the loop.
     */
    public static HomePage loadHomePage(String key){
        JSONObject jsonObject = AppState.getConfig();
        List<AddonConfig> addons = new ArrayList<>();
        HomePage homePage = new HomePage();
        try{
        if(jsonObject.has(key)) {
            // Once the key exists, title, bgColor, toolbar and addons are all required; a missing
            // one ends parsing at that point.
            homePage.setTitle(jsonObject.getJSONObject(key).getString("title"));
            homePage.setBgColor(jsonObject.getJSONObject(key).getString("bgColor"));
            homePage.setToolbar(jsonObject.getJSONObject(key).getJSONObject("toolbar"));
            JSONArray addonJson = jsonObject.getJSONObject(key).getJSONArray("addons");
            for (int i = 0; i < addonJson.length(); i++) {
                AddonConfig temp = new AddonConfig();
                JSONObject object = addonJson.getJSONObject(i);
                temp.setId(object.getInt("id"));
                temp.setTitle(object.getJSONObject("title"));
                temp.setShow(object.getBoolean("show"));
                // Hidden addons are skipped before type, data and config are read, so they may
                // leave those fields out without failing the page.
                if (temp.isShow()) {
                    // Each known type string maps to a fixed integer code. An unknown string
                    // leaves setType uncalled, but the addon is still added with its data and
                    // config.
                    String type =  object.getString("type");
                    if(type.equals("slider")){
                        temp.setType(1);
                    }
                    else if(type.equals("grid")){
                        temp.setType(2);
                    }
                    else if(type.equals("recent")){
                        temp.setType(4);
                    }
                    else if(type.equals("blog")){
                        temp.setType(5);
                    }
                    else if(type.equals("categoryGrid")){
                        temp.setType(6);
                    }
                    else if(type.equals("smartBanner")){
                        temp.setType(7);
                    }
                    else if(type.equals("footerView")){
                        temp.setType(8);
                    }
                    else if(type.equals("space")){
                        temp.setType(9);
                    }
                    else if(type.equals("simpleList")){
                        temp.setType(10);
                    }
                    else if(type.equals("horizontalProductsList")){
                        temp.setType(11);
                    }
                    else if(type.equals("horizontalDynamicList")){
                        temp.setType(12);
                    }
                    else if(type.equals("header")){
                        temp.setType(13);
                    }
                    else if(type.equals("categoryTree")){
                        temp.setType(15);
                    }
                    else if(type.equals("html")){
                        temp.setType(16);
                    }
                    temp.setData(object.getJSONArray("data"));
                    // Reads showTitle from the title object set above, so the setTitle call must
                    // come first. A missing showTitle key ends the rest of the loop through the
                    // outer catch.
                    temp.setShowTitle(temp.getTitle().getBoolean("showTitle"));
                    temp.setConfig(object.getJSONObject("config"));
                    addons.add(temp);
                }
            }

            homePage.setAddons(addons);
            // AppState receives the same list the page holds, so later readers of AppState see
            // exactly these visible addons, in config order.
            AppState.setAddons(addons);
        }}
        catch(JSONException e){
            e.printStackTrace();
        }
        return homePage;
    }

    /**
     * Fetches one product by handle through fetchProductJson and parses it with the parser for the
     * current platform. The product field is written on the background thread in doInBackground
     * and read on the main thread in onPostExecute; AsyncTask orders these so that the read sees
     * the write.
     */
    public static class ProductFetchTask extends AsyncTask<String, Void, Void> {
        Product product;
        private ProductCallback callback;

        public ProductFetchTask(ProductCallback c) {
            callback = c;
        }

        @Override
        protected Void doInBackground(String... handles) {
            if (handles.length > 0) {
                JSONObject productJSON = fetchProductJson(handles[0]);
                if(productJSON!=null){
                    // Only Shopify and KartRocket have parsers here; under any other platform,
                    // even fetched JSON leaves product null.
                    if(AppConfig.platform.equals("Shopify")) {
                        product = parseShopifyProduct(productJSON);
                    }
                    else if(AppConfig.platform.equals("KartRocket")) {
                        product = parseKartRocketProduct(productJSON);
                    }
                }
                else{
                    product = null;
                }
            } else {
                product = null;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            callback.onProductLoaded(product);
        }
    }
    /**
     * Sends a GET for one product by handle to the storefront API, for the current
     * AppConfig.appId. The handle goes through String.valueOf before encoding, so a null handle is
     * sent as the text null instead of failing. The method returns the parsed JSON object only for
     * a 200 or 201 reply whose body parses. Any other status, an I/O error or a malformed body
     * gives null.
     */
    public static  JSONObject fetchProductJson(String handle) {
        JSONObject json = null;
        HttpURLConnection conn = null;
        try {
            // The handle is URL-encoded, while appId is appended as it is.
            String API_URL = "http://api.storefront.example/v0.7/product?productid="+ URLEncoder.encode(String.valueOf(handle), "UTF-8")+"&appid="+AppConfig.appId;
            URL url = new URL(API_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The connect timeout is 30000 ms, which is 30 seconds. The read timeout of 2000 *
            // 1000 is 2,000,000 ms, about 33 minutes.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000 * 1000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);
            // Only 200 and 201 count as success; every other status goes to the else branch and
            // yields null.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                // readLine drops line breaks. JSON needs none between tokens, so the joined text
                // parses the same.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    json = new JSONObject(response.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            } else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, including failures after openConnection.
            if (conn != null) conn.disconnect();
        }
        return json;
    }

    /**
     * Maps a KartRocket product reply into a Product. The reply must hold a product object with an
     * id that is not null; otherwise the method returns null without throwing. Any exception while
     * reading fields, such as a missing key or a quantity that is not an integer, is logged to
     * Crashlytics and also yields null, so callers never get a half-filled product.
     */
    public static Product parseKartRocketProduct(JSONObject json){
        Product product = null;
        products = new ArrayList<>();
        try {
            JSONObject results = (JSONObject) json.get("product");
            // The id is checked both as JSON null and as the text null, since either one means
            // there is no product.
            if (!results.isNull("id")&&!results.getString("id").equals("null")) {
                product = new Product();
                product.setId(results.getString("id"));
                // Html.fromHtml turns entities and tags in the name into plain text.
                product.setName(String.valueOf(Html.fromHtml(results.getString("name"))));
                    product.setDescription(results.getString("description"));
                    // The brand taken from model here is replaced by manufacturer further down,
                    // and only that later value reaches the null check.
                    product.setBrand(results.getString("model"));
                    product.setSortKey(results.getString("sku"));
                    // extractPrice strips currency and separators before Float.valueOf, so a price
                    // of Rs.1,299.00 yields 1299.00. A price with no digits gives an empty string;
                    // Float.valueOf then throws, which sends the whole product to the outer catch.
                    product.setOriginalPrice(Float.valueOf(extractPrice(results.getString("price"))));
                try {
                    // When special is false, the regular price is used. When special holds a price
                    // string, getBoolean throws and the catch reads the sale price from that
                    // string instead.
                    if(!results.getBoolean("special")){
                        product.setPrice(Float.valueOf(extractPrice(results.getString("price"))));
                    }
                }
                catch(Exception e){
                    product.setPrice(Float.valueOf(extractPrice(results.getString("special"))));
                }



                    product.setImageUrl(results.getString("image"));
                    // images must be present, though it may be empty.
                    JSONArray images = results.getJSONArray("images");
                    ArrayList<String> imgs=new ArrayList<>();
                    for(int i =0;i<images.length();i++){
                        // Images whose URL contains both the storage host and the fetch-service
                        // marker are rebuilt: the part from the storage host onward is URL-decoded
                        // and placed behind the fetch prefix. All others, and any that fail to
                        // decode, are kept as given.
                        String img= images.get(i).toString();
                        Integer index=img.indexOf("kartrocket-mtp.s3.amazonaws.com");
                        if(index>-1 && img.contains("res.cloudinary")){
                            try {
                                img = URLDecoder.decode(img.substring(index),"UTF-8");
                                img = "http://res.cloudinary.com/kartrocket/image/fetch/"+"http://"+img;
                                imgs.add(img);
                            } catch (UnsupportedEncodingException e) {
                                imgs.add(img);
                            }
                        }
                        else {
                            imgs.add(img);
                        }
                    }
                    product.setImageUrls(imgs);
                    product.setBrand(results.getString("manufacturer"));
                    product.setDescription(results.getString("description"));
                    product.setRewardPoints(results.getString("points"));
                    product.setRewardPrice(results.getString("reward"));
                // A missing manufacturer arrives as the text null and is shown as a dash.
                if(product.getBrand().equals("null")){
                    product.setBrand("-");
                }
                    // quantity is a string in the reply. It sets the stock status and also caps
                    // how many can go in the cart; a value of 0 or below marks the product out of
                    // stock.
                    Integer qty = Integer.parseInt(results.getString("quantity"));
                    if (qty > 0) {
                        product.setInStock(true);
                    }
                    else {
                        product.setInStock(false);
                    }
                    product.setMaxCartCount(qty);

                // Attribute groups are flattened into one list of name and value pairs; the group
                // names are not kept.
                ArrayList<ProductAttribute> attributes=new ArrayList<ProductAttribute>();
                JSONArray attri_grp = results.getJSONArray("attribute_groups");
                for(int i = 0; i<attri_grp.length();i++){
                    JSONObject attri_single = attri_grp.getJSONObject(i);
                    JSONArray temp=attri_single.getJSONArray("attribute");
                    for(int j=0;j<temp.length();j++){
                        ProductAttribute productAttribute=new ProductAttribute();
                        JSONObject json_atr = (JSONObject) temp.get(j);
                        // Android N added the fromHtml overload that takes flags. Older releases
                        // use the single-argument form, which behaves like FROM_HTML_MODE_LEGACY.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            productAttribute.setName(Html.fromHtml(json_atr.getString("name"), Html.FROM_HTML_MODE_LEGACY).toString());
                        } else {
                            productAttribute.setName(Html.fromHtml(json_atr.getString("name")).toString());
                        }
                        // A JSON null text becomes an empty value rather than the text null.
                        if(!json_atr.isNull("text")) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                productAttribute.setValue(Html.fromHtml(json_atr.getString("text"), Html.FROM_HTML_MODE_LEGACY).toString());
                            } else {
                                productAttribute.setValue(Html.fromHtml(json_atr.getString("text")).toString());
                            }
                        }
                        else{
                            productAttribute.setValue("");
                        }
                        attributes.add(productAttribute);
                        // The same list is set on every pass, so after the loops the product holds
                        // all attributes. With no attributes at all, setSpecifications is never
                        // called.
                        product.setSpecifications(attributes);
                    }
                }
                ArrayList<Discount> discounts=new ArrayList<Discount>();

                //discount fetching
                JSONArray temp=results.getJSONArray("discounts");
                for(int j=0;j<temp.length();j++){
                    Discount discount=new Discount();
                    JSONObject json_disc = (JSONObject) temp.get(j);
                    discount.setQuantity(Integer.parseInt(json_disc.getString("quantity")));
                    discount.setPrice(Float.valueOf(extractPrice(json_disc.getString("price"))));
                    discounts.add(discount);
                }
                product.setDiscounts(discounts);


                ArrayList<ProductOption> productOptions = new ArrayList<>();
                JSONArray options = results.getJSONArray("options");
                for(int i=0; i< options.length(); i++){
                    JSONObject option = options.getJSONObject(i);
                    ProductOption po = new ProductOption();
                    po.setName(option.getString("name"));
                    po.setOptionId(option.getString("option_id"));
                    po.setProductOptionId(option.getString("product_option_id"));
                    // Any required value other than the string 0 counts as required.
                    boolean required=!option.getString("required").equals("0");
                    String type = option.getString("type");
                    // text and textarea become free text input, select and radio become a
                    // drop-down, datetime becomes a date-time picker and checkbox a check box. Any
                    // other type leaves setType uncalled.
                    if(type.equals("textarea")||type.equals("text")){
                        po.setType(ProductOption.OptionType.TEXT_INPUT);
                    }
                    else{
                        if(type.equals("select")||type.equals("radio")){
                            po.setType(ProductOption.OptionType.DROP_DOWN);
                        }
                        else
                        if(type.equals("datetime")){
                            po.setType(ProductOption.OptionType.DATE_TIME_PICKER);
                        }
                        else
                            if(type.equals("checkbox")){
                                po.setType(ProductOption.OptionType.CHECK_BOX);
                            }
                    }

                    po.setRequired(required);

                    ArrayList<OptionChoice> choices = new ArrayList<>();

                    // Only the choice-based types carry option_value entries. Text and date
                    // options get no choices, and setChoices is not called for them.
                    if(type.equals("radio")||type.equals("select")||type.equals("checkbox")){
                        JSONArray choicesArray = option.getJSONArray("option_value");
                        for(int j = 0; j<choicesArray.length(); j++){
                            JSONObject choiceobj = choicesArray.getJSONObject(j);
                            OptionChoice choice = new OptionChoice();
                            choice.setName(String.valueOf(Html.fromHtml(choiceobj.getString("name"))));
                            choice.setImage(choiceobj.getString("image"));
                            choice.setOptionValueId(choiceobj.getString("option_value_id"));
                            choice.setProductOptionValueId(choiceobj.getString("product_option_value_id"));
                            choice.setPricePrefix(choiceobj.getString("price_prefix"));
                            choice.setQuantity(choiceobj.getString("quantity"));
                            // A choice with quantity 0 or below is kept but marked unavailable. A
                            // quantity that is not numeric ends parsing of the whole product.
                            choice.setAvailable(Integer.parseInt(choice.getQuantity())>0);
                            try{
                                // price is false when the choice adds nothing to the product
                                // price. When it holds a string, getBoolean throws, the option is
                                // flagged as using legacy prices, and the amount is read after Rs.
                                // is dropped: +Rs.50.00 gives 50.00, and price_prefix carries the
                                // sign.
                                if(choiceobj.getBoolean("price")==false){
                                        choice.setPrice(0.0f);
                                    }
                            }
                            catch(Exception e){
                                po.setLegacyPrice(true);
                                choice.setPrice(Float.valueOf(extractPrice(choiceobj.getString("price").replace("Rs.", ""))));
                            }
                            choices.add(choice);
                        }

                        po.setChoices(choices);
                    }
                    productOptions.add(po);
                }
                product.setAttributes(productOptions);
                // href is optional; without it the product URL stays unset.
                if(results.has("href")){
                    product.setProductUrl(results.getString("href"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            product = null;
        }
        return product;
    }

    /**
     * Maps a Shopify product reply into a Product. Only variants with stock above 0 are kept, and
     * the price, original price and title come from the first kept variant. A product with no
     * variant in stock therefore throws on get(0) and returns null. Any other exception outside
     * the per-variant loop also gives null.
     */
    public static Product parseShopifyProduct(JSONObject json){
        Product product = null;
        try {
            JSONObject jsonProduct = json.getJSONObject("product");

            product = new Product();
            product.setName(jsonProduct.getString("title"));
            product.setImageUrl(jsonProduct.getJSONObject("image").getString("src"));
            product.setDescription(jsonProduct.getString("body_html"));
            product.setBrand(jsonProduct.getString("vendor"));
            product.setId(jsonProduct.getString("id"));
            try {
                // Stock status and cart limit come from the first variant as listed, not the first
                // one in stock. A missing or malformed count marks the product out of stock.
                if (jsonProduct.getJSONArray("variants").getJSONObject(0).getInt("inventory_quantity") > 0) {
                    product.setInStock(true);
                    product.setMaxCartCount(jsonProduct.getJSONArray("variants").getJSONObject(0).getInt("inventory_quantity"));
                } else {
                    product.setInStock(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                product.setInStock(false);
            }
            // Variants that fail to parse or have no stock never reach variantList.
            JSONArray variants = jsonProduct.getJSONArray("variants");
            List<Variant> variantList = new ArrayList<>();
            for (int j = 0; j < variants.length(); j++) {
                // Each variant is parsed in its own try, so one bad variant is skipped without
                // losing the rest.
                try {
                    JSONObject jsonvariant = variants.getJSONObject(j);
                    Variant variant = new Variant();
                    variant.setId(String.valueOf(jsonvariant.getLong("id")));
                    variant.setName(jsonvariant.getString("title"));
                    variant.setPrice(Float.valueOf(jsonvariant.getString("price")));
                    // Without a compare_at_price, the original price is set equal to the price.
                    if (jsonvariant.isNull("compare_at_price")) {
                        variant.setOriginalPrice(variant.getPrice());
                    } else {
                        variant.setOriginalPrice(Float.valueOf(jsonvariant.getString("compare_at_price")));
                    }
                    variant.setStock(Integer.valueOf(jsonvariant.getString("inventory_quantity")));
                    if (variant.getStock() > 0) {
                        variant.setAvailable(true);
                        variantList.add(variant);
                    } else {
                        variant.setAvailable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            product.setVariants(variantList);
            product.setTitle(variantList.get(0).getName());
            product.setCartCount(1);
            JSONArray jsonArray = jsonProduct.getJSONArray("options");
            List<ProductOption> productOptions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProductOption po = new ProductOption();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                po.setName(jsonObject.getString("name"));
                po.setRequired(true);
                po.setMultiSelect(false);
                productOptions.add(po);
                // Every listed value becomes a choice, including values whose variants are out of
                // stock, and the first one becomes the default.
                for (int k = 0; k < jsonObject.getJSONArray("values").length(); k++) {
                    OptionChoice oc = new OptionChoice();
                    oc.setName(jsonObject.getJSONArray("values").get(k).toString());
                    po.addChoice(oc);
                }
                if (po.getChoices().size() > 0) {
                    po.setDefaultChoice(po.getChoices().get(0));
                }
            }
            product.setAttributes(productOptions);
            JSONArray jsonImageArray = jsonProduct.getJSONArray("images");
            List<String> images = new ArrayList<>();
            for (int k = 0; k < jsonImageArray.length(); k++) {
                images.add(jsonImageArray.getJSONObject(k).getString("src"));
            }
            product.setImageUrls(images);
            // Available means the reply lists at least one variant, whether or not any is in
            // stock.
            if (variants.length() > 0) product.setAvailable(true);

            // A single variant titled Default Title means the product has no real options. Its id
            // is preselected, and the variants and options are cleared so no picker is needed,
            // while stock and cart limit come from that variant.
            if (product.getVariants().size() == 1 && product.getVariants().get(0).getName().equals("Default Title")) {
                product.setSelectedOptions(product.getVariants().get(0).getId());
                product.setTitle("");
                product.setMaxCartCount(product.getVariants().get(0).getStock());
                product.setInStock(product.getVariants().get(0).isAvailable());
                product.setVariants(new ArrayList<Variant>());
                product.setAttributes(new ArrayList<ProductOption>());
            }

            product.setPrice(variantList.get(0).getPrice());
            product.setOriginalPrice(variantList.get(0).getOriginalPrice());
            // The sort key is the sku of the first listed variant, which can differ from the
            // variant that supplied the price.
            product.setSortKey(variants.getJSONObject(0).getString("sku"));
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    /**
     * Asks the storefront API whether the product can be delivered to a pincode. Both values are
     * URL-encoded after String.valueOf. As with fetchProductJson, the reply comes back as JSON on
     * 200 or 201 and as null on any failure.
     */
    public static JSONObject checkPincode(String productId, String pincode){
        JSONObject json = null;
        StringBuilder textResponse = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            String API = "http://api.storefront.example/v0.6/pincodecheck";
            API += "?productid="+URLEncoder.encode(String.valueOf(productId), "UTF-8")+"&pincode="+URLEncoder.encode(String.valueOf(pincode), "UTF-8") + "&appid=" + AppConfig.appId;
            URL url = new URL(API);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000 * 1000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);
            if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED){
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try{
                    json = new JSONObject(response.toString());
                }
                catch(JSONException e){
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            }else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return json;
    }

    /**
     * Turns the data array of a pincode reply into delivery options, one per entry, each with an
     * availability flag and a message. If an entry lacks a field, parsing stops and the options
     * read so far are returned; a reply without data gives an empty list.
     */
    public static List<DeliveryOption> parsePincodeResults(JSONObject json){
        List<DeliveryOption> deliveryOptions = new ArrayList<>();
        try{
            JSONArray dataArray = json.getJSONArray("data");
            for(int i = 0; i < dataArray.length(); i++){
                JSONObject dataObject = dataArray.getJSONObject(i);
                DeliveryOption deliveryOption = new DeliveryOption();
                deliveryOption.setAvailable(dataObject.getBoolean("available"));
                deliveryOption.setMessage(dataObject.getString("message"));
                deliveryOptions.add(deliveryOption);
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return deliveryOptions;
    }

        /**
         * Downloads the app configuration from ProductFetcher.configBaseUrl with the app id
         * appended directly, without encoding. It returns JSON on 200 or 201 and null otherwise.
         */
        public static JSONObject fetchAppConfig() {
        JSONObject json = null;
        StringBuilder textResponse = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(ProductFetcher.configBaseUrl + AppConfig.appId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000 * 1000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    json = new JSONObject(response.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            } else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return json;
    }

    /**
     * Downloads pending notifications for this app id; parseNotifications reads the data array of
     * the result. On any failure the method returns null.
     */
    public static JSONObject fetchNotifications() {
        JSONObject json = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://api.storefront.example/getNotifications?appid=" + AppConfig.appId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000 * 1000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    json = new JSONObject(response.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            } else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return json;
    }

    /**
     * Builds one Notification per entry in data, reading title, message, type and value as
     * strings. A malformed entry stops the loop, and the entries read before it are returned.
     */
    public static List<Notification> parseNotifications(JSONObject json){
        List<Notification> notifications = new ArrayList<>();
        try{
            JSONArray dataArray = json.getJSONArray("data");
            for(int i = 0; i < dataArray.length(); i++){
                Notification notification = new Notification();
                JSONObject msg = dataArray.getJSONObject(i);
                notification.setTitle(msg.getString("title"));
                notification.setMessage(msg.getString("message"));
                notification.setType(msg.getString("type"));
                notification.setValue(msg.getString("value"));
                notifications.add(notification);
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Searches products by free text, page and sort order. The query and filter are URL-encoded,
     * but sort is appended as given. The advanced flag copies AppState.smartSearchEnabled, which
     * also decides whether parseProductList reads facets from the reply. It returns JSON on 200 or
     * 201 and null otherwise.
     */
    public static  JSONObject fetchProductsBySearch(String query, Integer page, String filter,String sort) {
        JSONObject json = null;

        String API_URL = "";
        StringBuilder textResponse = new StringBuilder();
        try {
            API_URL = "http://api.storefront.example/v0.7/products?q=" + URLEncoder.encode(query,"UTF-8") + "&page=" + page + "&appid=" + AppConfig.appId+"&advanced="+AppState.smartSearchEnabled+"&sort="+sort;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A filter of length 0 or 1 counts as no filter, so an empty string leaves the parameter
        // out.
        if(filter.length()>1){
            try {
                API_URL += "&filter="+URLEncoder.encode(filter,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(API_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000 * 1000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    json = new JSONObject(response.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            } else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return json;
    }

    /**
     * Sends the same request as fetchProductsBySearch, but scoped to a collection. collectionId
     * and sort are inserted without URL-encoding, so they must already be URL-safe.
     */
    public static  JSONObject fetchProductsByCollection(String collectionId, Integer page, String filter,String sort) {
        JSONObject json = null;
        Boolean advanced=AppState.smartSearchEnabled;
        String API_URL = "http://api.storefront.example/v0.7/products?collectionid=" + collectionId + "&page=" + page + "&appid=" + AppConfig.appId+"&advanced="+advanced+"&sort="+sort;
        if(filter.length()>1){
            try {
                API_URL += "&filter="+URLEncoder.encode(filter,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(API_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000 * 1000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    json = new JSONObject(response.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            } else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return json;
    }

    /**
     * Turns a product list reply into in-stock products, in the reply's order. Each product is
     * parsed in its own try, so a malformed one is skipped and the rest survive. Out-of-stock
     * variants are dropped, option choices matching an out-of-stock variant's title are hidden,
     * and products with no stocked variant are left out entirely.
     */
    public static List<Product> parseProductList(JSONObject json, AddressDbHelper dbHelper){
        List<Product> products = new ArrayList<>();
        try{
            // Facets are parsed before products, so FilterActivity.filterFacets is refreshed even
            // when the product array is missing.
            if(AppState.smartSearchEnabled){
                parseFilters(json);
            }
            JSONArray p = json.getJSONArray("products");
            for (int i = 0; i < p.length(); i++) {
                try{
                    Product product = new Product();
                    JSONObject pt = (JSONObject) p.get(i);
                    product.setName(String.valueOf(Html.fromHtml(pt.getString("title"))));
                    try{
                        if(pt.has("image")){
                            product.setImageUrl(pt.getJSONObject("image").getString("src"));
                        }
                        else{
                            product.setImageUrl("");
                        }
                    }
                    catch(JSONException e){
                        product.setImageUrl("");
                    }
                    product.setDescription(pt.getString("body_html"));
                    product.setBrand(pt.getString("vendor"));
                    product.setId(pt.getString("id"));
                    // The product starts out of stock. Any variant with stock above 0 flips this,
                    // and only then is the product added.
                    product.setInStock(false);
                    product.setShortDescription(pt.getString("handle"));
                    JSONArray variants = pt.getJSONArray("variants");
                    List<Variant> variantList = new ArrayList<>();
                    // Collects the titles of out-of-stock variants, used below to hide matching
                    // option values. For a one-option product with variant S at stock 0 and M at
                    // stock 3, the option shows only M.
                    List<String> unavailable=new ArrayList<>();
                    for(int j = 0; j < variants.length(); j++){
                        try {
                            JSONObject jsonvariant = variants.getJSONObject(j);
                            Variant variant = new Variant();
                            variant.setId(String.valueOf(jsonvariant.getLong("id")));
                            variant.setName(jsonvariant.getString("title"));
                            variant.setPrice(Float.valueOf(jsonvariant.getString("price")));
                            if(jsonvariant.isNull("compare_at_price")){
                                variant.setOriginalPrice(variant.getPrice());
                            }
                            else{
                                variant.setOriginalPrice(Float.valueOf(jsonvariant.getString("compare_at_price")));
                            }
                            variant.setStock(Integer.valueOf(jsonvariant.getString("inventory_quantity")));
                            if(variant.getStock() > 0) {
                                variant.setAvailable(true);
                                product.setInStock(true);
                                variantList.add(variant);
                            }
                            else{
                                variant.setAvailable(false);
                                unavailable.add(variant.getName());
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Everything below runs only for products with a stocked variant, so
                    // variantList.get(0) always has an entry.
                    if(product.isInStock()) {
                        product.setVariants(variantList);
                        product.setTitle(variantList.get(0).getName());
                        // The cart count is whatever AddressService.attachLocalInfo returns for
                        // this product and database helper.
                        product.setCartCount(AddressService.attachLocalInfo(product, dbHelper));
                        JSONArray jsonArray = pt.getJSONArray("options");
                        List<ProductOption> productOptions = new ArrayList<>();
                        for(int m = 0; m < jsonArray.length(); m++){
                            ProductOption po = new ProductOption();
                            JSONObject jsonObject = jsonArray.getJSONObject(m);
                            po.setName(jsonObject.getString("name"));
                            po.setRequired(true);
                            po.setMultiSelect(false);
                            productOptions.add(po);
                            for(int k = 0; k < jsonObject.getJSONArray("values").length(); k++)
                            {
                                OptionChoice oc = new OptionChoice();
                                oc.setName(jsonObject.getJSONArray("values").get(k).toString());
                                if(!unavailable.contains(oc.getName())) {
                                    po.addChoice(oc);
                                }
                            }
                            // The first choice left after filtering becomes the default; if every
                            // choice was filtered out, no default is set.
                            if(po.getChoices().size()>0){
                                po.setDefaultChoice(po.getChoices().get(0));
                            }
                        }
                        product.setAttributes(productOptions);
                        JSONArray jsonImageArray = pt.getJSONArray("images");
                        List<String> images = new ArrayList<>();
                        for(int l = 0; l < jsonImageArray.length(); l++){
                            images.add(jsonImageArray.getJSONObject(l).getString("src"));
                        }
                        product.setImageUrls(images);
                        if(variants.length()>0)
                        product.setAvailable(true);
                        // This is the same Default Title collapse as in parseShopifyProduct: a
                        // single placeholder variant means there are no options to pick.
                        if(product.getVariants().size()==1) {
                            if (product.getVariants().get(0).getName().equals("Default Title")) {
                                product.setSelectedOptions(product.getVariants().get(0).getId());
                                product.setTitle("");
                                product.setMaxCartCount(product.getVariants().get(0).getStock());
                                product.setInStock(product.getVariants().get(0).isAvailable());
                                product.setVariants(new ArrayList<Variant>());
                                product.setAttributes(new ArrayList<ProductOption>());
                            } else if (!product.getVariants().get(0).isAvailable()) {
                                continue;
                            }
                        }

                        // The price comes from the first in-stock variant, and the sku from the
                        // first listed variant.
                        product.setPrice(variantList.get(0).getPrice());
                        product.setOriginalPrice(variantList.get(0).getOriginalPrice());
                        product.setSortKey(variants.getJSONObject(0).getString("sku"));
                        products.add(product);
                    }


                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Rebuilds the filter facets from a list reply and stores them in the static
     * FilterActivity.filterFacets. It runs only when hasFilter is false; when it is true, the
     * existing facets are kept. A missing key or any other JSONException also leaves the previous
     * facets in place, because the new list is assigned only at the end.
     */
    public static void parseFilters(JSONObject json){
        try {
            if(!json.getBoolean("hasFilter")) {
                JSONObject faceObj = json.getJSONObject("facets");
                List<FilterFacet> filterFacets = new ArrayList<>();
                // Facets are visited in the order JSONObject.names returns, which need not match
                // the order in the reply.
                for (int j = 0; j < faceObj.names().length(); j++) {
                    String name = faceObj.names().get(j).toString();
                    List<FilterFacet.FacetValue> facetValues = new ArrayList<>();
                    FilterFacet filterFacet ;
                    // Price facet entries are objects. Each one is stored whole as its JSON text,
                    // along with its count field.
                    if(name.equals("price")){
                        filterFacet = new FilterFacet();
                        JSONArray priceArr=faceObj.getJSONArray("price");
                        filterFacet.setName("price");
                        for(int i=0;i<priceArr.length();i++){
                            FilterFacet.FacetValue facetValue = new FilterFacet.FacetValue();
                            JSONObject priceobj=priceArr.getJSONObject(i);
                            facetValue.setValue(priceobj.toString());
                            facetValue.setCount(priceobj.getInt("count"));
                            facetValues.add(facetValue);
                        }
                    }
                    else {
                        // Other facets are objects that map each value to its count: a facet
                        // holding red 4 and blue 2 becomes two values with those counts.
                        JSONObject facets = faceObj.getJSONObject(name);
                        filterFacet = new FilterFacet();
                        filterFacet.setName(name);
                        JSONArray values = facets.names();
                        for (int i = 0; i < values.length(); i++) {
                            String value = values.get(i).toString();
                            FilterFacet.FacetValue facetValue = new FilterFacet.FacetValue();
                            facetValue.setValue(value);
                            facetValue.setCount(facets.getInt(value));
                            facetValues.add(facetValue);
                        }
                    }
                    // Facets with no values are dropped.
                    if(facetValues.size()>0) {
                        filterFacet.setValues(facetValues);
                        filterFacets.add(filterFacet);
                    }
                }
                // The whole list is assigned at once, so readers of the static field see either
                // the old facets or the new ones.
                FilterActivity.filterFacets = filterFacets;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps only the numbers in a price string and joins them with nothing in between. The pattern
     * tries a decimal number first, so for 1,299.50 it matches 1 and then 299.50, giving 1299.50.
     * A string with no digits returns an empty string.
     */
    private static String extractPrice(String price) {
        StringBuffer st = new StringBuffer();
        String pattern = "(\\d+\\.\\d+)|(\\d+)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(price);
        while (m.find()) {
            st.append(m.group());
        }
        return st.toString();
    }
    /**
     * Loads a WooCommerce product through StoreApi: fetchWithAuth gets the JSON and
     * StoreApi.parseProduct maps it. Like ProductFetchTask, it writes product in the background
     * and hands it, or null, to the callback on the main thread.
     */
    public static class WooProductTask extends AsyncTask<String, Void, Void> {
        Product product;
        private ProductCallback callback;
        JSONObject response;

        public WooProductTask(ProductCallback c) {
            callback = c;
        }

        @Override
        protected Void doInBackground(String... ids) {

            // Needs at least two arguments and reads only the second, the handle that loadProduct
            // passes after the id.
            response = StoreApi.fetchWithAuth(ids[1]);
            // A null reply skips parsing, and the callback receives null.
            if(response!=null){
                product = StoreApi.parseProduct(response);
            }
            else{
                product = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                callback.onProductLoaded(product);
        }
    }


}

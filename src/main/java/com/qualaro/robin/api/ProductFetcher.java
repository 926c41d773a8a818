/*
 * Fetches product data as JSON over HTTP GET and turns it into Product objects with images,
 * specifications, discounts and selectable options. httpGetJson returns the raw response object or
 * null. Callers pass that object to parseProduct for one detailed product, or to parseProductList
 * or parseDetailedProducts for a products array. Every price string goes through extractNumber,
 * which keeps only its digit runs, before Float.valueOf. The static productList is replaced on
 * each list parse, so it holds the most recent list.
 */
package com.qualaro.robin.api;

import android.text.Html;
import android.util.Log;

import com.qualaro.core.AppConfig;
import com.qualaro.core.Discount;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.Product;
import com.qualaro.core.ProductAttribute;
import com.qualaro.core.ProductOption;
import com.qualaro.utils.ActivityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class to fetch product details from product url and parse it.
 */
public class ProductFetcher {

    /**
     * Replaced with a new list at the start of both parseProductList and parseDetailedProducts, so
     * it refers to the last list parsed. A caller keeps its own reference to any list returned
     * earlier.
     */
    static ArrayList<Product> productList;
    /**
     * Reset to a new empty list on every parseProduct call.
     */
    static ArrayList<Product> tempProducts;
    static String configBaseUrl = "http://store-config.example/config/";
    public static String categoryParam = "category";


    /**
     * Sends a GET to the configured product-details endpoint with one extra query pair and returns
     * the parsed body. It returns null when the status is not 200 or 201, when connecting or
     * reading fails, or when the body is not a JSON object. For example, linkPart "product_id" and
     * query "42" append "&product_id=42" to the base URL. The query value is appended as given, so
     * it must already be URL-encoded.
     */
    public static JSONObject httpGetJson(String linkPart, String query) {

        JSONObject jObj = null;
        String url = AppConfig.kartrocketBaseUrl + AppConfig.productDetailsPath + AppConfig.apiQuery;
        url = url + "&" + linkPart + "=" + query;

        HttpURLConnection con = null;
        try {
            URL url1 = new URL(url);
            con = (HttpURLConnection) url1.openConnection();

            con.setRequestMethod("GET");

            // The connect timeout is 30 seconds. The read timeout of 2,000,000 ms is about 33
            // minutes.
            con.setConnectTimeout(30000);
            con.setReadTimeout(2000000);
            con.connect();
            int responseCode = con.getResponseCode();
            System.out.println("GET Response Code : " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) { // success
                // The body is read with the platform default charset, and readLine drops line
                // breaks, which leaves JSON content unchanged.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response1 = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                // try parse the string to a JSON object
                try {
                    jObj = new JSONObject(response1.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }

                // Returning inside try still runs the finally block, so the connection is
                // disconnected on every path.
                return jObj;
            } else {
                System.out.println("GET request not worked");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) con.disconnect();
        }
        return jObj;
    }


    /**
     * Parses the product details response.
     */
    public static Product parseProduct(JSONObject json) {

        tempProducts = new ArrayList<Product>();
        Product product = new Product();

        // Any exception in this block is caught at the end and makes the whole result null, so
        // callers must check for null. This includes a missing key, a JSON type mismatch or a
        // non-numeric quantity.
        try {

            JSONObject productObject = (JSONObject) json.get("product");

            product.setId(productObject.getString("id"));

            // Html.fromHtml decodes entities and strips tags, e.g. "Tea &amp; Cake" becomes "Tea &
            // Cake".
            product.setName(String.valueOf(Html.fromHtml(productObject.getString("name"))));

            product.setShortDescription(productObject.getString("description"));

            // Brand is first taken from model here and then overwritten from manufacturer further
            // down, so the manufacturer value is the one kept.
            product.setBrand(productObject.getString("model"));

            String sku = productObject.getString("sku");
            product.setSortKey(sku);

            // The original price always comes from price, e.g. "Rs.1,499.00" gives 1499.0. The
            // selling price depends on special.
            product.setOriginalPrice(Float.valueOf(extractNumber(productObject.getString("price"))));
            try {
                // getBoolean succeeds only for a boolean or the text "true" or "false". When
                // special is false, the selling price equals price. When special holds a price
                // string, getBoolean throws and the catch parses special instead, e.g. "Rs.999"
                // gives 999.0.
                if (!productObject.getBoolean("special"))
                    product.setPrice(Float.valueOf(extractNumber(productObject.getString("price"))));
            } catch (Exception e) {
                product.setPrice(Float.valueOf(extractNumber(productObject.getString("special"))));
            }

            product.setImageUrl(productObject.getString("image"));


            // parse details
            JSONArray images = productObject.getJSONArray("images");
            ArrayList<String> imgUrls = new ArrayList<String>();
            for (int i = 0; i < images.length(); i++) {
                String image = images.get(i).toString();
                // cloudinaryIndex marks where the storage host name starts. Only URLs that also
                // contain the image-fetch host are rebuilt, as the fixed fetch prefix plus the
                // URL-decoded tail from that host onward. All other URLs are kept unchanged.
                Integer cloudinaryIndex = image.indexOf("kartrocket-mtp.s3.amazonaws.com");
                if (cloudinaryIndex > -1 && image.contains("res.cloudinary")) {
                    try {
                        imgUrls.add("http://res.cloudinary.com/kartrocket/image/fetch/w_512/http://" +
                                URLDecoder.decode(image.substring(cloudinaryIndex), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // If UTF-8 decoding is reported unsupported, the raw URL is kept.
                        imgUrls.add(image);
                    }
                } else {
                    imgUrls.add(image);
                }
            }
            product.setImageUrls(imgUrls);

            product.setBrand(productObject.getString("manufacturer"));


            product.setDescription(productObject.getString("description"));
            product.setRewardPoints(productObject.getString("points"));
            product.setRewardPrice(productObject.getString("reward"));
            product.setSku(productObject.getString("model"));

            // org.json getString turns a JSON null into the text "null", so a null manufacturer is
            // shown as "-".
            if (product.getBrand().equals("null")) {
                product.setBrand("-");
            }

            String total = productObject.getString("quantity");
            // Quantity arrives as a string, and 0 or a negative value marks the product out of
            // stock. A non-numeric value throws, which makes the whole product null.
            int qty = Integer.parseInt(total);
            if (qty > 0) {
                product.setInStock(true);
            } else {
                product.setInStock(false);
            }
            product.setQuantity(qty);
            ArrayList<ProductAttribute> attrList = new ArrayList<ProductAttribute>();

            JSONArray attributesJsonArray = productObject.getJSONArray("attribute_groups");

            // Attribute groups are flattened: every attribute from every group goes, in order,
            // into one specifications list.
            for (int i = 0; i < attributesJsonArray.length(); i++) {
                JSONObject attributeJsonObject = attributesJsonArray.getJSONObject(i);
                JSONArray jsonArray = attributeJsonObject.getJSONArray("attribute");
                for (int j = 0; j < jsonArray.length(); j++) {
                    ProductAttribute productAttribute = new ProductAttribute();
                    JSONObject nameANdTextJsonObject = (JSONObject) jsonArray.get(j);

                    productAttribute.setName(String.valueOf(Html.fromHtml(nameANdTextJsonObject.getString("name"))));
                    // isNull is true both for a missing text key and for JSON null, and either
                    // case gives an empty value.
                    if (!nameANdTextJsonObject.isNull("text"))
                        productAttribute.setValue(nameANdTextJsonObject.getString("text"));
                    else
                        productAttribute.setValue("");

                    attrList.add(productAttribute);
                    product.setSpecifications(attrList);
                }
            }

            ArrayList<Discount> discounts = new ArrayList<Discount>();
            JSONArray discountJSONArray = productObject.getJSONArray("discounts");
            for (int i = 0; i < discountJSONArray.length(); i++) {
                JSONObject discountJsonObject = (JSONObject) discountJSONArray.get(i);
                Discount discount = new Discount();
                // Each discount is a quantity tier with its price. The quantity must be an integer
                // string, or the whole parse fails.
                discount.setQuantity(Integer.parseInt(discountJsonObject.getString("quantity")));
                discount.setPrice(Float.valueOf(extractNumber(discountJsonObject.getString("price"))));
                discounts.add(discount);
            }

            product.setDiscounts(discounts);

            ArrayList<ProductOption> optionList = new ArrayList<ProductOption>();
            JSONArray optionsJOSNArray = productObject.getJSONArray("options");
            for (int i = 0; i < optionsJOSNArray.length(); i++) {
                JSONObject optionJOSNObject = optionsJOSNArray.getJSONObject(i);
                ProductOption productOption = new ProductOption();

                productOption.setName(optionJOSNObject.getString("name"));
                productOption.setOptionId(optionJOSNObject.getString("option_id"));
                productOption.setProductOptionId(optionJOSNObject.getString("product_option_id"));
                String required = optionJOSNObject.getString("required");
                String type = optionJOSNObject.getString("type");
                // A type outside these four groups leaves the option type unset.
                if (type.equals("textarea") || type.equals("text")) {
                    productOption.setOptionType(ProductOption.OptionType.TEXT_INPUT);
                } else if (type.equals("select") || type.equals("radio")) {
                    productOption.setOptionType(ProductOption.OptionType.DROP_DOWN);
                } else if (type.equals("datetime")) {
                    productOption.setOptionType(ProductOption.OptionType.DATE_TIME_PICKER);
                } else if (type.equals("checkbox")) {
                    productOption.setOptionType(ProductOption.OptionType.CHECK_BOX);
                }

                // Any required value other than "0" marks the option as required, so "1" counts
                // and so does any other text.
                productOption.setRequired(!(optionJOSNObject.getString("required").equals("0")));

                ArrayList<OptionChoice> optionValuesList = new ArrayList<OptionChoice>();
                // Only choice-based types read option_value, so text, textarea and datetime
                // options get no choices list.
                if (type.equals("radio") || type.equals("select") || type.equals("checkbox")) {
                    JSONArray optionArray = optionJOSNObject.getJSONArray("option_value");
                    for (int j = 0; j < optionArray.length(); j++) {
                        JSONObject optionChoiceJOJSnObject = optionArray.getJSONObject(j);
                        OptionChoice oc = new OptionChoice();
                        oc.setName(String.valueOf(Html.fromHtml(optionChoiceJOJSnObject.getString("name"))));
                        oc.setImageUrl(optionChoiceJOJSnObject.getString("image"));
                        oc.setId(optionChoiceJOJSnObject.getString("option_value_id"));
                        oc.setProductOptionValueId(optionChoiceJOJSnObject.getString("product_option_value_id"));
                        oc.setPricePrefix(optionChoiceJOJSnObject.getString("price_prefix"));
                        oc.setQuantity(optionChoiceJOJSnObject.getString("quantity"));


                        // "price" is false when the choice has no extra price
                        try {
                            if (!optionChoiceJOJSnObject.getBoolean("price"))
                                oc.setPrice(0f);

                        } catch (Exception e) {
                            // Reaching this catch means price was not a boolean, so the option is
                            // flagged as having priced choices. "Rs." is stripped and the digits
                            // are kept, e.g. "+Rs.50.00" becomes 50.0. The sign is dropped; the
                            // direction is stored separately in pricePrefix.
                            productOption.setHasChoicePrices(true);
                            oc.setPrice(Float.valueOf(extractNumber(optionChoiceJOJSnObject.getString("price").replace("Rs.", ""))));

                        }
                        optionValuesList.add(oc);
                    }
                    productOption.setChoices(optionValuesList);
                }
                optionList.add(productOption);
            }

            product.setAttributes(optionList);


            // href is optional; without it the product URL stays unset.
            if (productObject.has("href"))
                product.setProductUrl(productObject.getString("href"));
        } catch (Exception e) {
            e.printStackTrace();
            // A partly filled product is discarded rather than returned.
            product = null;
        }

        return product;
    }

    /**
     * Parses Products list
     */
    public static ArrayList<Product> parseProductList(JSONObject object) {

        // A JSONException ends the loop, and the products parsed before it are still returned.
        productList = new ArrayList<Product>();

        try {
            JSONArray proArray = object.getJSONArray("products");
            for (int i = 0; i < proArray.length(); i++) {
                JSONObject proObj = proArray.getJSONObject(i);
                Product pro = new Product();
                pro.setId(proObj.getString("product_id"));
                String title = ActivityHelper.formatText(proObj.getString("name"));
                pro.setName(title);
                String imgString = proObj.getString("zoom_thumb");
                // A thumbnail not already served through the image-fetch host gets the fixed fetch
                // prefix in front of its original URL.
                if (!imgString.contains("res.cloudinary")) {
                    imgString = "http://res.cloudinary.com/kartrocket/image/fetch/w_512/" + imgString;
                }
                pro.setImageUrl(imgString);

                // getInt accepts a number or a numeric string. Anything else throws JSONException
                // and ends the loop.
                int qty = proObj.getInt("quantity");
                pro.setQuantity(qty);

                // A price with no digits gives an empty string here. Float.valueOf then throws
                // NumberFormatException, which the JSONException catch does not handle, so it
                // leaves the method.
                pro.setOriginalPrice(Float.valueOf(extractNumber(proObj.getString("price"))));
                try {
                    if (!proObj.getBoolean("special"))
                        pro.setPrice(Float.valueOf(extractNumber(proObj.getString("price"))));
                } catch (Exception e) {
                    pro.setPrice(Float.valueOf(extractNumber(proObj.getString("special"))));
                }
                productList.add(pro);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productList;
    }


    /**
     * Parses Products list
     */
    public static ArrayList<Product> parseDetailedProducts(JSONObject object) {

        // Every exception is caught below, so any failure ends the loop and returns only the
        // products completed before it.
        productList = new ArrayList<Product>();

        try {
            JSONArray proArray = object.getJSONArray("products");
            for (int i = 0; i < proArray.length(); i++) {
                JSONObject proObj = proArray.getJSONObject(i);
                Product pro = new Product();
                pro.setId(proObj.getString("id"));
                String title = ActivityHelper.formatText(proObj.getString("name"));
                pro.setName(title);
                String productCat = proObj.getString("sku");
                pro.setSortKey(productCat);
                pro.setImageUrl(proObj.getString("image"));
                String image = proObj.getString("href");
                pro.setProductUrl(image);
                int qty = proObj.getInt("quantity");
                pro.setQuantity(qty);
                pro.setOriginalPrice(Float.valueOf(extractNumber(proObj.getString("price"))));
                try {
                    if (!proObj.getBoolean("special"))
                        pro.setPrice(Float.valueOf(extractNumber(proObj.getString("price"))));
                } catch (Exception e) {
                    // If special is missing or has no digits, the selling price falls back to the
                    // original price.
                    try {
                        pro.setPrice(Float.valueOf(extractNumber(proObj.getString("special"))));
                    } catch (Exception ex) {
                        pro.setPrice(pro.getOriginalPrice());
                    }
                }

                ArrayList<ProductOption> optionList = new ArrayList<ProductOption>();

                JSONArray optionsJOSNArray = proObj.getJSONArray("options");
                for (int k = 0; k < optionsJOSNArray.length(); k++) {
                    JSONObject optionJOSNObject = optionsJOSNArray.getJSONObject(k);
                    ProductOption productOption = new ProductOption();

                    productOption.setName(optionJOSNObject.getString("name"));
                    productOption.setOptionId(optionJOSNObject.getString("option_id"));
                    productOption.setProductOptionId(optionJOSNObject.getString("product_option_id"));
                    productOption.setType(optionJOSNObject.getString("type"));
                    // Only exactly "1" makes an option mandatory here, a stricter rule than
                    // parseProduct's "anything but 0".
                    productOption.setMandatory(optionJOSNObject.getString("required").equals("1"));
                    ArrayList<OptionChoice> optionValuesList = new ArrayList<OptionChoice>();

                    // Every option must carry option_value whatever its type. A missing array ends
                    // the whole parse.
                    JSONArray optionArray = optionJOSNObject.getJSONArray("option_value");
                    for (int j = 0; j < optionArray.length(); j++) {
                        JSONObject optionChoiceJOJSnObject = optionArray.getJSONObject(j);
                        OptionChoice oc = new OptionChoice();
                        oc.setName(optionChoiceJOJSnObject.getString("name"));
                        oc.setImageUrl(optionChoiceJOJSnObject.getString("image"));
                        oc.setId(optionChoiceJOJSnObject.getString("option_value_id"));
                        oc.setProductOptionValueId(optionChoiceJOJSnObject.getString("product_option_value_id"));

                        // "price" is false when the choice has no extra price
                        try {
                            if (!optionChoiceJOJSnObject.getBoolean("price"))
                                oc.setPrice(0f);

                        } catch (Exception e) {
                            // The choice price is parsed as in parseProduct, but the option is not
                            // flagged as having choice prices.
                            oc.setPrice(Float.valueOf(extractNumber(optionChoiceJOJSnObject.getString("price").replace("Rs.", ""))));

                        }
                        oc.setQuantity(optionChoiceJOJSnObject.getString("quantity"));
                        oc.setPricePrefix(optionChoiceJOJSnObject.getString("price_prefix"));
                        optionValuesList.add(oc);
                    }
                    productOption.setChoices(optionValuesList);
                    optionList.add(productOption);
                }

                pro.setAttributes(optionList);

                JSONArray images = proObj.getJSONArray("images");
                ArrayList<String> imgUrls = new ArrayList<String>();
                for (int j = 0; j < images.length(); j++) {
                    // Image URLs are stored as received, without the fetch prefix applied in the
                    // other parsers.
                    String iamge = images.get(j).toString();
                    imgUrls.add(iamge);
                }
                pro.setImageUrls(imgUrls);

                pro.setShortDescription(proObj.getString("description"));

                productList.add(pro);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productList;
    }


    /*
     * Concatenates all the numbers found in the given string.
     */
    private static String extractNumber(final String str) {

        // Each match is the longest decimal or integer digit run at that point, and the matches
        // are joined without separators. Example: "Rs. 1,299.00" yields "1" then "299.00", giving
        // "1299.00". A string with no digits yields an empty string, which Float.valueOf rejects.
        StringBuffer sb = new StringBuffer();
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+)|(\\d+)");
        Matcher m = pattern.matcher(str);
        while (m.find()) {
            sb.append(m.group());
        }
        return sb.toString();
    }


}

/*
 * Works with the store's REST API. It builds an order JSON from the cart and shipping address held
 * by NavigationMenu, posts order text, fetches product data with key and secret credentials, and
 * parses one product response. postOrder takes the order as a JSON string, such as
 * buildOrderJson's result converted with toString, and both network methods return the parsed
 * response body or null. parseProduct reads a different field layout from
 * ProductFetcher.parseProduct, using title, permalink and variations. It returns a partly filled
 * Product rather than null when a JSON error stops it.
 */
package com.qualaro.robin.api;

import android.util.Base64;
import android.util.Log;

import com.qualaro.core.AppConfig;
import com.qualaro.core.NavigationMenu;
import com.qualaro.core.Address;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.Product;
import com.qualaro.core.ProductAttribute;
import com.qualaro.core.ProductOption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreApi {

    static String requestBody="";


    /*
     * Builds the order json that is posted to the store API
     */
    public  static JSONObject buildOrderJson(NavigationMenu navigationMenu, boolean isOnline){

        // "order" is added to this wrapper only as the last step. Any exception while building
        // therefore returns an empty object instead of a partial order.
        JSONObject resultObject = new JSONObject();
        try {
            JSONObject mainObject = new JSONObject();
            JSONObject paymentDetails = new JSONObject();
            // Add payment details
            if(isOnline){
                paymentDetails.put("method_id","online_payments");
                paymentDetails.put("method_title","Online Payments");
            } else { // Cash on delivery
                paymentDetails.put("method_id","cash_on_delivery");
                paymentDetails.put("method_title","Cash on Delivery");
            }
            // paid mirrors isOnline: online orders are marked paid and cash on delivery orders
            // unpaid.
            paymentDetails.put("paid", isOnline);
            mainObject.put("payment_details",paymentDetails);

            JSONObject shippingAddressJson = new JSONObject();
            Address shippingAddress = navigationMenu.getShippingAddress();
            shippingAddressJson.put("first_name",shippingAddress.getFirstName());
            shippingAddressJson.put("last_name",shippingAddress.getLastName());
            shippingAddressJson.put("address_1",shippingAddress.getAddress1());
            shippingAddressJson.put("address_2",shippingAddress.getAddress2());
            shippingAddressJson.put("city",shippingAddress.getCity());
            shippingAddressJson.put("state",shippingAddress.getState());
            shippingAddressJson.put("postcode",shippingAddress.getPostcode());
            shippingAddressJson.put("country",shippingAddress.getCountry());
            mainObject.put("shipping_address",shippingAddressJson);

            JSONObject billingAddressJson = new JSONObject();
            // The billing address reuses the shipping address fields and adds email and phone; no
            // separate billing address is read.
            billingAddressJson.put("first_name",shippingAddress.getFirstName());
            billingAddressJson.put("last_name",shippingAddress.getLastName());
            billingAddressJson.put("address_1",shippingAddress.getAddress1());
            billingAddressJson.put("address_2",shippingAddress.getAddress2());
            billingAddressJson.put("city",shippingAddress.getCity());
            billingAddressJson.put("state",shippingAddress.getState());
            billingAddressJson.put("postcode",shippingAddress.getPostcode());
            billingAddressJson.put("country",shippingAddress.getCountry());
            billingAddressJson.put("email",shippingAddress.getEmail());
            billingAddressJson.put("phone",shippingAddress.getPhone());
            mainObject.put("billing_address",billingAddressJson);

            // Products
            JSONArray lineItemsArray = new JSONArray();
            ArrayList<Product> products = navigationMenu.getProducts();
            for(Product product: products ) {
                JSONObject lineItem = new JSONObject();
                lineItem.put("product_id",product.getId());
                lineItem.put("quantity",product.getCartCount());
                // Variations are sent only when the selection string is non-empty. The key is
                // "pa_" plus the lowercased model, e.g. model "Size" gives "pa_size".
                if(product.getSelectedOptions()!=null && product.getSelectedOptions().length() > 0) {
                    JSONObject variationsObject = new JSONObject();
                    variationsObject.put("pa_"+product.getModel().toLowerCase(),product.getSelectedOptions());
                    lineItem.put("variations",variationsObject);
                }

                lineItemsArray.put(lineItem);
            }
            mainObject.put("line_items",lineItemsArray);
            // Shipping details
            JSONArray shippingLineArray = new JSONArray();
            JSONObject shippingJson = new JSONObject();
            // The comparison is strict: with a threshold of 500, a cart total of 500 still pays
            // the flat rate, while 500.01 ships free.
            if(navigationMenu.getCartTotal() > AppConfig.freeShippingThreshold) {
                shippingJson.put("method_id","free_shipping");
                shippingJson.put("method_title","Free Shipping");
                shippingJson.put("total","0");
            } else {
                shippingJson.put("method_id","flat_rate");
                shippingJson.put("method_title","Flat Rate");
                shippingJson.put("total",AppConfig.flatShippingRate.toString());
            }
            shippingLineArray.put(shippingJson);
            mainObject.put("shipping_lines",shippingLineArray);
            resultObject.put("order",mainObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }

       return resultObject;
    }


    /**
     * Posts the given order JSON text to the orders endpoint, with the key and secret as query
     * parameters. It returns the parsed body for status 200 or 201, otherwise null. The base URL
     * must use https, because the connection is cast to HttpsURLConnection. A ClassCastException,
     * a malformed URL that leaves url1 null, or an I/O failure is caught and also gives null.
     */
    public static JSONObject postOrder(String jsonObjectString){
        JSONObject jObj = null;
        StringBuilder result = new StringBuilder();
        DefaultHttpClient client = new DefaultHttpClient();
        String url = String.format(AppConfig.woocommerceBaseUrl+AppConfig.ordersPath+"?consumer_key=%s&consumer_secret=%s", AppConfig.woocommerceAppId,AppConfig.woocommerceSecretKey);

        HttpsURLConnection con = null;
        try {
            URL url1=null;
            try{
                url1 = new URL(url);
            }catch(MalformedURLException e) {
                e.printStackTrace();
            }

            con = (HttpsURLConnection) url1.openConnection();
            // An explicit empty Accept-Encoding replaces the connection's default value for that
            // header.
            con.setRequestProperty("Accept-Encoding", "");

            con.setRequestProperty("Content-Type","application/json");
            con.setRequestMethod("POST");

            con.setConnectTimeout(30000);
            con.setReadTimeout(2000000);
            con.setDoInput(true);
            con.setDoOutput(true);

            // Opening the output stream connects the request, and the body is written as UTF-8
            // before the status is read. The later connect() call then has no effect.
            OutputStream os = con.getOutputStream();
            os.write(jsonObjectString.getBytes("UTF-8"));
            os.close();

            con.connect();
            int responseCode = con.getResponseCode();
            System.out.println("POST Response Code : " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) { // success

                // Lines are joined without separators, which leaves JSON content unchanged.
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

                // The finally block still disconnects after this return.
                return jObj;

            } else {
                System.out.println("POST request not worked");
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (con != null) con.disconnect();
        }

        return jObj;
    }

    /**
     * Sends a GET to the configured product path with the key and secret both in the query and in
     * an HTTP Basic Authorization header. Only status 200 returns the parsed body; any other
     * status, a failure or an unparsable body gives null.
     */
    public static JSONObject fetchWithAuth(String linkPart){

        JSONObject jObj = null;
        StringBuilder result = new StringBuilder();
        DefaultHttpClient client = new DefaultHttpClient();
        String url = String.format(AppConfig.woocommerceBaseUrl+AppConfig.productPath+"?consumer_key=%s&consumer_secret=%s",linkPart, AppConfig.woocommerceAppId,AppConfig.woocommerceSecretKey);

        HttpsURLConnection con = null;
        try{
            URL url1=null;
            try {
                url1 = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


            con = (HttpsURLConnection) url1.openConnection();
            con.setRequestProperty( "Accept-Encoding", "" );
            con.setRequestMethod("GET");

            con.setConnectTimeout(30000);
            con.setReadTimeout(2000000);
            String userCredentials = AppConfig.woocommerceAppId+":"+AppConfig.woocommerceSecretKey;

            // NO_WRAP keeps the encoded credentials free of line breaks, so the header stays on
            // one line, e.g. "ab:cd" gives "Basic YWI6Y2Q=".
            String basicAuth = "Basic " + new String(Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));

            con.setRequestProperty ("Authorization", basicAuth);
            con.connect();


            int responseCode = con.getResponseCode();
            System.out.println("GET Response Code :: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) { // success
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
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
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (con != null) con.disconnect();
        }
        return jObj;
    }

    /**
     * The outer catch handles only JSONException, and such an error returns the product filled up
     * to that point. A non-numeric price or rating string throws NumberFormatException out of the
     * method instead.
     */
    public static Product parseProduct (JSONObject json){
        Product product = new Product();

        try {

            JSONObject object = json.getJSONObject("product");
            product.setName(object.getString("title"));
            // The id is read as an int and stored as its decimal text.
            product.setId(String.valueOf(object.getInt("id")));
            product.setShortDescription(object.getString("description"));
            product.setProductUrl(object.getString("permalink"));
            product.setBrand("");
            product.setInStock(object.getBoolean("in_stock"));

            JSONArray category = object.getJSONArray("categories");

            // Categories are kept as the raw JSON array text, e.g. ["Shoes","Sale"].
            product.setCategories(category.toString());

            product.setRatingCount(object.getInt("rating_count"));
            product.setAverageRating(Float.parseFloat( object.getString("average_rating")));
            product.setImageUrl(object.getString("featured_src"));
            product.setPrice(Float.parseFloat( object.getString("price")));

            // Only the first variation is used for the prices
            JSONArray variationsArray = object.getJSONArray("variations");
            // Only the first variation sets prices because of the break. Its regular_price becomes
            // the original price. If price parsed as 0, the selling price becomes sale_price, or
            // the original price when sale_price is empty. Example: price "0", regular_price "999"
            // and sale_price "" give 999 for both.
            if(variationsArray.length() > 0) {
                for(int i=0; i<variationsArray.length(); i++) {
                    JSONObject variationObj = variationsArray.getJSONObject(i);
                    product.setOriginalPrice(Float.parseFloat(variationObj.getString("regular_price")));
                    if(product.getPrice() == 0) {
                        String salePrice = variationObj.getString("sale_price");
                        product.setPrice(salePrice.length() > 0 ? Float.parseFloat(salePrice) : product.getOriginalPrice());
                    }
                    break;
                }
            } else {
                // Without variations, the original price is regular_price, or 0 when that text is
                // empty.
                String pr = object.getString("regular_price");
                if(pr.length() > 0) {
                    product.setOriginalPrice(Float.parseFloat(pr));
                } else { // In case of free product (0 price)
                    product.setOriginalPrice(Float.parseFloat("0"));
                }
            }


            ArrayList<String> imgUrls = new ArrayList<String>();
            JSONArray images = object.getJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                String imageUrl = images.getJSONObject(j).getString("src");
                imgUrls.add(imageUrl);
            }
            product.setImageUrls(imgUrls);
            try {
                String productCat = object.getString("sku");
                // Every run of non-digits is removed, e.g. "AB-12-C3" becomes "123". If sku cannot
                // be read, the sort key is empty.
                productCat = productCat.replaceAll("\\D+","");
                product.setSortKey(productCat);
            } catch (Exception e) {
                product.setSortKey("");
            }


            JSONArray relatedIds = object.getJSONArray("related_ids");

            for (int k = 0; k < relatedIds.length(); k++) {
                // Related ids are read as ints and stored as text.
                product.addRelatedId(String.valueOf(relatedIds.getInt(k)));

            }

                // Attributes and variations have their own catch. A failure here keeps the fields
                // already set, and the product is still returned.
                try {
                    ProductOption po=null;

                    JSONArray attributes = object.getJSONArray("attributes");

                    for (int k = 0; k < attributes.length(); k++) {
                        JSONObject attributeObject = attributes.getJSONObject(k);
                        ProductAttribute productAttribute = new ProductAttribute();

                        productAttribute.setName(attributeObject.getString("name"));
                        // The attribute's slug is stored as its value and copied into the option's
                        // attribute slug below.
                        productAttribute.setValue(attributeObject.getString("slug"));

                        productAttribute.setPosition(attributeObject.getInt("position"));
                        productAttribute.setVisible( attributeObject.getBoolean("visible"));

                        JSONArray options = attributeObject.getJSONArray("options");
                        // po is replaced for every attribute flagged as a variation, so only the
                        // last such attribute becomes the product's option.
                        if (attributeObject.getBoolean("variation")) {
                            po = new ProductOption();
                            po.setName(productAttribute.getName());
                            po.setAttributeSlug(productAttribute.getValue());
                        }
                        for (int l = 0; l < options.length(); l++) {
                            productAttribute.addOption(options.getString(l));
                        }
                        product.addSpecification(productAttribute);
                    }

                    ArrayList<ProductOption> optionList = new ArrayList<ProductOption>();

                    JSONArray variations = object.getJSONArray("variations");

                    for (int m = 0; m < variations.length(); m++) {
                        JSONObject vobj = variations.getJSONObject(m);
                        OptionChoice optionChoice = new OptionChoice();
                        optionChoice.setId(String.valueOf(vobj.getInt("id")));

                        JSONArray variationAttrArray = vobj.getJSONArray("attributes");
                            // Each choice is named from the option of the variation's first
                            // attribute only. An empty attributes array throws and ends this
                            // block.
                            JSONObject jObj = variationAttrArray.getJSONObject(0);
                            String option = jObj.getString("option");

                            optionChoice.setName(option);

                        optionChoice.setRegularPrice(Float.parseFloat(vobj.getString("regular_price")));
                            // An empty or non-numeric sale_price falls back to the regular price.
                            try {
                                optionChoice.setPrice(Float.parseFloat(vobj.getString("sale_price")));
                            } catch (Exception e) {
                                optionChoice.setPrice(optionChoice.getRegularPrice());
                            }
                        boolean instock = vobj.getBoolean("in_stock");
                        optionChoice.setInStock(instock);
                        po.addChoice(optionChoice);

                    }

                    // The options list holds at most one option.
                    if(po!=null)
                    optionList.add(po);
                    product.setAttributes(optionList);


                } catch (Exception e) {
                    e.printStackTrace();
                }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return product;
    }



}

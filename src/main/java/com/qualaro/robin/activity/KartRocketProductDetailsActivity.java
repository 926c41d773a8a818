/*
 * Shows one product's details screen. It binds a Product, taken either from AppState or fetched by
 * id through ProductLoadTask, into the name, prices, options, specifications, description,
 * discounts and images, and binds it again when the background fetch returns. Option choices
 * stored in the product's attributes drive both the shown price, which applyDiscounts computes
 * from basePrice, and the options string that buildOptionsJson writes for the cart and for
 * checkout. Cart and buy-now actions are ignored until the first fetch completes and must pass
 * canAddToCart. Buy now runs a chain in a hidden WebView: it loads the buy-now page, posts the
 * order payload, then opens checkout in BrowserActivity, while a local database holds wishlist,
 * cart and history state.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.Product;
import com.qualaro.core.ProductOption;
import com.qualaro.robin.adapter.DiscountAdapter;
import com.qualaro.robin.adapter.ExtraDetailsAdapter;
import com.qualaro.robin.adapter.ImagePagerAdapter;
import com.qualaro.robin.adapter.OptionsAdapter;
import com.qualaro.robin.adapter.SpecificationAdapter;
import com.qualaro.robin.api.ProductFetcher;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.utils.ProductTracker;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.other.AlertDialogHelper;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import com.qualaro.widget.slider.IndicatorAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class KartRocketProductDetailsActivity extends AppCompatActivity {
    /**
     * The product currently shown. bindProduct replaces it, and the click handlers read it at
     * click time, so they act on whichever product was bound last.
     */
    Product product;
    /**
     * Wishlist state of the shown product. bindProduct sets it to true when the database already
     * lists the id, and the wish button flips it on each add or remove.
     */
    boolean favored = false;
    FontTextView descriptionText;
    LinearLayout descriptionLayout, contactLayout;
    PagerAdapter imageAdapter;
    SlowViewPager imageViewPager;
    RecyclerView indicatorList;
    IndicatorAdapter indicatorAdapter;
    FontTextView productName, retailPrice, sellingPrice, discountText;
    ImageView wishButton;
    AddressDbHelper database;
    LinearLayout variantsLayout;
    /**
     * productUrl feeds the overflow-menu share. It is set only when the product comes from
     * AppState, so on the id path it stays empty.
     */
    String productId, productUrl = "";
    TextView buyButton, toolbarTitle,rewardPriceView;
    ListView variantsList, attributesList, discountList;
    WebView descWebView;
    Intent intent;
    /**
     * The "Dpo" option that setupVariants takes out of the attributes list, or null when the
     * product has none. buildOptionsJson writes its selected choice before any other entry.
     */
    ProductOption dpoVariant = null;
    /**
     * Price before option adjustments, read from the product at bind time. applyDiscounts restarts
     * from it on every recalculation, so repeated choice changes never pile up.
     */
    Float basePrice = 0.0f;
    /**
     * Built on the first showProgress call and reused afterwards, so it is null until then.
     */
    AlertDialog progressDialog;

    String source;
    View progressPopup, progressWheel;
    ImageButton cartButton, shareButton;
    /**
     * loaded turns true when the first ProductLoadTask finishes and gates the share, wishlist,
     * cart and buy-now handlers. setupBuyButtons rewrites inCart each time it runs.
     */
    boolean loaded = false,inCart;
    /**
     * Decided in onCreate before any bind. bindProduct sets up the image pager and indicator only
     * when it is true.
     */
    boolean needsFetch;

    LinearLayout buyNowLayout;
    WebView buyNowWebView;
    FrameLayout attributesLine, descriptionLine;
    ExtraDetailsAdapter detailsAdapter;
    ListView extraDetailsList;

    /**
     * Finds the views, schedules the delayed progress dialog and configures the image pager. It
     * then takes one of two load paths, and finally sets up the cart badge, status bar colour and
     * the contact and share handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kart_rocket_product_details);
        wishButton = findViewById(R.id.wish_button);
        productName = findViewById(R.id.product_name);
        retailPrice = findViewById(R.id.retail_price_textview);
        sellingPrice = findViewById(R.id.selling_price_textview);
        descriptionText = findViewById(R.id.description_textview);
        discountText = findViewById(R.id.discount_textview);
        imageViewPager = findViewById(R.id.custom_viewpager);
        indicatorList = findViewById(R.id.viewpager_indicator_list);
        variantsList = findViewById(R.id.variants_listview);
        variantsLayout = findViewById(R.id.variants_layout);
        buyNowLayout = findViewById(R.id.buynow_layout);
        cartButton = findViewById(R.id.cart_button);
        shareButton = findViewById(R.id.share);
        buyButton = findViewById(R.id.tv_buy_button);
        descriptionLayout = findViewById(R.id.description_layout);
        contactLayout = findViewById(R.id.contact_layout);
        extraDetailsList = findViewById(R.id.extra_details_list);
        attributesList = findViewById(R.id.attributes_listview);
        discountList = findViewById(R.id.discount_list);
        descWebView = findViewById(R.id.desc_webview);
        rewardPriceView=findViewById(R.id.reward_price);


        // Inflated once as the content view of the progress dialog that showProgress builds.
        progressPopup = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_progress_popup, null, false);
        attributesLine = findViewById(R.id.refund_line_layout);
        descriptionLine = findViewById(R.id.description_line_layout);
        progressWheel = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);
        buyNowWebView = findViewById(R.id.buynow_webview);
        intent = getIntent();
        productId = "";
        // One helper instance serves every wishlist, cart and history lookup on this screen.
        database = new AddressDbHelper(this);

        // Shows the progress dialog only if loading has not finished 100 ms after creation, so a
        // load that completes sooner shows no dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    showProgress();
                }
            }
        }, 100);

        LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);

        imageViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages shrink as they move off centre. Position 0 gives 0.75 + 1/4 = 1.0,
                // position 0.5 gives 0.875, and a neighbour at 1 or -1 gives 0.75.
                float scale = 0.75f + Math.abs(Math.abs(position) - 1) / 4;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the swiped page. indicatorAdapter is
                // created in setupIndicator.
                indicatorAdapter.setSelectedPosition(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run before bindProduct, which writes the name into toolbarTitle.
        setupToolbar();
        {
            // With a "productId" extra the product is known only by id and is fetched before
            // anything is bound. Without it, the product from AppState is bound at once and then
            // fetched again by its id.
            if (intent.getStringExtra("productId") != null) {
                {
                    productId = intent.getStringExtra("productId");
                    source = intent.getStringExtra("source");

                    showProgress();
                    needsFetch = true;
                    // The id is passed as the task's parameter. Without a parameter the task falls
                    // back to the id of the bound product.
                    new ProductLoadTask().execute(productId);
                }
            } else {
                product = AppState.getProduct();

                source = intent.getStringExtra("source");

                // An image list, when present, becomes a one-entry list holding the image URL.
                // needsFetch also decides whether bindProduct sets up the image pager and
                // indicator.
                if (product.getImageUrls() != null) {
                    needsFetch = false;
                    ArrayList<String> t = new ArrayList<>();
                    t.add(product.getImageUrl());
                    product.setImageUrls(t);
                } else {
                    needsFetch = true;
                }

                // Kept in a field for the overflow-menu share.
                productUrl = product.getProductUrl();
                bindProduct(product);


                // No argument is passed, so the task fetches by the id of the product just bound
                // and binds the fresh result over it.
                new ProductLoadTask().execute();
            }
        }
        updateCartBadge();
        setStatusColor(getResources().getColor(R.color.primary_color_dark));

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(KartRocketProductDetailsActivity.this, ContactUsActivity.class);
                startActivity(intent);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the first ProductLoadTask has finished, and while no product is bound.
                if (loaded && product != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareBody = "I found this awesome product in " + AppConfig.appName + " app. I am sure you would love it too: " + product.getProductUrl();
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this new product");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            }
        });
    }

    /**
     * The overflow item opens a popup menu anchored on its own view, with a share entry that uses
     * productUrl and a view-cart entry. Every path then passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_overflow:
                View v = findViewById(R.id.menu_overflow);
                android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(KartRocketProductDetailsActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_productdetails_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.share_product:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                String shareBody = "I found this awesome product in " + AppConfig.appName + " app. I am sure you would love it too: " + productUrl;
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this new product");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sendIntent, "Share via"));
                                break;
                            case R.id.view_cart:
                                Intent intent = new Intent(KartRocketProductDetailsActivity.this, CartActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                        }
                        Log.d("Clicked", "Menu Item clicked");
                        return true;
                    }
                });
                popupMenu.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Rebuilds the buy buttons and cart badge each time the screen comes back, so the in-cart flag
     * and the count are read from the database again. The null check covers the id path before its
     * fetch has bound a product.
     */
    @Override
    protected void onResume() {
        if (product != null)
            setupBuyButtons();
        updateCartBadge();
        super.onResume();

    }

    /**
     * Needs progressDialog to be built already. ProductLoadTask checks for null before calling it,
     * and openCheckout runs only after checkout has called showProgress.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {

        // The first call builds the dialog and later calls show it again, since its content view
        // can have one parent only. dismissProgress closes it.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setView(progressPopup);
            progressDialog = builder.create();
        }

        // New layout params with wrap-content height. After show, the window is set to 320 dp wide
        // and keeps that height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.getWindow().setAttributes(params);
        progressDialog.show();
        progressDialog.getWindow().setLayout(ActivityHelper.dpToPx(320), params.height);

    }

    /**
     * Starts the buy-now chain. This page loads first, its onPageFinished calls checkout to post
     * the order, and when the post's page finishes openCheckout moves on to BrowserActivity. The
     * progress dialog stays up through all three steps.
     */
    private void buyNow() {
        showProgress();
        WebSettings webSettings = buyNowWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        buyNowWebView.setWebViewClient(new WebViewClient() {
            // Returning true stops the web view from loading URLs the page navigates to, so
            // navigation started by the page is not followed.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            public void onPageFinished(WebView view, String url) {
                // Finishing the buy-now page triggers the order post. checkout installs a new
                // client, so this one does not fire again for that post.
                checkout();
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load and is reported in a dialog that has only
                // a cancel button.
                handler.cancel();
                final AlertDialog.Builder builder = new AlertDialog.Builder(KartRocketProductDetailsActivity.this);
                builder.setMessage("Ssl Certificate invalid");
                builder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        try {
            String url = AppConfig.kartrocketBaseUrl + AppConfig.buyNowPath;
            buyNowWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds p into every section. It is called from onCreate with the AppState product and again
     * from ProductLoadTask with the fetched one. An exception is only printed, so the sections
     * after the failing step stay as they were.
     */
    void bindProduct(final Product p) {
        try {
            product = p;

            ProductTracker.trackProductViewed(product.getName(), product.getId(), source);

            // Must come before setupPrices, because applyDiscounts resets the price to basePrice
            // before it adds the option adjustments.
            basePrice = product.getPrice();

            toolbarTitle.setText(product.getName());
            productName.setText(product.getName());
            // The strike-through marks the retail price as the price before the discount.
            retailPrice.setPaintFlags(retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Wishlist entries are looked up and removed by product id, while additions store
            // the whole product.
            if (AddressService.isInWishlist(product.getId(), database)) {
                favored = true;
                wishButton.setImageResource(R.mipmap.ic_favored);
            }

            wishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the first load finishes are ignored.
                    if (loaded) {
                        if (favored == false) {
                            wishButton.setImageResource(R.mipmap.ic_favored);
                            AddressService.addToWishlist(product, database);
                            Toast.makeText(KartRocketProductDetailsActivity.this, "Item added to wishlist", Toast.LENGTH_SHORT).show();
                            ProductTracker.trackWishlistAdd(product.getName());
                            favored = true;
                        } else {

                            AddressService.removeFromWishlist(product.getId(), database);
                            wishButton.setImageResource(R.mipmap.ic_favorite);
                            ProductTracker.trackWishlistRemove(product.getName());
                            Toast.makeText(KartRocketProductDetailsActivity.this, "Item removed from wishlist", Toast.LENGTH_SHORT).show();
                            favored = false;
                        }
                    }
                }
            });

            // Prices are computed before setupVariants moves the "Dpo" option out of the
            // attributes, so this first pass still iterates over that option.
            setupPrices();

            setupVariants();

            updateHistory();

            setupRewardPrice();

            setupBuyButtons();

            setupDetails();

            setupAttributes();

            setupDescription();

            setupDiscountList();

            if (needsFetch)
                setupIndicator();

            descriptionLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is a map with "Title" and "Value" keys for ExtraDetailsAdapter: the product code
     * (the sort key), availability, and reward points when positive. A reward points value that is
     * not a whole number makes parseInt throw, and bindProduct's catch then skips every later
     * section.
     */
    private void setupDetails() {
        detailsAdapter = new ExtraDetailsAdapter(this);
        ArrayList<HashMap<String, String>> details = new ArrayList<>();

        HashMap<String, String> detail = new HashMap<>();
        detail.put("Title", "Product Code");
        detail.put("Value", product.getSortKey());
        details.add(detail);
        detail = new HashMap<>();
        detail.put("Title", "Availability");
        if(product.isInStock()) {
            detail.put("Value", "In Stock");
        }else{
            detail.put("Value", "Out Of Stock");
        }
        details.add(detail);
        // The reward points are a whole number. The row is added only when it parses to
        // more than zero.
        if(product.getRewardPoints() != null && Integer.parseInt(product.getRewardPoints()) > 0){
            detail = new HashMap<>();
            detail.put("Title", "Reward Points");
            detail.put("Value", product.getRewardPoints());
            details.add(detail);
        }
        detailsAdapter.setItems(details);
        extraDetailsList.setAdapter(detailsAdapter);
        fitListHeight(extraDetailsList);
    }

    private void setupRewardPrice() {
        // The reward price is the price in reward points. The line is hidden for null, "0" or the
        // literal text "null".
        if(product.getRewardPrice() != null && !product.getRewardPrice().equals("0") && !product.getRewardPrice().equals("null")) {
            rewardPriceView.setText("Price in reward points: " + product.getRewardPrice());
        }else{
            rewardPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the chosen options' price changes, then shows the prices. The "##.###" pattern
     * prints up to three decimals and no trailing zeros, so 499.50 shows as 499.5 and 12.0 as 12.
     */
    private void setupPrices() {
        applyDiscounts();
        java.text.NumberFormat formatter = new DecimalFormat("##.###");
        // With no original price, or one equal to the
        // selling price, only the selling price is shown.
        if (product.getOriginalPrice().equals(product.getPrice()) || product.getOriginalPrice()==0){
            retailPrice.setVisibility(View.GONE);
            sellingPrice.setText(getResources().getString(R.string.currency) + formatter.format(product.getPrice()));
            discountText.setVisibility(View.GONE);
        }else {
            Float originalPrice = product.getOriginalPrice();
            Float sellingPrice = product.getPrice();
            DecimalFormat df  = new DecimalFormat("#");
            df.setRoundingMode(RoundingMode.CEILING);
            retailPrice.setText(getResources().getString(R.string.currency) + formatter.format(originalPrice));
            this.sellingPrice.setText(getResources().getString(R.string.currency) + formatter.format(sellingPrice));
            // Discount as a percentage of the original price, rounded up by the CEILING format. An
            // original of 30 and a selling price of 20 give 33.33, shown as "(34% Off)", while 100
            // and 75 give "(25% Off)".
            Float discountValue = (originalPrice - sellingPrice) * 100 / originalPrice;
            discountText.setText("(" + df.format(discountValue) + "% Off)");
        }
    }

    /**
     * Recomputes the price from basePrice. Each option that affects price and has a selected
     * choice adds its choice price, or subtracts it when the prefix is "-". With a base of 500, a
     * "+" choice of 50 and a "-" choice of 20, the price becomes 530. Options with no selection
     * add nothing.
     */
    private void applyDiscounts(){
        product.setPrice(basePrice);
        for (ProductOption po : product.getAttributes()) {
            if (po.getSelectedChoice() != null && po.affectsPrice()) {
                if (po.getSelectedChoice().getPricePrefix().equals("-")) {
                    product.setPrice(product.getPrice() - po.getSelectedChoice().getPrice());
                } else {
                    product.setPrice(product.getPrice() + po.getSelectedChoice().getPrice());
                }
            }

        }
    }

    /**
     * Refreshes the in-cart flag and, for an in-stock product, hooks up the cart and buy-now
     * buttons. Both act only after loading and only when canAddToCart passes. An out-of-stock
     * product gets only the label change.
     */
    private void setupBuyButtons() {

        inCart = false;
        if (product.isInStock()) {
            buyButton.setText("BUY NOW");

            if (AddressService.isInCart(this.product, database)) {
                inCart = true;

            } else {
                inCart = false;
            }
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loaded)
                        if (canAddToCart()) {
                            addToCart();
                        }
                }
            });
            buyNowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loaded) {
                        if (canAddToCart()) {
                            buyNow();
                        }
                    }
                }
            });
        } else {
            buyButton.setText("Out of stock");
        }
    }

    /**
     * Hides the options section when the attribute list is null or empty. Otherwise the "Dpo"
     * option moves out to dpoVariant, the rest go to OptionsAdapter, and the adapter's callbacks
     * write choices back into the product by list position.
     */
    void setupVariants() {
        if (product.getAttributes() ==null){
            variantsLayout.setVisibility(View.GONE);
        }else if (product.getAttributes().size() > 0) {
            // The "Dpo" option holds the combinations of two other options' choices and is kept out of the list
            for (int i = 0; i < product.getAttributes().size(); i++) {
                // Matches the label exactly. A match is kept in dpoVariant and removed from the
                // list the adapter shows.
                if (product.getAttributes().get(i).getLabel().equals("Dpo")) {
                    dpoVariant = product.getAttributes().get(i);
                    product.getAttributes().remove(i);
                }
            }
            variantsLayout.setVisibility(View.VISIBLE);
            final OptionsAdapter optionsAdapter = new OptionsAdapter(this, product.getAttributes());
            optionsAdapter.setOption(dpoVariant);
            variantsList.setAdapter(optionsAdapter);
            optionsAdapter.setListener(new OptionsAdapter.OptionListener() {
                @Override
                public void onOptionChoiceSelected(ProductOption option, OptionChoice choice, int position) {
                    // A missing option or choice clears the selection at that position and the
                    // product title, then prices are recalculated without it.
                    if (option == null || choice == null) {
                        product.setTitle("");
                        product.getAttributes().get(position).setSelectedChoice(null);
                        setupPrices();
                    } else {
                        product.getAttributes().get(position).setSelectedChoice(choice);
                        setupPrices();
                    }
                }

                @Override
                public void onDateTimeSelected(ProductOption option, OptionChoice choice, int position) {

                }

                @Override
                public void onTextOptionChanged(ProductOption option, OptionChoice choice, int position) {

                }

                @Override
                public void onOptionCheckChanged(ProductOption option, boolean isChecked, int position) {

                }

                @Override
                public void onDependentSelectionChanged(int position, int dependentItemPosition) {
                    // -1 marks an unset position. Nothing is matched until both positions are
                    // known.
                    if (position == -1 || dependentItemPosition == -1) {
                        return;
                    }
                    OptionChoice selected = product.getAttributes().get(position).getSelectedChoice();
                    OptionChoice dependent = product.getAttributes().get(dependentItemPosition).getSelectedChoice();
                    // Picks the first "Dpo" choice whose name contains the two choice ids joined
                    // by "x", in either order. For ids 12 and 7, a name containing "12x7" or
                    // "7x12" matches.
                    for (OptionChoice dpo : dpoVariant.getChoices()) {
                        if (dpo.getName().contains(selected.getId() + "x" + dependent.getId()) || dpo.getName().contains(dependent.getId() + "x" + selected.getId())) {
                            dpoVariant.setSelectedChoice(dpo);
                            break;
                        }
                    }
                }
            });
            optionsAdapter.notifyDataSetChanged();

            fitListHeight(variantsList);

        } else {
            variantsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sizes the dot indicator to the number of images, selects the first dot and hands the product
     * to the image pager. The dots are shown only for two or more images. An exception is printed
     * and stops the remaining steps.
     */
    public void setupIndicator() {
        try {
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mLayoutManager.setAutoMeasureEnabled(true);
            indicatorList.setLayoutManager(mLayoutManager);
            indicatorAdapter = new IndicatorAdapter(this);
            indicatorAdapter.setConfig(product.getImageUrls().size(), null);
            indicatorAdapter.setSelectedPosition(0);
            indicatorList.setAdapter(indicatorAdapter);

            imageAdapter = new ImagePagerAdapter(this, product);
            imageViewPager.setAdapter(imageAdapter);

            if (product.getImageUrls().size() > 1) {
                indicatorList.setVisibility(View.VISIBLE);
            } else {
                indicatorList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens on the description tab and loads the description HTML into the web view. Clicking the
     * description tab reloads it with a device-width viewport meta tag in front and moves the
     * highlight line to this tab.
     */
    private void setupDescription() {
        FrameLayout descriptionView = findViewById(R.id.description_rippleview);
        descWebView.setVisibility(View.VISIBLE);
        attributesList.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        String text = "" + product.getDescription();
        descWebView.loadData(text, "text/html", "utf-8");
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributesList.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
                descWebView.setVisibility(View.VISIBLE);
                String text = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + product.getDescription();
                descWebView.loadData(text, "text/html", "utf-8");
                descriptionLine.setBackgroundColor(getResources().getColor(R.color.primary_color));
                attributesLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    /**
     * Clicking the specifications tab shows the SpecificationAdapter rows and moves the highlight
     * line to this tab. With no specifications the tab becomes INVISIBLE, which keeps its space,
     * and the list becomes GONE.
     */
    private void setupAttributes() {
        FrameLayout attributesView = findViewById(R.id.attributes_rippleview);
        attributesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributesList.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                descWebView.setVisibility(View.GONE);
                attributesLine.setBackgroundColor(getResources().getColor(R.color.primary_color));
                descriptionLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        if (product.getSpecifications() != null) {
            if (product.getSpecifications().size() > 0) {
                attributesView.setVisibility(View.VISIBLE);
                attributesList.setVisibility(View.VISIBLE);
                final SpecificationAdapter specificationAdapter = new SpecificationAdapter(this);
                specificationAdapter.setSpecifications(product.getSpecifications());
                attributesList.setAdapter(specificationAdapter);
                fitListHeight(attributesList);
            } else {
                attributesView.setVisibility(View.INVISIBLE);
                attributesList.setVisibility(View.GONE);
            }
        } else {
            attributesView.setVisibility(View.INVISIBLE);
            attributesList.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the product's discounts through DiscountAdapter, sized to fit all rows. An empty list
     * hides the view.
     */
    private void setupDiscountList() {
        if (product.getDiscounts().size() > 0) {
            DiscountAdapter discountAdapter = new DiscountAdapter(this);
            if (product.getDiscounts() != null) {
                discountAdapter.setDiscounts(product.getDiscounts());
                discountList.setAdapter(discountAdapter);
                discountAdapter.notifyDataSetChanged();
                fitListHeight(discountList);
            }
        } else {
            discountList.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the checkout URL in BrowserActivity, passing the URL, a screen name and the cookie as
     * extras. It first closes the progress dialog that the buy-now chain left open.
     */
    void openCheckout(String cookie) {
        String url = AppConfig.kartrocketBaseUrl + AppConfig.checkoutPath;
        Intent myIntent = new Intent(this, BrowserActivity.class);
        myIntent.putExtra("url", url);
        myIntent.putExtra("screenName", "Checkout");
        myIntent.putExtra("cookie", cookie);
        dismissProgress();

        startActivity(myIntent);
    }

    /**
     * Saves the product with its option string in the cart table, shows a message, records the
     * cart event and refreshes the badge. The callers run canAddToCart first, which has already
     * turned away missing selections, stock problems and duplicates.
     */
    private void addToCart() {

        // The options string is stored as the selected options, so the saved cart entry carries
        // the chosen options.
        product.setSelectedOptions(buildOptionsJson());
        AddressService.addToCart(product, database);

        final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        alertDialogHelper.showMessage(KartRocketProductDetailsActivity.this, "Message:", "Kindly select an option before adding to cart");
        alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });

        ProductTracker.trackCartAdd(product.getName());

        // Refreshes the badge so it counts the entry just added.
        updateCartBadge();
    }

    /**
     * Builds a one-product order with quantity 1, keyed by product id. For example, with one
     * option: {"products":[{"product_id":"42","quantity":"1","option":{"5":"17"}}]}.
     */
    private void checkout() {
        final StringBuilder ordersJson = new StringBuilder();
        ordersJson.append("{\"products\":[");

        // buildOptionsJson joins entries with "^,^", and turning those into commas gives JSON
        // members: "5":"17"^,^"6":"20" becomes "5":"17","6":"20". An empty string means there are
        // no options, so the option object is left out.
        String options = buildOptionsJson().replace("^,^", ",");

        if (options.length() > 1) {
            ordersJson.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\",\"option\":{%s}},", product.getId(), 1, options));
        } else {
            ordersJson.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\"},", product.getId(), 1));
        }

        // Removes the comma after the single product object before the array is closed.
        ordersJson.deleteCharAt(ordersJson.length() - 1);
        ordersJson.append("]}");

        showProgress();

        WebSettings webSettings = buyNowWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // A new client replaces the one from buyNow, so when the order post finishes it opens
        // checkout instead of calling checkout again.
        buyNowWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            public void onPageFinished(WebView view, String url) {
                // The post has finished, so checkout continues in BrowserActivity with an empty
                // cookie.
                openCheckout("");
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
                final AlertDialog.Builder builder = new AlertDialog.Builder(KartRocketProductDetailsActivity.this);
                builder.setMessage("Ssl Certificate invalid");
                builder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        try {
            String url = AppConfig.kartrocketBaseUrl + AppConfig.orderPostPath;
            // The JSON is sent as a form field named payload in the POST body.
            String postData = "payload=" + ordersJson.toString();
            buyNowWebView.postUrl(url, org.apache.http.util.EncodingUtils.getBytes(postData, "BASE64"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only required options are checked. A check-box option needs at least one checked choice, and
     * any other type needs a selected choice. An empty attribute list, or one with no required
     * options, passes.
     */
    private boolean allOptionsSelected() {
        for (ProductOption po : product.getAttributes()) {
            if (po.isRequired()) {
                if (po.getType().equals(ProductOption.OptionType.CHECK_BOX)) {
                    if (po.getCheckedChoices() == null || po.getCheckedChoices().size() <= 0) {
                        return false;
                    }
                } else if (po.getSelectedChoice() == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A selected choice whose quantity is exactly the string "0" fails the check. Options with no
     * selection are skipped.
     */
    private boolean allOptionsInStock() {
        for (ProductOption po : product.getAttributes()) {
            if (po.getSelectedChoice() != null && po.getSelectedChoice().getQuantity().equals("0")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when every required option is chosen, the product and its chosen options
     * are in stock, and the same product with these options is not already in the cart. Each
     * failed check shows a dialog instead, and a duplicate offers to open the cart.
     */
    private boolean canAddToCart() {

        boolean valid = false;

        try {
            // Run first so the product title and the selected options (which the cart check
            // compares) reflect the current choices. Its failures are only logged.
            product.setSelectedOptions(buildOptionsJson());
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (!allOptionsSelected()) {
            final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
            alertDialogHelper.showMessage(KartRocketProductDetailsActivity.this, "Message:", "Kindly select an option before adding to cart");
            alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            if (!product.isInStock() || !allOptionsInStock()) {
                final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                alertDialogHelper.showMessage(KartRocketProductDetailsActivity.this, "Message:", "Kindly select an option before adding to cart");
                alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                if (AddressService.isInCart(product, database)) {
                    promptGoToCart();
                } else {
                    valid = true;
                }
            }
        }

        return valid;
    }

    // Entries are joined with "^,^"; the product title keeps "label: name" pairs of the selected choices
    private String buildOptionsJson() {
        String options = "";

        // With no attributes the title is cleared and the empty string is returned.
        if (product.getAttributes().size() == 0) {
            product.setTitle("");
        } else {
            final StringBuilder optionsJson = new StringBuilder();
            String title = "";
            if (dpoVariant != null && dpoVariant.getSelectedChoice() != null) {
                // The Dpo entry comes first, keyed by the option key and holding the choice's
                // value id.
                optionsJson.append(String.format("\"%s\":\"%s\"^,^", dpoVariant.getKey(), dpoVariant.getSelectedChoice().getValueId()));
            }
            for (ProductOption option : product.getAttributes()) {
                if (option.getType().equals(ProductOption.OptionType.CHECK_BOX) && option.getCheckedChoices() != null) {
                    if (option.getCheckedChoices().size() != 0) {
                        optionsJson.append(String.format("\"%s\":[", option.getKey()));
                        for (OptionChoice choice : option.getCheckedChoices()) {
                            optionsJson.append(String.format("\"%s\"^,^", choice.getValueId()));
                        }
                        // Closes the array before the trailing three-character separator, which is
                        // then dropped. For example, "k":["a"^,^"b"^,^ becomes "k":["a"^,^"b"].
                        optionsJson.insert(optionsJson.length() - 3, "]");
                        // options is recomputed after each entry as the builder minus its trailing
                        // separator, so it holds every entry appended so far. The builder keeps
                        // its separator so the next entry follows it.
                        options = optionsJson.substring(0, optionsJson.length() - 3).trim();
                    }
                } else {
                    if (option.getSelectedChoice() != null) {
                        // Only single-choice options add to the title. With Size M and Color Red
                        // it becomes "Size: M^,^Color: Red" once the final separator is cut, and
                        // check-box choices are not included.
                        title += option.getLabel() + ": " + option.getSelectedChoice().getName() + "^,^";
                        optionsJson.append(String.format("\"%s\":\"%s\"^,^", option.getKey(), option.getSelectedChoice().getValueId()));
                        options = optionsJson.substring(0, optionsJson.length() - 3).trim();
                    }
                }
            }
            if (title.length() > 0) {
                product.setTitle(title.substring(0, title.length() - 3).trim());
            } else {
                product.setTitle("");
            }
        }
        return options;
    }

    /**
     * Offers to open the cart when the same variant is already in it. Confirming starts
     * CartActivity, and cancelling does nothing.
     */
    private void promptGoToCart() {
        final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        alertDialogHelper.showMessage(this, "Oops:", "This product with the same variant already exist in your cart. Do you want to goto cart to Checkout?");
        alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(KartRocketProductDetailsActivity.this, CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Uses the layout's toolbar as the action bar with its own title hidden, because the product
     * name goes into toolbarTitle. The back icon calls onBackPressed. A failure in the action-bar
     * setup is printed, and the icon and listener are still applied.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.text_view_toolbar_title);
        try {
            setSupportActionBar(toolbar);
            toolbarTitle.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void setStatusColor(int color) {
        // The status bar colour is set only above KITKAT_WATCH. The draws-system-bar-backgrounds
        // flag is added and translucent status is cleared before setStatusBarColor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Fetches a product off the UI thread and binds it in onPostExecute on the UI thread. Its own
     * product field holds the fetched result and hides the activity's field of the same name
     * inside the task.
     */
    public class ProductLoadTask extends AsyncTask<String, Void, Void> {
        Product product;

        @Override
        protected Void doInBackground(String... params) {
            // Uses the id passed to execute, or the bound product's id when execute had no
            // argument. A null JSON response leaves the result null.
            JSONObject json = ProductFetcher.httpGetJson("id", params.length > 0 ? params[0] : KartRocketProductDetailsActivity.this.product.getId());
            if (json != null) {
                product = ProductFetcher.parseProduct(json);

            } else {
                product = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the progress dialog of either path, once it has been built.
            if (progressDialog != null) {
                dismissProgress();
            }
            if (product != null) {
                bindProduct(product);
            } else {
                // When no product was fetched, a dialog says so, and confirming it leaves the
                // screen.
                final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                alertDialogHelper.showMessage(KartRocketProductDetailsActivity.this, "Message:", "Product not found");
                alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        onBackPressed();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            // Set even when the product was not found, which enables the share, wishlist and cart
            // handlers of a product already bound.
            loaded = true;
        }
    }

    /**
     * Gives a ListView the full height of all its rows, so the whole list is laid out at once:
     * each row is measured and the heights are summed, plus one divider between each pair of rows.
     * Three 40 px rows with 2 px dividers give 3 × 40 + 2 × 2 = 124 px. With no adapter set,
     * nothing changes and false is returned.
     */
    public static boolean fitListHeight(ListView list) {
        boolean fitted = true;

        ListAdapter adapter = list.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                view = adapter.getView(i, null, list);
                // measure(0, 0) passes UNSPECIFIED with size 0 for both axes, so each row reports
                // its own natural height.
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }
            totalHeight += list.getDividerHeight() * (adapter.getCount() - 1);
            ViewGroup.LayoutParams params = list.getLayoutParams();
            params.height = totalHeight;
            list.setLayoutParams(params);
            list.requestLayout();
            fitted = true;
        } else {
            fitted = false;
        }
        return fitted;
    }

    /**
     * Shows the cart count from the database, or 0 when the database is unavailable, and makes the
     * badge's cart button open CartActivity. Any exception is printed and leaves the badge
     * unchanged.
     */
    void updateCartBadge() {
        try {
            int cartCount = 0;
            if (database.isAvailable()) {
                cartCount = AddressService.getCartCount(database);
            }
            ((TextView) findViewById(R.id.badgeValueView)).setText(String.valueOf(cartCount));
            findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(KartRocketProductDetailsActivity.this, CartActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one history entry per product id. An existing entry is removed and then added again
     * with the current product.
     */
    public void updateHistory() {
        // When the database is unavailable, the visit is only logged and not recorded.
        if(database.isAvailable()){
            boolean inHistory = AddressService.isInHistory(product.getId(), database);
            if (!inHistory) {
                AddressService.addToHistory(product,database);
            } else {
                AddressService.removeFromHistory(product.getId(), database);
                AddressService.addToHistory(product,database);
            }
        }else{
            Log.e("Error:","Sqlite");
        }
    }
}

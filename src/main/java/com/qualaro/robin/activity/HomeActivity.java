/*
 * Builds the home screen in onCreate: the page config is read directly on the main thread, the
 * toolbar is set up from it, then each addon becomes a view appended to addonLayout in config
 * order. Taps from the slider, category grid, simple list and category tree all go to openItem or
 * openCollection, which start other screens through intents. Only grid-style addons fetch data,
 * through SectionsLoadTask, which loads in the background and fills a view already placed in the
 * layout. The activity's database helper is shared with that task for product parsing.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.AddonConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.ContactItem;
import com.qualaro.core.HomePage;
import com.qualaro.core.Menu;
import com.qualaro.core.Product;
import com.qualaro.core.Section;
import com.qualaro.robin.api.ProductApi;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.header.HeaderView;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.slider.SliderLayout;
import com.qualaro.widget.treeview.TreeChildAdapter;
import com.qualaro.widget.treeview.TreeParentAdapter;
import com.qualaro.widget.verticallist.blog.BlogRecyclerView;
import com.qualaro.widget.verticallist.featured.FeaturedProductsView;
import com.qualaro.widget.verticallist.grid.AspectGridView;
import com.qualaro.widget.verticallist.simplelist.SimpleListView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config's "home-page": its title and background colour, the search and cart that its toolbar
 * settings ask for, then one widget per addon in the page's order. A tap opens what the item names
 * by its type: "product", "collection" or "url". A "catalogSlug" extra opens that collection's
 * results over this screen.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Set once in onCreate, before setupToolbar, which reads its title and toolbar object.
     */
    HomePage homePage;
    /**
     * Holds every addon view and addon title; its child count marks where an addon's title is
     * inserted.
     */
    LinearLayout addonLayout;
    /**
     * Handed to ProductApi.parseProductList by SectionsLoadTask.
     */
    AddressDbHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        addonLayout = findViewById(R.id.home_addon_layout);
        database = new AddressDbHelper(this);

        // Read before the toolbar and the addon loop, since both take their settings from this
        // page.
        homePage = ProductApi.loadHomePage("home-page");
        setupToolbar();
        // A colour that parseColor cannot read throws here; the catch keeps the layout's default
        // background and lets the addons still load.
        try {
            addonLayout.setBackgroundColor(Color.parseColor(homePage.getBgColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadHomePage leaves the addons unset when the page is missing or fails to parse.
        if (homePage.getAddons() != null) {
            // Addons are added in list order, so the config's order is the on-screen order from
            // top to bottom.
            for (AddonConfig addon : homePage.getAddons()) {
                addAddon(addon);
            }
        }

        // Set by the splash for a collections link: the text after "collections/" or the "q" value.
        String catalogSlug = getIntent().getStringExtra("catalogSlug");
        // The slug is both the collection id and the results title, e.g. "shoes" opens
        // collectionId "shoes" titled "shoes", on top of the home screen just built.
        if (catalogSlug != null) {
            openCollection(catalogSlug, catalogSlug);
        }
    }

    /**
     * Must run after homePage is set. The toolbar becomes the action bar with its built-in title
     * hidden, so only the custom title view shows the page title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.text_view_toolbar_title);
        SearchView searchView = findViewById(R.id.home_search_view);
        ImageButton cartButton = findViewById(R.id.home_cart_button);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActivityHelper.applyTheme(this);
        titleView.setText(homePage.getTitle());

        // The page's "toolbar" object: "showSearch" and "showCart". A missing one shows nothing.
        JSONObject toolbarConfig = homePage.getToolbar();
        // optBoolean gives false when the key is absent, so search stays hidden unless the config
        // turns it on.
        if (toolbarConfig != null && toolbarConfig.optBoolean("showSearch")) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The query is sent as both keyword and title; with a keyword set,
                    // SearchResultsActivity fetches by search, not by collection.
                    Intent intent = new Intent(HomeActivity.this, SearchResultsActivity.class);
                    intent.putExtra("keyword", query);
                    intent.putExtra("toolbarTitle", query);
                    startActivity(intent);
                    // Returning true tells the SearchView that the submit was handled here.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        // Same rule as search: the cart button shows only when "showCart" is true.
        if (toolbarConfig != null && toolbarConfig.optBoolean("showCart")) {
            cartButton.setVisibility(View.VISIBLE);
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, CartActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Adds the widget of the addon's type code (see ProductApi.loadHomePage). Types with no widget
     * (recent, smartBanner, footerView, space, horizontalDynamicList, html) add nothing. A failing
     * addon is skipped and the next one is still added. A widget added goes under the addon's title
     * when "showTitle" asks for it; grid and horizontalProductsList show their sections' titles.
     */
    private void addAddon(final AddonConfig addon) {
        // Child count before this addon adds anything. The title is inserted at this position so
        // it lands above the widget, e.g. with 3 children the widget goes to 3, then the title at
        // 3 pushes the widget to 4.
        int index = addonLayout.getChildCount();
        try {
            switch (addon.getType()) {
                case 1: {
                    // slider
                    SliderLayout slider = new SliderLayout(this);
                    // The slider is placed in the layout before it gets its items and click
                    // listener.
                    addonLayout.addView(slider);
                    slider.setOnItemClickedListener(new SliderLayout.OnItemClickedListener() {
                        @Override
                        public void onItemClicked(ContactItem item) {
                            openItem(item);
                        }
                    });
                    slider.setItems(parseItems(addon.getData()), addon.getSettings());
                    break;
                }
                case 2:
                case 11: {
                    // grid and horizontalProductsList: each data entry is a collection shown as
                    // one section, filled once its products have been fetched.
                    FeaturedProductsView featuredView = new FeaturedProductsView(this);
                    addonLayout.addView(featuredView);
                    // The view is placed now while still empty, so its position among the addons
                    // is fixed even though its sections arrive after later addons are added.
                    new SectionsLoadTask(featuredView, addon, parseItems(addon.getData())).execute();
                    break;
                }
                case 5: {
                    // blog: BlogRecyclerView reports no taps.
                    BlogRecyclerView blogView = new BlogRecyclerView(this);
                    addonLayout.addView(blogView);
                    blogView.setBlogs(parseItems(addon.getData()), ActivityHelper.getPlaceholder());
                    break;
                }
                case 6: {
                    // categoryGrid
                    final List<ContactItem> items = parseItems(addon.getData());
                    AspectGridView gridView = new AspectGridView(this);
                    addonLayout.addView(gridView);
                    gridView.setOnItemClickedListener(new AspectGridView.GridItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes the same list given to setData, which is why items
                            // is kept as a final local.
                            openItem(items.get(position));
                        }
                    });
                    gridView.setData(items, addon.getSettings(), ActivityHelper.getPlaceholder());
                    break;
                }
                case 10: {
                    // simpleList: added first, since populate sizes it through its layout params.
                    final List<ContactItem> items = parseItems(addon.getData());
                    SimpleListView listView = new SimpleListView(this);
                    addonLayout.addView(listView);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openItem(items.get(position));
                        }
                    });
                    // Taps map to positions in the same items list that populate receives.
                    listView.populate(items, addon);
                    break;
                }
                case 13:
                    // header
                    addonLayout.addView(new HeaderView(this, addon));
                    break;
                case 15:
                    // categoryTree: built from the menu's categories, not from the addon's data.
                    addonLayout.addView(buildCategoryTree());
                    break;
                default:
                    break;
            }
            // A title is added only if this addon actually added a view, e.g. a showTitle addon of
            // a type with no widget leaves the count at index and gets no title. Types 2 and 11
            // are left out since their sections carry titles.
            if (addon.isShowTitle() && addonLayout.getChildCount() > index && addon.getType() != 2 && addon.getType() != 11) {
                FontTextView titleView = new FontTextView(this);
                // getString throws when the title has no "text", which skips only the title; the
                // widget already added stays.
                titleView.setText(addon.getTitle().getString("text"));
                titleView.setTextColor(getResources().getColor(R.color.primary_text_color));
                titleView.setTextSize(16);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(0, ActivityHelper.dpToPx(8), 0, 0);
                // Inserting at index puts the title directly above this addon's widget, not at the
                // end.
                addonLayout.addView(titleView, index);
            }
        } catch (Exception e) {
            // A failure ends this addon only; views it already added stay, and the loop in
            // onCreate goes on with the next addon.
            e.printStackTrace();
        }
    }

    /**
     * One item per data entry. Every key is optional: name, title, link, type, value, imageUrl,
     * aspectRatio.
     */
    private List<ContactItem> parseItems(JSONArray data) throws JSONException {
        // optString gives "" for a missing key, so types from here are never null when openItem
        // compares them. An entry that is not an object makes getJSONObject throw, failing the
        // whole addon.
        List<ContactItem> items = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);
            ContactItem item = new ContactItem();
            item.setName(object.optString("name"));
            item.setTitle(object.optString("title"));
            item.setLink(object.optString("link"));
            item.setType(object.optString("type"));
            item.setValue(object.optString("value"));
            item.setImageUrl(object.optString("imageUrl"));
            // A missing aspectRatio becomes 0.
            item.setAspectRatio(object.optDouble("aspectRatio", 0));
            items.add(item);
        }
        return items;
    }

    /**
     * A parent row per top category and a child row per sub-category, at any depth. A tap on a
     * category without sub-categories opens its results; a tap on one with them opens or closes
     * its rows.
     */
    private View buildCategoryTree() {
        // Maps each node's value object to its category. The click listener receives that same
        // value, so the lookup finds the tapped category at any depth.
        final HashMap<Object, Menu.Category> categories = new HashMap<>();
        // The root only holds the top categories as children; its own value is null.
        TreeNode root = new TreeNode(null);
        for (Menu.Category category : ((Menu) AppState.getMenu()).getCategories()) {
            TreeParentAdapter.ParentItem value = new TreeParentAdapter.ParentItem(category.getTitle());
            categories.put(value, category);
            TreeNode node = new TreeNode(value);
            node.setViewHolder(new TreeParentAdapter(this));
            addChildNodes(node, category, categories);
            root.addChild(node);
        }
        AndroidTreeView treeView = new AndroidTreeView(this, root);
        treeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                // Only leaves open results; a category with two sub-categories, for example, opens
                // nothing here.
                if (node.getChildren().size() == 0) {
                    Menu.Category category = categories.get(value);
                    openCollection(category.getId(), category.getTitle());
                }
            }
        });
        // The tree's view is returned for addAddon to place in the layout.
        return treeView.getView();
    }

    /**
     * Recurses depth-first, registering each child in the shared map before attaching its node,
     * and stops at a category whose children list is empty.
     */
    private void addChildNodes(TreeNode node, Menu.Category category, HashMap<Object, Menu.Category> categories) {
        for (Menu.Category child : category.getChildren()) {
            TreeChildAdapter.ChildItem value = new TreeChildAdapter.ChildItem(child.getTitle());
            categories.put(value, child);
            TreeNode childNode = new TreeNode(value);
            childNode.setViewHolder(new TreeChildAdapter(this));
            addChildNodes(childNode, child, categories);
            node.addChild(childNode);
        }
    }

    /**
     * "product": the value is the product id; "collection": the value is the collection id;
     * "url": the value is the page. Other types do nothing.
     */
    void openItem(ContactItem item) {
        // Types match case-sensitively; an item with no type has "" and falls through every
        // branch.
        if (item.getType().equals("product")) {
            Intent intent = new Intent(this, KartRocketProductDetailsActivity.class);
            intent.putExtra("productId", item.getValue());
            startActivity(intent);
        } else if (item.getType().equals("collection")) {
            openCollection(item.getValue(), item.getName());
        } else if (item.getType().equals("url")) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", item.getValue());
            // The item's name becomes the browser screen's title.
            intent.putExtra("screenName", item.getName());
            startActivity(intent);
        }
    }

    /**
     * Shared by collection items, leaf tree taps and the catalogSlug extra. No keyword is sent, so
     * the results screen takes its collection branch.
     */
    void openCollection(String collectionId, String title) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.putExtra("collectionId", collectionId);
        intent.putExtra("toolbarTitle", title);
        startActivity(intent);
    }

    /**
     * Fetches the products of each entry's collection off the main thread, one section per entry
     * titled by the entry's title, then fills the view. A failed fetch gives an empty section.
     */
    public class SectionsLoadTask extends AsyncTask<String, Void, Void> {
        FeaturedProductsView featuredView;
        AddonConfig addon;
        List<ContactItem> entries;
        /**
         * Filled in entry order in the background and read on the main thread only after
         * doInBackground returns, so click positions index this same order.
         */
        List<Section> sections = new ArrayList<>();

        public SectionsLoadTask(FeaturedProductsView featuredView, AddonConfig addon, List<ContactItem> entries) {
            this.featuredView = featuredView;
            this.addon = addon;
            this.entries = entries;
        }

        @Override
        protected Void doInBackground(String... params) {
            for (ContactItem entry : entries) {
                Section section = new Section();
                section.setTitle(entry.getTitle());
                // Page 1 with empty filter and sort, so each section shows only the first page of
                // its collection.
                JSONObject json = ProductApi.fetchProductsByCollection(entry.getValue(), 1, "", "");
                // The activity's database helper is passed in for parsing.
                section.setProducts(ProductApi.parseProductList(json, database));
                sections.add(section);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            featuredView.setOnItemClickedListener(new FeaturedProductsView.FeaturedContainerListener() {
                @Override
                public void onItemClicked(int featuredGroupPosition, int childPosition) {
                    // featuredGroupPosition is the section's index in sections, childPosition the
                    // product's index within that section.
                    Product product = sections.get(featuredGroupPosition).getProducts().get(childPosition);
                    Intent intent = new Intent(HomeActivity.this, KartRocketProductDetailsActivity.class);
                    intent.putExtra("productId", product.getId());
                    startActivity(intent);
                }

                // Only plain item taps open a product; this and the other callbacks do nothing.
                @Override
                public void onProductClicked(int featuredGroupPosition, Product product) {
                }

                @Override
                public void onItemLongClicked(int featuredGroupPosition, int childPosition) {
                }

                @Override
                public void onItemSelected(int featuredGroupPosition, int childPosition) {
                }
            });
            // Cards across a horizontal row: four on tablets, two otherwise, like the grid's
            // columns.
            featuredView.populate(sections, addon, ActivityHelper.isTablet(HomeActivity.this) ? 4 : 2);
        }
    }
}

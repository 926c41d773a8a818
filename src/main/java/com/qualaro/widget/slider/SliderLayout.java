/*
 * Shows an auto-advancing image slider. A ViewPager shows ContactItem images from
 * SliderPagerAdapter, and a RecyclerView row of indicators from IndicatorAdapter sits at the
 * bottom edge. setItems gives both adapters the same list size and JSON config, sizes the pager
 * from aspectRatio once its width is known, and starts a Handler loop that moves pages every 3 s.
 * Page changes from swipes or the timer update currentPage and the highlighted indicator, so the
 * timer resumes from the page the user swiped to. Page taps reach the listener from
 * setOnItemClickedListener, if one is set.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.apptuse.app73923643.R;
import com.qualaro.core.ContactItem;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.other.SlowViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderLayout extends RelativeLayout {


    /**
     * Pager height divided by its width, read from config. It stays 0.0 until parseSettings reads
     * it.
     */
    public double aspectRatio;
    private Context context;
    /**
     * The page the next timer tick will show. Both onPageSelected and the timer runnable write it.
     */
    private int currentPage = 0;
    private SlowViewPager viewPager;
    private SliderPagerAdapter pagerAdapter;
    private IndicatorAdapter indicatorAdapter;
    private RecyclerView indicatorList;
    private String indicatorShape;
    /**
     * Already in pixels; parseSettings converts it from the dp value in config.
     */
    private int indicatorPadding;
    private OnItemClickedListener itemClickListener;
    /**
     * Tied to the looper of the thread that built the view. Every timer tick is posted to it, and
     * removeCallbacksAndMessages(null) clears all of them at once.
     */
    private Handler handler = new Handler();

    public SliderLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Inflates the slider layout into this view, so the findViewById calls below find its
     * children. The adapters are set up afterwards because they attach to those children.
     */
    private void init() {
        inflate(getContext(), R.layout.addon_layout_slider, this);

        indicatorList = findViewById(R.id.viewpager_indicator_list);

        viewPager = findViewById(R.id.viewpager_image_slider);
        setupAdapters();
    }

    /**
     * The indicator starts on position 0 to match the pager's first page. Pager taps are forwarded
     * only when a listener is set, so taps before setOnItemClickedListener are dropped.
     */
    private void setupAdapters() {
        pagerAdapter = new SliderPagerAdapter(context);
        indicatorAdapter = new IndicatorAdapter(context);
        indicatorAdapter.setSelectedPosition(0);
        pagerAdapter.setItemClickListener(new SliderPagerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(ContactItem contactItem) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(contactItem);
                }
            }
        });
        // setOnPageChangeListener replaces any earlier listener. Only page selection is acted on
        // here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                indicatorAdapter.setSelectedPosition(position);
                indicatorAdapter.notifyDataSetChanged();
            }
        });


        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Auto-measure lets the wrap-content indicator list size itself to its children, so the
        // horizontal centring in setItems centres the visible indicators.
        customLinearLayoutManager.setAutoMeasureEnabled(true);
        indicatorList.setLayoutManager(customLinearLayoutManager);

        viewPager.setAdapter(pagerAdapter);
        indicatorList.setAdapter(indicatorAdapter);


    }

    public interface OnItemClickedListener {
        void onItemClicked(ContactItem item);
    }

    /**
     * A null list is ignored. parseSettings must run before the bottom margin is computed, because
     * the margin is indicatorPadding plus 5 dp. It must also run before the pager adapter rebinds,
     * so the indicator visibility is set first.
     */
    public void setItems(List<ContactItem> sliderItems, JSONObject config) {
        if (sliderItems != null) {
            indicatorAdapter.setConfig(sliderItems.size(), config);
            indicatorAdapter.notifyDataSetChanged();
            parseSettings(config);
            pagerAdapter.setItems(sliderItems, config);
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter.setPageClickListener(new SliderPagerAdapter.PageClickListener() {
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, indicatorPadding + ActivityHelper.dpToPx(5));

            indicatorList.setLayoutParams(layoutParams);
            applyAspectRatio(viewPager);
            // The timer loop of an earlier call is stopped before this one starts.
            startAutoScroll();
        }
    }

    /**
     * Reads the keys in order and stops at the first missing or mistyped one. For example, a
     * missing padding key leaves indicatorPadding at its previous value and skips the
     * showIndicator check, so visibility stays as inflated. Exceptions other than JSONException
     * are swallowed without output.
     */
    private void parseSettings(JSONObject config) {
        try {
            aspectRatio = config.getDouble("aspectRatio");
            indicatorShape = config.getString("indicatorShape");
            indicatorPadding = ActivityHelper.dpToPx(config.getInt("padding"));

            if (config.has("showIndicator")) {
                if (config.getBoolean("showIndicator")) {
                    indicatorList.setVisibility(VISIBLE);
                } else {
                    indicatorList.setVisibility(GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception ignore) {

        }
    }

    /**
     * Every 3000 ms it shows currentPage and then advances it. The counter wraps at the item
     * count (0,1,2,0 for three items). The first tick shows page 0 again, so the first visible
     * move comes at 6 s.
     */
    private void startAutoScroll() {
        handler.removeCallbacksAndMessages(null);
        // With no items there is no page to wrap at.
        if (pagerAdapter.getCount() == 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentPage, true);
                // The runnable reposts itself, which makes the loop. The page count is read on
                // every tick, so the wrap follows the current list size.
                handler.postDelayed(this, 3000);
                currentPage++;
                currentPage = currentPage % pagerAdapter.getCount();

            }

        }, 3000);
    }

    /**
     * Waits for a global layout so the pager's width is known. It then gives the pager and the
     * custom_slider_layout container one shared params object with height set to width times
     * aspectRatio, and removes itself so it runs once. For example, width 1080 px and ratio 0.5
     * give 540 px; fractional heights are truncated.
     */
    private void applyAspectRatio(final SlowViewPager pager) {

        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                  @Override
                                                                  public void onGlobalLayout() {
                                                                      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                                      int pagerWidth = pager.getWidth();
                                                                      float pagerAspectHeight = (float) (pagerWidth * aspectRatio);
                                                                      layoutParams.width = pagerWidth;
                                                                      layoutParams.height = (int) pagerAspectHeight;
                                                                      pager.setLayoutParams(layoutParams);

                                                                      RelativeLayout customLayout = findViewById(R.id.custom_slider_layout);
                                                                      customLayout.setLayoutParams(layoutParams);
                                                                      pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                                                                  }
                                                              }

        );
    }


    /**
     * Replaces any earlier listener; null turns click forwarding off.
     */
    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.itemClickListener = listener;
    }

    // The timer stops while the slider is off the window and starts again when it is back.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}

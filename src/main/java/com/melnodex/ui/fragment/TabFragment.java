/*
 * Hosts a row of text tabs over a ViewPager of child fragments, with an optional title bar, a
 * sliding indicator line and an optional skin background. Tabs come either from the items array
 * set before onCreate or from arguments built by createArguments. Each holder yields a tab title
 * and a child fragment made from its request, kept at the same index in parallel lists. The pager
 * adapter works on the same fragment list through the child fragment manager. Page selection, tab
 * clicks and moveIndicator keep selectedIndex, the tab colors and the indicator in step.
 */
package com.melnodex.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.model.RequestItem;
import com.melnodex.ui.RequestHolder;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseFragment {
    // 标题栏
    protected String titleText;

    /**
     * Read in onCreateView, so it must be set before the view is created.
     */
    public boolean showHeader = true; // 是否显示标题在外面
    /**
     * Read in onCreate: true builds the tabs from items, false reads them from the arguments.
     */
    public boolean useItemArray = true; // 是直接传入数组还是使用bundle 传参数
    protected RequestHolder[] items = null; // fragment列表
    /**
     * Starts as the initial tab, then follows the current page as moveIndicator updates it.
     */
    protected int selectedIndex = 0; // 选中的fragment 索引
    public boolean skinVisible = false; // 是否显示皮肤背景

    private TextView titleView;

    private List<BaseFragment> fragments = new ArrayList<>(); // Fragment列表
    private List<String> tabTitles = new ArrayList<>(); // Tab 标题列表

    protected ImageView leftButton;
    protected ImageView rightButton;

    private View indicator; // 滑动条
    private Resources resources; // 资源管理器，颜色资源
    private TabPagerAdapter pagerAdapter; // ViewPager适配器
    private ViewPager viewPager; // Tab 切换页
    /**
     * Set in initIndicator; each indicator offset is tabWidth times a tab index.
     */
    private int tabWidth; // Tab 宽度（屏幕宽度除以tab 个数）
    /**
     * Empty until buildTabs sizes it, so the bounds check in moveIndicator skips all work when
     * there are no tabs.
     */
    private TextView[] tabViews = new TextView[0]; // 文本列表

    private View.OnClickListener headerClickListener = new TabHeaderClickListener(this);

    /**
     * Pairs with readArguments, which reads these same keys; the holder array is stored as a
     * Serializable.
     */
    protected static Bundle createArguments(String title, RequestHolder[] items,
                                            int selectedIndex) {
        Bundle args = new Bundle();
        args.putInt("selIndex", selectedIndex);
        args.putString("title", title);
        args.putSerializable("items", items);
        return args;
    }

    private void readArguments() {
        this.selectedIndex = getArguments().getInt("selIndex", 0);
        this.titleText = getArguments().getString("title");

        // Elements are copied one by one into a typed array, so only the elements need to be
        // RequestHolder instances, not the stored array itself.
        Object[] objArr = (Object[]) getArguments().getSerializable("items");
        RequestHolder[] items = new RequestHolder[objArr.length];
        System.arraycopy(objArr, 0, items, 0, objArr.length);
        buildTabs(items);
    }

    /**
     * Each holder adds one title and one fragment, so index i matches across tabTitles, fragments
     * and tabViews; a null array leaves all three empty.
     */
    private void buildTabs(RequestHolder[] items) {
        if (null != items) { // tab items 和 fragment items 是1对1的
            for (RequestHolder item : items) {
                this.tabTitles.add(item.title);
                BaseFragment fragment = RequestItem.createFragment(item.request);
                // Each child gets the host's title text, not its own tab title.
                fragment.title = this.titleText;
                this.fragments.add(fragment);
            }
            this.tabViews = new TextView[this.tabTitles.size()];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs are built here, before any view exists, so the adapter created below and the later
        // view setup both see the filled lists.
        if (useItemArray) {
            buildTabs(items);
        } else {
            readArguments();
        }
        // The adapter keeps these same list objects rather than copies.
        this.pagerAdapter = new TabPagerAdapter(this, fragments, tabTitles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipetab_templete,
                container, false);
        // Fetched before initTabs and moveIndicator, which read tab colors from it.
        resources = getResources();

        View bgView = view.findViewById(R.id.skin_bg);
        if (skinVisible) {
            bgView.setVisibility(View.VISIBLE);
        } else {
            bgView.setVisibility(View.INVISIBLE);
        }

        // Order matters: the indicator width needs the tab count, and moveIndicator needs both
        // tabViews and the indicator.
        initHeader(view);
        initIndicator(view);
        initTabs(view);
        initPager(view);
        // Old and new index are the same here, so the animation runs from and to one spot and just
        // places the line under the selected tab; index 2 with width 360 gives 720 to 720.
        moveIndicator(selectedIndex);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserVisibleChanged(boolean userVisible) {
    }

    /**
     * The main screen switches tabs by hiding and showing them; the page in view is told it is
     * visible again, as when it is swiped to, so it reloads what changed meanwhile (a page not yet
     * resumed loads when it is).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The bounds check covers a host with no tabs, where index 0 is past the end.
        if (!hidden && selectedIndex < fragments.size() && fragments.get(selectedIndex).isResumed()) {
            fragments.get(selectedIndex).setUserVisibleHint(true);
        }
    }

    private void initHeader(View view) {
        View header = view.findViewById(R.id.page_header);
        if (showHeader) {
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        titleView = (TextView) view.findViewById(R.id.tv_fragment_title);
        titleView.setText(this.titleText);

        leftButton = (ImageView) view.findViewById(R.id.iv_left_btn);
        leftButton.setOnClickListener(headerClickListener);
        onLeftButtonSetup();

        rightButton = (ImageView) view.findViewById(R.id.iv_right_btn);
        rightButton.setOnClickListener(headerClickListener);
        onRightButtonSetup();
    }

    protected void onLeftButtonSetup() {
    }

    protected void onRightButtonSetup() {
    }

    private void initIndicator(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width split evenly: 1080 px over 3 tabs gives 360; with no tabs it divides by 1
        // instead of 0.
        tabWidth = displayMetrics.widthPixels
                / (tabTitles.size() == 0 ? 1 : tabTitles.size());
        indicator = view.findViewById(R.id.iv_bottom_line);
        // The indicator's parent must be a RelativeLayout for this cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        lp.width = tabWidth;
        indicator.setLayoutParams(lp);
    }

    private void initTabs(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.titleTabsLayout);

        for (int i = 0; i < tabTitles.size(); i++) {
            // buildTabs sized tabViews to the title count, so every index here has a slot.
            tabViews[i] = createTabView(i);
            // Clicking only moves the pager; the page change listener then moves the indicator.
            tabViews[i].setOnClickListener(new TabClickListener(i));
            layout.addView(tabViews[i]);
        }
    }

    private TextView createTabView(int i) {
        TextView textView;
        textView = new TextView(getActivity());
        // Weight 1 on every tab splits the row evenly among them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        textView.setLayoutParams(lp);
        // Only the initial tab gets the selected color here; moveIndicator recolors the tabs
        // afterwards.
        if (i == selectedIndex) {
            textView.setTextColor(resources.getColor(R.color.tab_select_color));
        } else {
            textView.setTextColor(resources.getColor(R.color.tab_normal_color));
        }
        // The one-argument setTextSize takes sp.
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tabTitles.get(i));
        return textView;
    }

    private void initPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps up to five pages on each side of the current one created, so switching tabs seldom
        // recreates children.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // Set before the listener is attached, so this jump does not reach moveIndicator;
        // onCreateView calls it afterwards.
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        pagerAdapter.notifyDataSetChanged();
    }

    protected void onLeftButtonClick() {
    }

    protected void onRightButtonClick() {
    }

    /**
     * Animates the line from the old tab to the new one, swaps the two tabs' colors and stores the
     * new index; 0 to 2 with width 360 moves the line from 0 to 720 px.
     */
    private void moveIndicator(int index) {
        // Skips when either index has no tab view, as when there are no tabs.
        if (tabViews.length > selectedIndex && tabViews.length > index) {
            TranslateAnimation animation = new TranslateAnimation(
                    tabWidth * selectedIndex, tabWidth * index, 0, 0);

            tabViews[selectedIndex].setTextColor(resources
                    .getColor(R.color.tab_normal_color));
            tabViews[index].setTextColor(resources
                    .getColor(R.color.tab_select_color));
            selectedIndex = index;
            // The view itself never moves, so fillAfter holds the line at its end position, which
            // the next animation then starts from.
            animation.setFillAfter(true);
            animation.setDuration(200);
            indicator.startAnimation(animation);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // The result is forwarded only to child fragments for which isAdded() holds.
                if (fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Only page selection is handled; it keeps the indicator and tab colors in step with both
     * swipes and tab clicks.
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            moveIndicator(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public class TabClickListener implements View.OnClickListener { // tab 切换监听器
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(index);
        }
    }
}

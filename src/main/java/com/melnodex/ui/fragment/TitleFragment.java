/*
 * Fragment with a title bar: it inflates the subclass layout and fills in the title text. Both
 * buttons share one listener that calls the click hooks, and the setup hooks run before the
 * subclass fills in the content. titleText must be set before the view is created.
 */
package com.melnodex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shoujiduoduo.djhihi.R;

public class TitleFragment extends BaseFragment {
    protected String titleText;

    protected TextView titleView;

    protected ImageView leftButton;
    protected ImageView rightButton;

    private View.OnClickListener buttonClickListener = new TitleClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The title bar is set up first, so initContent can already use titleView and both
        // buttons.
        initTitleBar(view);
        initContent(view);
        return view;
    }

    protected void initContent(View view) {

    }

    private void initTitleBar(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_fragment_title);
        titleView.setText(this.titleText);

        leftButton = (ImageView) view.findViewById(R.id.iv_left_btn);
        leftButton.setOnClickListener(buttonClickListener);
        // Setup hooks run after the listener is set, so an override may replace it or hide the
        // button.
        onLeftButtonSetup();

        rightButton = (ImageView) view.findViewById(R.id.iv_right_btn);
        rightButton.setOnClickListener(buttonClickListener);
        onRightButtonSetup();
    }

    /**
     * Subclasses return a layout that holds the title view and both buttons, which initTitleBar
     * looks up.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void onLeftButtonSetup() {
    }

    protected void onRightButtonSetup() {
    }

    protected void onLeftButtonClick() {
    }

    protected void onRightButtonClick() {
    }
}

/*
 * Loadable fragment with a title bar: initViews, which the base view creation calls before the
 * first load, finds the title and buttons, sets the text and wires both buttons to one listener
 * that calls the click hooks.
 */
package com.melnodex.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.model.RequestItem;
import com.shoujiduoduo.djhihi.R;

public class TitledLoadableFragment extends LoadableFragment {
    protected ImageView leftButton;
    protected ImageView rightButton;
    protected String titleText;
    private TextView titleView;
    private View.OnClickListener buttonClickListener = new TitleBarClickListener(this);
    protected RequestItem request;

    @Override
    protected void initViews(View view) {
        initTitleBar(view);
    }

    private void initTitleBar(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_fragment_title);
        titleView.setText(this.titleText);

        leftButton = (ImageView) view.findViewById(R.id.iv_left_btn);
        leftButton.setOnClickListener(buttonClickListener);

        // Runs after the listener is set, so an override may replace it or hide the button.
        onLeftButtonSetup();

        rightButton = (ImageView) view.findViewById(R.id.iv_right_btn);
        rightButton.setOnClickListener(buttonClickListener);
        onRightButtonSetup();
    }

    /**
     * Usable only after the view is created, since initViews sets titleView.
     */
    protected void setTitle(String title) {
        titleView.setText(title);
    }

    protected void onLeftButtonSetup() {
        // do nothing
    }

    protected void onRightButtonSetup() {
        // do nothing
    }

    protected void onLeftButtonClick() {
        // do nothing
    }

    protected void onRightButtonClick() {
        // do nothing
    }
}

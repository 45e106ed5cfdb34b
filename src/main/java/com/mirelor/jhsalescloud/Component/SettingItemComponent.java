/*
 * Builds one settings row with a title, detail text, a photo loaded from a URL and a trailing
 * arrow. Each is set through a chainable setter that returns the row. The views are found once in
 * the constructor, so every setter only changes an already inflated view.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;
import com.squareup.picasso.Picasso;

public class SettingItemComponent extends BaseComponent<ConstraintLayout> {

    private TextView tv_title;
    private TextView tv_detail;
    private ImageView iv_photo;
    private ImageView iv_arrow;

    public SettingItemComponent(Context context) {
        super(context);

        // The layout id is recorded on the base class as well as inflated here.
        setLayoutId(R.layout.item_setting_list);
        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_setting_list, null));

        tv_title = getView().findViewById(R.id.item_setting_list_tv_title);
        tv_detail = getView().findViewById(R.id.item_setting_list_tv_detail);
        iv_photo = getView().findViewById(R.id.item_setting_list_iv_photo);
        iv_arrow = getView().findViewById(R.id.item_setting_list_iv_arrow);
    }

    /**
     * Builds the row from the given layout, which holds the same views as item_setting_list.
     */
    public SettingItemComponent(Context context, int layoutId) {
        super(context, layoutId);

        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(layoutId, null));

        tv_title = getView().findViewById(R.id.item_setting_list_tv_title);
        tv_detail = getView().findViewById(R.id.item_setting_list_tv_detail);
        iv_photo = getView().findViewById(R.id.item_setting_list_iv_photo);
        iv_arrow = getView().findViewById(R.id.item_setting_list_iv_arrow);
    }

    public SettingItemComponent setTitleText(String text) {
        tv_title.setText(text);
        return this;
    }

    public SettingItemComponent setDetailText(String text) {
        tv_detail.setText(text);
        return this;
    }

    /**
     * Takes a View visibility constant such as View.GONE, which also frees the space the detail
     * text used.
     */
    public SettingItemComponent setDetailVisibility(int visibility) {
        tv_detail.setVisibility(visibility);
        return this;
    }

    public SettingItemComponent setPhotoUrl(String url) {
        // Picasso loads the image in the background and sets it on iv_photo when done, so the
        // photo can appear after this method returns.
        Picasso.get().load(url).into(iv_photo);
        return this;
    }

    public SettingItemComponent setPhotoVisibility(int visibility) {
        iv_photo.setVisibility(visibility);
        return this;
    }

    /**
     * true sets the background to the shape_setting_item drawable and false sets it to plain
     * white. Either call replaces the previous background.
     */
    public SettingItemComponent showBottomLine(boolean show) {
        if (show) {
            getView().setBackground(getContext().getResources().getDrawable(R.drawable.shape_setting_item));
        } else {
            getView().setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
        }
        return this;
    }

    public SettingItemComponent setArrowVisibility(int visibility) {
        iv_arrow.setVisibility(visibility);
        return this;
    }
}

/*
 * An ArrayAdapter that shows each AdaraSuiteItem as a row with an icon and an app name, used for
 * both the collapsed spinner and its drop-down list. getView and getDropDownView both delegate to
 * initView, so the two share one row layout and one binding path.
 */
package com.mirera.android.vmeetclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaraSuiteAdapter extends ArrayAdapter<AdaraSuiteItem> {

    public AdaraSuiteAdapter(Context context, ArrayList<AdaraSuiteItem> mAdaraSuiteList) {
        // Passing 0 as the layout resource works because both view methods are overridden and
        // initView inflates its own row layout, so the superclass default layout is not used.
        super(context, 0, mAdaraSuiteList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.adarasuite_spinner_row, parent, false
            );
        }

        ImageView imageViewIcon = convertView.findViewById(R.id.image_view_flag);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        AdaraSuiteItem currentItem = getItem(position);

        // A null item leaves the row as it was; a recycled convertView would keep its earlier icon
        // and name.
        if (currentItem != null) {
            imageViewIcon.setImageResource(currentItem.getIconImage());
            textViewName.setText(currentItem.getAppName());
        }

        return convertView;
    }
}

package com.CL.bluelight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BetterSpinnerAdapter   extends ArrayAdapter<ClientBean> {
    // Your sent context
    private Context activity;
    // Your custom values for the spinner (ClientBean)
    private List<ClientBean> data;
    private LayoutInflater inflater;

    public BetterSpinnerAdapter(Context context, List<ClientBean> objUserBeans) {
        super(context,R.layout.spinner_textview, objUserBeans);
        this.activity=context;
        this.data=objUserBeans;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

// Layout for each row in your Spinner
        View row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

        ClientBean temp = data.get(position);

// Set values for spinner each row
        ((TextView) row.findViewById(android.R.id.text1)).setText(temp.getName());
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount(){
        return data.size();
    }
}

package com.app.dic.kkDic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list adapter that shows one row as selected.
 */
public class SelectedAdapter extends ArrayAdapter<String>
{
    private int m_nSelectedPos = -1;

    public SelectedAdapter(Context context, int resource, List<String> objects)
    {
        super(context, resource, objects);
    }

    /**
     * Also tells the list that its rows changed: Samhung refills the list before calling this.
     */
    public void setSelectedPosition(int pos)
    {
        m_nSelectedPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView row = (TextView) super.getView(position, convertView, parent);
        boolean bSelected = position == m_nSelectedPos;
        row.setBackgroundColor(bSelected ? 0xff1f3a68 : 0xffffffff);
        row.setTextColor(bSelected ? 0xffffffff : 0xff000000);
        return row;
    }
}

/*
 * Lists received red-envelope records grouped by name. Each row shows the name, the price as ￥…元
 * and the time reduced to HH:mm:ss. A row's heading container appears only when its name differs
 * from the row above, so the grouping assumes that the list given through setDataList already
 * keeps equal names next to each other.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <b>@描述：</b>
 * <p>
 * 领取红包记录列表适配器<br>
 */
public class GetRedRecordListAdapter extends BaseAdapter
{
    /***
     * <b>@描述：</b>
     * <p>
     * 领取红包记录Holder<br>
     */
    static class Holder
    {
        /** 金额 */
        private TextView     tvPrice;
        /** 种类 */
        private TextView     tvClassify;
        /** 时间 */
        private TextView     tvtime;
        /** 与上边数据不同的分类 */
        private LinearLayout llClassifyContainer;
    }

    /** 数据 */
    private List<BaseEntity> list    = new ArrayList<BaseEntity>();
    /** 上下文 */
    private Context          context;
    /** 获取密度 */
    private DisplayMetrics   dm;

    public GetRedRecordListAdapter(Context context)
    {
        // Stores the context and fills dm with the default display's metrics.
        this.context = context;
        // 获取屏幕的宽和高
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
    }

    public void setDataList(List<BaseEntity> list)
    {
        // Replaces the reference only; the adapter is not notified here.
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        // Views are looked up once per inflated row and kept in its tag for reuse.
        if ((convertView != null) && (convertView.getTag() instanceof Holder))
        {
            holder = (Holder)convertView.getTag();
        }
        else
        {
            convertView = View.inflate(context, R.layout.adapter_get_red_record_list_item, null);
            holder = new Holder();
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tvClassify = (TextView)convertView.findViewById(R.id.tv_classify);
            holder.tvtime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.llClassifyContainer = (LinearLayout)convertView.findViewById(R.id.ll_classify_title_container);
            convertView.setTag(holder);
        }
        BaseEntity entity = (BaseEntity)getItem(position);
        holder.tvClassify.setText(entity.getName());
        String currentName = entity.getName();
        // Only the previous record is compared: names A, A, B show the heading on rows 0 and 2 and
        // hide it on row 1. Both branches set visibility because rows are recycled.
        if (position == 0)
        {
            holder.llClassifyContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            String preName = list.get(position - 1).getName();
            if (currentName.equals(preName))
            {
                holder.llClassifyContainer.setVisibility(View.GONE);
            }
            else
            {
                holder.llClassifyContainer.setVisibility(View.VISIBLE);
            }
        }
        holder.tvPrice.setText("￥" + entity.getPrice() + "元");
        String time = entity.getTime();
        // There is no try around this parse, so a time that Date(String) cannot read throws out of
        // getView, while an empty string is shown as it is.
        if (!time.equals(""))
        {
            Date strDate = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            time = formatter.format(strDate);
        }
        holder.tvtime.setText(time);
        return convertView;
    }
}

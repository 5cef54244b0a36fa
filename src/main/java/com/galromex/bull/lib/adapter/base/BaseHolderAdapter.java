/*
 * Generic ListView adapter base that owns a list of items and applies the view-holder pattern.
 * getView inflates a row through getRawView only when no recycled view is passed, creates its
 * holder with initHolder and stores it as the view's tag, then calls initView to bind the item.
 * The add methods and remove(int) call notifyDataSetChanged, which also reports the new count to
 * an optional listener. remove(T) and clear do not notify, so callers refresh the list themselves.
 */
package com.galromex.bull.lib.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter基类
 */
public abstract class BaseHolderAdapter<T, H> extends BaseAdapter {

    /**
     * Protected so subclasses can fill or replace it; getCount reports 0 if a subclass sets it to
     * null.
     */
    protected List<T> dataList = new ArrayList<>();
    protected Context context;
    private OnDataCountListener listener;

    public BaseHolderAdapter(Context context, OnDataCountListener l) {
        this.context = context;
        this.listener = l;
    }

    public BaseHolderAdapter(Context context) {
        this(context, null);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            // Every notification passes the current size to the listener, e.g. adding one item to
            // a list of two reports 3.
            listener.onCount(getCount());
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // A null convertView means no recycled row is available. Otherwise the holder made for
        // that view earlier is read back from its tag, so subclasses must not overwrite the row's
        // tag.
        if (convertView == null) {
            convertView = getRawView(context, parent);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Unchecked cast: it holds because only initHolder results are ever stored in this
            // tag.
            holder = (H) convertView.getTag();
        }
        initView(holder, position, convertView, parent, getItem(position));
        return convertView;
    }

    public void setOnCountListener(OnDataCountListener listener) {
        this.listener = listener;
    }

    /**
     * 显示吐司
     *
     * @param message
     */
    protected void displayToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 得到填充后的itemView
     *
     * @return 被填充的View
     */
    public abstract View getRawView(Context context, ViewGroup parent);

    /**
     * 初始化Holder
     *
     * @return 空的holder
     */
    public abstract H initHolder(View convertView);

    /**
     * 初始化View
     */
    public abstract void initView(H holder, int position, View convertView, ViewGroup parent, T item);

    /**
     * 增加数据集
     *
     * @param l 要增加的数据
     */
    public void addData(List<T> l) {
        // Appends in list order and sends one notification for the whole batch.
        dataList.addAll(l);
        this.notifyDataSetChanged();
    }

    /**
     * 清理并增加数据
     *
     * @param l 要清楚并增加的数据
     */
    public void addCleanData(List<T> l) {
        // Clearing and refilling before the single notification means the list never draws the
        // empty in-between state.
        dataList.clear();
        dataList.addAll(l);
        this.notifyDataSetChanged();
    }

    /**
     * 增加数据集
     *
     * @param t 要增加的数据
     */
    public void addData(T t) {
        dataList.add(t);
        this.notifyDataSetChanged();
    }

    /**
     * 增加数据集(插队,插任意地点)
     *
     * @param index 插入的下标位置
     * @param t     要增加的数据
     */
    public void addData(int index, T t) {
        // index must be between 0 and the current size inclusive; otherwise List.add throws
        // IndexOutOfBoundsException.
        dataList.add(index, t);
        this.notifyDataSetChanged();
    }

    /**
     * 增加数据集
     */
    public void addData(int index, List<T> l) {
        dataList.addAll(index, l);
        this.notifyDataSetChanged();
    }

    /**
     * 删除指定position的数据
     *
     * @param position 要删除的数据索引position
     */
    public void remove(int position) {
        // Removing shifts later items down one position, and their position-based ids change with
        // them.
        dataList.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * 删除指定的数据
     *
     * @param t 要删除的数据
     */
    public void remove(T t) {
        // Unlike remove(int), this does not notify; call notifyDataSetChanged afterwards so the
        // list redraws.
        dataList.remove(t);
    }

    /**
     * 删除集合数据
     */
    public void clear() {
        // Does not notify, so the list keeps showing the old rows until notifyDataSetChanged is
        // called.
        dataList.clear();
    }

    /**
     * 获取数据集
     */
    public List<T> getDataList() {
        // Returns the live list, so changes made through it skip notification and the count
        // listener.
        return dataList;
    }

    public interface OnDataCountListener {
        void onCount(int count);
    }

}

/*
 * A generic BaseAdapter that keeps its items in one List and answers count, item and id from it.
 * Each mutator changes that list and then calls notifyDataSetChanged so the attached view redraws.
 * Subclasses supply getView and can use the inflater built from the constructor's context.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> objectsList;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> objectsList) {
        this.context = context;
        this.objectsList = objectsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objectsList.size();
    }

    @Override
    public T getItem(int position) {
        return objectsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id shifts when items before it are inserted
        // or removed.
        return position;
    }

    public void updateList(List<T> objectsList) {
        // The caller's list object is kept as it is, so the caller's later changes to it show here
        // too.
        this.objectsList = objectsList;
        notifyDataSetChanged();
    }

    public void add(T object) {
        objectsList.add(object);
        notifyDataSetChanged();
    }

    public void addList(List<T> newObjects) {
        // New items go to the front of the list, whereas add puts its item at the end.
        objectsList.addAll(0, newObjects);
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return objectsList;
    }

    public void remove(T object) {
        objectsList.remove(object);
        notifyDataSetChanged();
    }
}

/*
 * Stand-in for the MultiChoiceAdapter library's MultiChoiceBaseAdapter on the stock
 * android.view.ActionMode (that version is not served by any registry): only what the app calls.
 * A long press starts the action mode and checks the item; in the action mode a tap toggles an
 * item, outside it the tap goes to the item click listener. Checked views are set activated.
 */
package com.manuelpeinado.multichoiceadapter;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final Set<Long> checkedItems = new LinkedHashSet<Long>();
    private AdapterView<? super BaseAdapter> adapterView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ActionMode actionMode;

    // the app never saves a selection, so there is none to restore from savedInstanceState
    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
    }

    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        this.adapterView = adapterView;
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(this);
        adapterView.setOnItemLongClickListener(this);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Set<Long> getCheckedItems() {
        return checkedItems;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            actionMode = adapterView.startActionMode(this);
        }
        toggle(position);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null) {
            toggle(position);
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    private void toggle(int position) {
        Long id = getItemId(position);
        if (!checkedItems.remove(id)) {
            checkedItems.add(id);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        checkedItems.clear();
        actionMode = null;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        view.setActivated(checkedItems.contains(getItemId(position)));
        return view;
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);
}

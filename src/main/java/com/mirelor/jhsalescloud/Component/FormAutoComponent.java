/*
 * Builds a titled form row whose input offers a drop-down of code/name items and locks once an
 * item is picked. Touching or clicking the unlocked input opens the drop-down. Picking an item
 * writes it into the input, makes the input non-focusable, sets the selected flag and shows the
 * right-hand text as a clear control. clear() reverses each of those steps. The selected flag is
 * the shared state that decides whether touches and clicks still open the drop-down.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Adapter.FormAutoAdapter;
import com.mirelor.jhsalescloud.Adapter.FormAutoAdapter.FormAutoItem;
import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;

import java.util.ArrayList;
import java.util.List;

public class FormAutoComponent extends BaseComponent<ConstraintLayout> {

    private TextView tvTitle;
    private AutoCompleteTextView etInput;
    private TextView tvRight;

    /**
     * True from an item pick until clear(). While it is true, touches and clicks on the input no
     * longer open the drop-down.
     */
    private boolean selected;

    private FormAutoAdapter adapter;

    /**
     * Starts as the same list the adapter is built with. The item click handler reads this field,
     * so setItems has to keep it in step with the adapter.
     */
    List<FormAutoItem> items;

    private OnSelectedListener onSelectedListener;

    private View.OnTouchListener onTouchListener;

    private OnClearListener onClearListener;

    public FormAutoComponent(Context context) {
        super(context);

        setLayoutId(R.layout.com_form_auto);

        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.com_form_auto, null));

        tvTitle = getView().findViewById(R.id.com_form_auto_tv_title);
        etInput = getView().findViewById(R.id.com_form_auto_et_input);
        tvRight = getView().findViewById(R.id.com_form_auto_tv_right);

        // On ACTION_DOWN this focuses the input and opens the drop-down, unless an item is picked.
        // Returning true consumes the down event, so the input's own touch handling does not run
        // for it.
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isSelected()) {
                    etInput.requestFocus();
                    etInput.showDropDown();
                    return true;
                }
                return false;
            }
        });

        items = new ArrayList<>();

        adapter = new FormAutoAdapter(context, items);
        adapter.setOnItemClickListener((view, position) -> {
            // position indexes this field's list, which setItems replaces together with the
            // adapter's list, so both refer to the same items.
            FormAutoItem item = items.get(position);
            // Shows the pick as the code followed by the name in brackets: code A01 and name Depot
            // give A01(Depot).
            etInput.setText(item.getCode() + "(" + item.getName() + ")");

            etInput.dismissDropDown();
            // With focus turned off, the user cannot type over the picked value until clear()
            // turns focus back on.
            etInput.setFocusable(false);
            etInput.setFocusableInTouchMode(false);
            setSelected(true);
            tvRight.setVisibility(View.VISIBLE);

            if (onSelectedListener != null) {
                onSelectedListener.onSelected(view, position);
            }
        });

        tvRight.setOnClickListener(view -> {
            clear();

            // The input regains focus only when a clear listener is registered; clear() itself
            // runs either way.
            if (onClearListener != null) {
                onClearListener.onClear(view);
                etInput.requestFocus();
            }
        });

        etInput.setAdapter(adapter);
        // The click path also opens the drop-down, covering clicks that the touch handler passes
        // on when it returns false.
        etInput.setOnClickListener((v) -> {
            if (!isSelected()) {
                etInput.showDropDown();
            }
        });
    }

    /**
     * Undoes every step of an item pick: hides the clear control, empties the text, restores both
     * focus flags and resets the selected flag. It does not call the clear listener; only a tap on
     * the right-hand text does that.
     */
    public void clear() {
        tvRight.setVisibility(View.GONE);
        etInput.setText("");
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        setSelected(false);
    }

    /**
     * Leaves the view fields and the adapter unset, so the setters in this class need the
     * one-argument constructor.
     */
    public FormAutoComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    public FormAutoComponent setEditTextWatcher(TextWatcher textWatcher) {
        etInput.addTextChangedListener(textWatcher);
        return this;
    }

    public FormAutoComponent setEditTextText(String text) {
        etInput.setText(text);
        return this;
    }

    /**
     * Replaces both this field and the adapter's list and then redraws, so later picks index into
     * the new list.
     */
    public FormAutoComponent setItems(List<FormAutoItem> items) {
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        return this;
    }

    public FormAutoComponent setTitleText(String title) {
        tvTitle.setText(title);
        return this;
    }

    public FormAutoComponent setInputHint(String hint) {
        etInput.setHint(hint);
        // A threshold of 1 makes the input filter and show suggestions after a single typed
        // character.
        etInput.setThreshold(1);
        return this;
    }

    public FormAutoComponent setRightText(String right) {
        tvRight.setText(right);
        return this;
    }

    public FormAutoComponent setRightVisibility(int visibility) {
        tvRight.setVisibility(visibility);
        return this;
    }

    public FormAutoAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FormAutoAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public FormAutoComponent setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public FormAutoComponent setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        return this;
    }

    public OnClearListener getOnClearListener() {
        return onClearListener;
    }

    public FormAutoComponent setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
        return this;
    }

    public interface OnSelectedListener {
        void onSelected(View itemView, int position);
    }

    public interface OnClearListener {
        void onClear(View v);
    }
}

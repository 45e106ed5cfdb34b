/*
 * Provides a titled numeric stepper: an EditText holds the current value as text, and decrement
 * and increment buttons move it by one within optional min and max bounds. Typed text and button
 * steps both go through setCurrent. setCurrent stores the string, writes it back to the field and
 * reports the parsed value to OnChangedListener. A bound of -1 means that side is unlimited.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.Watcher.DecimalInputTextWatcher;

public class FormStepperComponent extends BaseComponent<ConstraintLayout> {

    //递增和递减按钮
    private ImageView btn_decr;
    private ImageView btn_incr;
    private TextView tv_title;
    private EditText et_input;

    /**
     * -1 is the "no bound" marker checked by the buttons, so -1 itself cannot serve as a real
     * limit.
     */
    private double min = -1;
    private double max = -1;

    /**
     * Text form of the value. Button steps parse it with Double.parseDouble, so it must hold a
     * number before either button is pressed.
     */
    private String current;

    private OnChangedListener onChangedListener;

    public FormStepperComponent(Context context) {
        super(context);

        setLayoutId(R.layout.com_form_stepper);
        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.com_form_stepper, null));

        tv_title = getView().findViewById(R.id.com_form_stepper_tv_title);
        et_input = getView().findViewById(R.id.com_form_stepper_et_input);
        btn_decr = getView().findViewById(R.id.com_form_stepper_btn_decr);
        btn_incr = getView().findViewById(R.id.com_form_stepper_btn_incr);

        et_input.setText(String.valueOf(current));
        et_input.addTextChangedListener(new DecimalInputTextWatcher(et_input, DecimalInputTextWatcher.Type.decimal, 4)
                .setOnTextChangedListener((sequence, i, i1, i2) -> {
                    // Clearing the field writes "0" back. That fires this watcher again with "0",
                    // which stores 0 as the current value unless it already is.
                    if (StringUtil.isNullOrEmpty(sequence.toString())) {
                        et_input.setText("0");
                    } else {
                        // Text with more than four digits after the point is only logged, not
                        // stored, e.g. "1.23456" leaves current unchanged.
                        if(sequence.toString().contains(".") && sequence.toString().split("\\.").length > 1
                                && sequence.toString().split("\\.")[1].length() > 4){
                            Log.v("lynntest",sequence.toString());
                        } else if(current.equals(sequence.toString())){
                        } else {
                            // The equality check just above stops a loop: setCurrent calls
                            // setText, which re-enters this watcher with the same text, and that
                            // text then matches current.
                            setCurrent(sequence.toString());
                        }
                    }
                }));

        btn_decr.setOnClickListener(view -> {
            double quantity = Double.parseDouble(current);
            // The step is taken only when its result stays within the bound.
            if(quantity - 1 >= min || min == -1){
                quantity--;
            } else {
                return;
            }
            // String.valueOf on a double always adds a decimal part, so stepping "3" down gives
            // "2.0". With min 0, a current value of "0.5" does not step, since -0.5 is below the
            // bound.
            setCurrent(String.valueOf(quantity));
        });
        btn_incr.setOnClickListener(view -> {
            double quantity = Double.parseDouble(current);
            if(quantity + 1 <= max || max == -1){
                quantity++;
            } else {
                return;
            }
            setCurrent(String.valueOf(quantity));
        });
    }

    public FormStepperComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    public String getCurrent() {
        return current;
    }

    public FormStepperComponent setCurrent(String current) {
        // Null, empty and a lone "." are ignored without touching the field or the listener, so a
        // half-typed "." keeps the previous value.
        if(!StringUtil.isNullOrEmpty(current) && !current.equals(".")){
            this.current = current;
            et_input.setText(current);

            try {
                // Moves the cursor to the end of the new text. Any failure here is swallowed, so
                // the listener below still runs.
                et_input.setSelection(current.length());
            } catch (Exception e){
                e.getMessage();
            }

            if(onChangedListener != null){
                double value;
                try {
                    // Text that does not parse is reported as 0, while current keeps the raw
                    // string.
                    value = Double.parseDouble(current);
                } catch (Exception e){
                    value = 0;
                }
                onChangedListener.onChanged(value);
            }
        }
        return this;
    }

    public double getMin() {
        return min;
    }

    public FormStepperComponent setTitleText(String title){
        tv_title.setText(title);
        return this;
    }

    public FormStepperComponent setMin(double min) {
        this.min = min;
        return this;
    }

    public double getMax() {
        return max;
    }

    public FormStepperComponent setMax(double max) {
        this.max = max;
        return this;
    }

    public OnChangedListener getOnChangedListener() {
        return onChangedListener;
    }

    public FormStepperComponent setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
        return this;
    }

    public interface OnChangedListener{
        void onChanged(double value);
    }
}

// Stand-in for Android-PickerView 4.1.x (not served by Maven Central): only the members the app calls.
// A bottom dialog with one or two linked NumberPickers, 取消 and 确定; 确定 reports the picked indexes.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private int option1, option2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        option1 = builder.option1;
        option2 = builder.option2;
    }

    public void setPicker(List<T> optionsItems, List<List<T>> options2Items) {
        this.options1Items = optionsItems;
        this.options2Items = options2Items;
    }

    public void show() {
        Context context = builder.context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = text(context, "取消", builder.cancelColor);
        TextView title = text(context, builder.title, builder.titleColor);
        TextView submit = text(context, "确定", builder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        final NumberPicker picker1 = picker(context, wheels, builder.label1);
        final NumberPicker picker2 = picker(context, wheels, builder.label2);
        root.addView(wheels);
        option1 = fill(picker1, options1Items, builder.label1, option1);
        picker2.setVisibility(options2Items == null ? ViewGroup.GONE : ViewGroup.VISIBLE);
        option2 = fill(picker2, second(), builder.label2, option2);
        picker1.setOnValueChangedListener((picker, oldValue, value) -> {
            option1 = value;
            option2 = fill(picker2, second(), builder.label2, builder.restoreItem ? 0 : option2);
            changed();
        });
        picker2.setOnValueChangedListener((picker, oldValue, value) -> {
            option2 = value;
            changed();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (builder.selectListener != null) {
                // The third index is always 0 because this stub has only two lists; the real view
                // reports the third wheel's index.
                builder.selectListener.onOptionsSelect(option1, option2, 0, v);
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the alpha byte of backgroundId is used here, as the window's dim amount: the
        // default 0x66000000 gives 102/255 = 0.4. Its colour channels are ignored, whereas the
        // real view paints the whole colour behind the picker.
        window.setDimAmount((builder.backgroundId >>> 24) / 255f);
        dialog.show();
    }

    private List<T> second() {
        return options2Items == null || option1 >= options2Items.size() ? null : options2Items.get(option1);
    }

    private void changed() {
        if (builder.changeListener != null) {
            builder.changeListener.onOptionsSelectChanged(option1, option2, 0);
        }
    }

    // shows the items (IPickerViewData by their text) and returns the selection, kept within the list
    private int fill(NumberPicker picker, List<T> items, String label, int selected) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, count)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            T item = items.get(i);
            texts[i] = (item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item))
                    + (builder.centerLabel ? "" : label);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        int value = Math.max(0, Math.min(selected, texts.length - 1));
        picker.setValue(value);
        return value;
    }

    private NumberPicker picker(Context context, LinearLayout wheels, String label) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29, NumberPicker has no text colour or size setters, so textColorCenter and
        // textSize have no effect there, unlike the real wheels, which apply them on every
        // version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(builder.textColorCenter);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSize, context.getResources().getDisplayMetrics()));
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (builder.centerLabel && !label.isEmpty()) {
            wheels.addView(text(context, label, builder.textColorCenter));
        }
        return picker;
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }
}

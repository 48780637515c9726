/*
 * Builds a normal DatePickerDialog, then uses reflection on DatePicker's private delegate field.
 * When that field holds anything other than the spinner delegate, it is replaced with a newly
 * built spinner delegate, and the picker is initialised again. Every reflection failure is thrown
 * on to the caller of the constructor.
 */
package com.garrevex.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * A date picker dialog that shows spinners on Android 7.0, whose dialog otherwise ignores the
 * spinner mode of its theme: the picker's calendar delegate is swapped for the spinner one.
 */
public class SpinnerDatePickerDialog extends DatePickerDialog {

    public SpinnerDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        super(context, listener, year, month, day);

        DatePicker datePicker = getDatePicker();
        Class<?> delegateClass = Class.forName("android.widget.DatePicker$DatePickerDelegate");
        Field delegateField = findField(DatePicker.class, delegateClass);
        // No field of the delegate type means nothing is swapped, and the stock picker is kept.
        if (delegateField == null) return;
        Object delegate = delegateField.get(datePicker);
        Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
        // A picker that already has the spinner delegate is left untouched.
        if (delegate.getClass() != spinnerDelegateClass) {
            // Clearing the field and the child views before construction leaves the picker empty
            // for the new delegate to fill.
            delegateField.set(datePicker, null);
            datePicker.removeAllViews();
            Constructor<?> constructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class,
                    Context.class, AttributeSet.class, int.class, int.class);
            constructor.setAccessible(true);
            delegateField.set(datePicker, constructor.newInstance(datePicker, context, null,
                    android.R.attr.datePickerStyle, 0));
            // init applies the dialog's date to the new delegate and registers the dialog as the
            // listener for date changes; after that, the calendar view is hidden and the spinners
            // shown.
            datePicker.init(year, month, day, this);
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
        }
    }

    private static Field findField(Class<?> owner, Class<?> type) {
        for (Field field : owner.getDeclaredFields()) {
            if (type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}

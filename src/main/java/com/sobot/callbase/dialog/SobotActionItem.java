/*
 * Menu entry. All three constructors go through the (title, checked) one, so those two are always
 * set, while obj, drawable and dicId stay null unless their own constructor supplies them. mTitle
 * and obj are public and can be changed directly; checked is the only private field with a setter.
 */
package com.sobot.callbase.dialog;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项
 * One entry of a pop-up menu: a title, an optional icon, a checked flag and a value.
 */
public class SobotActionItem<T> {
    public String mTitle;
    public T obj;
    private Drawable drawable;
    private boolean checked;
    private String dicId;

    public SobotActionItem(String title, boolean checked) {
        this.mTitle = title;
        this.checked = checked;
    }

    public SobotActionItem(String title, boolean checked, T obj) {
        this(title, checked);
        this.obj = obj;
    }

    public SobotActionItem(String title, Drawable drawable, boolean checked, String dicId) {
        this(title, checked);
        this.drawable = drawable;
        this.dicId = dicId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDicId() {
        return dicId;
    }
}

/*
 * Each of the four constructors gives the held builder a title, from a string or a resource id,
 * and the two three-argument forms also give it a content view, either inflated from a layout id
 * or passed in. Button setters add to that builder, and show() turns it into the displayed dialog
 * that dismiss() and isShowing() then consult.
 */
package com.solvovel.app.framework.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Wraps an AlertDialog.Builder. The title, view and button setters only configure the builder, so
 * they take effect only if called before show(). dismiss() and isShowing() act on the dialog that
 * show() displays.
 */
public class CommonDialog extends AlertDialog{
    private Builder builder;
    /**
     * Null until show() runs; each show() builds a fresh dialog from the builder and this field
     * keeps only the latest one, so dismiss() reaches only that one.
     */
    private AlertDialog dialog;
    private int titleId;
    private String title;
    private View contentView;

    public CommonDialog(Context context,String title) {
        super(context);

        builder = new Builder(context);
        this.title = title;
        builder.setTitle(this.title);
    }

    public CommonDialog(Context context,int titleId) {
        super(context);

        builder = new Builder(context);
        this.titleId = titleId;
        builder.setTitle(this.titleId);
    }

    public CommonDialog(Context context,int viewId,String title) {
        super(context);

        builder = new Builder(context);
        this.title = title;
        // Inflated with no parent view, so no parent's layout parameters apply to its root; the
        // builder below then makes it the dialog body.
        contentView =  ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(viewId, null);
        builder.setTitle(this.title);
        builder.setView(contentView);
    }

    public CommonDialog(Context context, View view,String title) {
        super(context);

        builder = new Builder(context);
        this.title = title;
        contentView = view;
        builder.setTitle(this.title);
        builder.setView(contentView);
    }

    public void setPositiveButton(CharSequence text,
            final OnClickListener listener){
        builder.setPositiveButton(text, listener);
    }

    public void setPositiveButton(int textId,
                                                    final OnClickListener listener){
        builder.setPositiveButton(textId, listener);
    }

    public void setNegativeButton(CharSequence text,
                                final OnClickListener listener){
        builder.setNegativeButton(text, listener);
    }

    public void setNegativeButton(int textId,
                                                final OnClickListener listener){
        builder.setNegativeButton(textId, listener);
    }

    public void setNeutralButton(CharSequence text,
                                                   OnClickListener listener){
        builder.setNeutralButton(text, listener);
    }

    public void setNeutralButton(int textId,
                                                   OnClickListener listener){
        builder.setNeutralButton(textId, listener);
    }

    @Override
    public void show() {
        dialog = builder.show();
    }

    @Override
    public void dismiss() {
        // Before show() there is no dialog, so this call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // False before the first show(), and afterwards it reflects only the latest dialog built
        // by show().
        return dialog != null && dialog.isShowing();
    }
}

/*
 * Inflates simple_dialog into a dialog and keeps its four text views. Builder fills them, hides
 * any whose text is null or empty, wires the buttons to the DialogHelper and lets subclasses
 * adjust the result. build is package-private, so dialogs are made only from within this package,
 * with the helper passed in.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.miaoquanmao.R;

/**
 * Dialog with an optional title, a message and up to two buttons (simple_dialog layout). It is
 * built and shown through SimpleDialog.Builder and DialogHelper.
 */
public class SimpleDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView negativeView;
    private TextView positiveView;

    public SimpleDialog(Context context, int style) {
        super(context, style);
        // The four views are looked up once here and then filled by Builder.build.
        View content = LayoutInflater.from(context).inflate(R.layout.simple_dialog, null);
        titleView = (TextView) content.findViewById(R.id.simple_dialog_title);
        messageView = (TextView) content.findViewById(R.id.simple_dialog_message);
        negativeView = (TextView) content.findViewById(R.id.simple_dialog_negative);
        positiveView = (TextView) content.findViewById(R.id.simple_dialog_positive);
        setContentView(content);
    }

    /**
     * Exposes the message view so callers can change it after build.
     */
    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Fills a text view, or hides it when there is no text.
     */
    private static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        // Example: a Builder without negativeAction leaves negativeText null, TextUtils.isEmpty
        // returns true, and only the positive button shows.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds the texts of a SimpleDialog. Subclasses adjust the built dialog in onBuildDone and
     * react to the positive button in onPositiveActionClicked; the negative button closes.
     */
    public static class Builder {
        /**
         * Style passed to the SimpleDialog constructor; all texts start null, so any part never
         * set stays hidden.
         */
        private int styleRes;
        private CharSequence title;
        private CharSequence message;
        private CharSequence negativeText;
        private CharSequence positiveText;

        public Builder(int styleRes) {
            this.styleRes = styleRes;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveAction(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /**
         * Called once the dialog is built, before it is shown.
         */
        protected void onBuildDone(Dialog dialog) {
        }

        /**
         * The default positive action only calls helper.dismiss(); subclasses override it to act
         * first.
         */
        public void onPositiveActionClicked(DialogHelper helper) {
            helper.dismiss();
        }

        Dialog build(Context context, final DialogHelper helper) {
            SimpleDialog dialog = new SimpleDialog(context, styleRes);
            // Every view is set from the Builder on each call, so one Builder can build several
            // dialogs with the same texts.
            setTextOrHide(dialog.titleView, title);
            setTextOrHide(dialog.messageView, message);
            setTextOrHide(dialog.negativeView, negativeText);
            setTextOrHide(dialog.positiveView, positiveText);
            // The negative button always calls helper.dismiss(); a subclass can still replace this
            // listener in onBuildDone.
            dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.dismiss();
                }
            });
            dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveActionClicked(helper);
                }
            });
            // Runs last, after texts and listeners are in place, so its changes are not
            // overwritten.
            onBuildDone(dialog);
            return dialog;
        }
    }
}

// Stand-in for the vendor UI library miuix (not served): the alert dialog and its builder a_2, on
// the androidx AlertDialog. AlertDialog and AlertDialog.Builder are its readable names.
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class o_2 extends androidx.appcompat.app.AlertDialog {

    public o_2(Context context) {
        super(context);
    }

    public o_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Sets the button for which (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL). */
    public void A(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    /** The button for which; null until the dialog is created. */
    public Button o(int which) {
        return getButton(which);
    }

    /** Sets the content view. */
    public void C(View view) {
        setView(view);
    }

    /** The message view; null until the dialog is created. */
    public TextView q() {
        return (TextView) findViewById(android.R.id.message);
    }

    /**
     * The builder. B is the builder's own type, so a chain on AlertDialog.Builder stays an
     * AlertDialog.Builder, and one on a plain o_2.a_2 stays an o_2.a_2.
     */
    public static class a_2<B extends a_2<B>> {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;
        private CharSequence[] items;
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemsListener;

        public a_2(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setTitle(int titleId) {
            return s(context.getText(titleId));
        }

        public B setTitle(CharSequence title) {
            return s(title);
        }

        public B r(int titleId) {
            return setTitle(titleId);
        }

        public B s(CharSequence title) {
            this.title = title;
            return self();
        }

        public B setMessage(int messageId) {
            return g(context.getText(messageId));
        }

        public B setMessage(CharSequence message) {
            return g(message);
        }

        public B f(int messageId) {
            return setMessage(messageId);
        }

        public B g(CharSequence message) {
            this.message = message;
            return self();
        }

        public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return j(context.getText(textId), listener);
        }

        public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return j(text, listener);
        }

        public B i(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        public B j(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return self();
        }

        public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return o(context.getText(textId), listener);
        }

        public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return o(text, listener);
        }

        public B n(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public B o(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            return c(cancelable);
        }

        public B c(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public B k(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return self();
        }

        public B l(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return self();
        }

        public B m(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return self();
        }

        /** A single-choice list; a tap reports the item's position to the listener. */
        public B q(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            return self();
        }

        public B setView(View view) {
            this.view = view;
            return self();
        }

        /**
         * Unlike the androidx builder, this one has no neutral button, icon or multi-choice list,
         * so a dialog it creates gets only the title, message, positive and negative buttons, one
         * list or view, and the listeners set here.
         */
        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // The androidx builder shows a custom view below its item list, but here a view set
            // together with items is dropped. The list is a plain ListView set as the dialog's
            // view, so the dialog's getListView() gives null rather than this list.
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }

        public AlertDialog a() {
            return create();
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog u() {
            return show();
        }
    }
}

/*
 * Builds the dialog in two phases. The constructor sets the type icon and a default confirm button
 * labelled with core_ui_ok, and the chainable setters then fill in the title, HTML content, button
 * texts and listeners, each returning the dialog. Buttons are registered with a null platform
 * listener. show() then replaces each existing button's click handler with onButton, which hands
 * the dialog to the stored ConfirmListener or dismisses it.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import bd.com.primebank.pib.altitudemobile.R;

/**
 * The app's message dialog: a type (1 error, 2 success, 3 warning) shown as its icon, a title, an
 * HTML content text, a confirm button and an optional cancel button. A button with a listener
 * leaves closing to the listener; one without closes the dialog.
 */
public class MessageDialog extends AlertDialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    public interface ConfirmListener {
        void onConfirm(MessageDialog dialog);
    }

    private final int type;
    private ConfirmListener confirmListener;
    private ConfirmListener cancelListener;

    public MessageDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public MessageDialog(Context context, int type) {
        super(context);
        this.type = type;
        // NORMAL_TYPE and any other value fall through all three checks and leave the dialog
        // without an icon.
        if (type == ERROR_TYPE) {
            setIcon(R.drawable.message_error);
        } else if (type == SUCCESS_TYPE) {
            setIcon(R.drawable.message_success);
        } else if (type == WARNING_TYPE) {
            setIcon(R.drawable.message_warning);
        }
        // Gives every dialog a confirm button even if setConfirmText is never called.
        setButton(BUTTON_POSITIVE, context.getString(R.string.core_ui_ok), (DialogInterface.OnClickListener) null);
    }

    public int getType() {
        return type;
    }

    public MessageDialog setTitleText(String title) {
        super.setTitle(title);
        return this;
    }

    /**
     * The content is HTML, such as "<p>Done</p>".
     */
    public MessageDialog setContentText(String content) {
        // Tags are rendered as styling rather than shown as text, and entities such as &amp;
        // become their characters.
        super.setMessage(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        setButton(BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public MessageDialog setCancelText(String text) {
        setButton(BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public MessageDialog setConfirmClickListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public MessageDialog setCancelClickListener(ConfirmListener listener) {
        this.cancelListener = listener;
        return this;
    }

    // The same setters under the dialog-builder names many callers use.
    public MessageDialog setTitle(String title) {
        // A String argument picks this overload, which returns the dialog for chaining; a
        // CharSequence argument goes straight to AlertDialog.setTitle.
        return setTitleText(title);
    }

    public MessageDialog setMessage(String content) {
        return setContentText(content);
    }

    public MessageDialog setPositiveButton(String text) {
        return setConfirmText(text);
    }

    public MessageDialog setPositiveButton(String text, ConfirmListener listener) {
        return setConfirmText(text).setConfirmClickListener(listener);
    }

    public MessageDialog setNegativeButton(String text) {
        return setCancelText(text);
    }

    public void closeDialog() {
        dismiss();
    }

    @Override
    public void show() {
        // The buttons exist only after super.show() has built the layout, so getButton must come
        // after it. getButton returns null for a button never set, such as cancel without
        // setCancelText.
        super.show();
        Button confirm = getButton(BUTTON_POSITIVE);
        if (confirm != null) {
            // Replacing the button's own click listener stops the automatic dismiss. The lambda
            // reads the field at click time, so a listener set after show() still takes effect.
            confirm.setOnClickListener(v -> onButton(confirmListener));
        }
        Button cancel = getButton(BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setOnClickListener(v -> onButton(cancelListener));
        }
    }

    private void onButton(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm(this);
        } else {
            dismiss();
        }
    }
}

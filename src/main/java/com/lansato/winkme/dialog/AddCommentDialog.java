/*
 * Builds the comment dialog in its constructor and reports only through the OnClick callback. The
 * text is trimmed only to test whether it is empty.
 */
package com.lansato.winkme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lansato.winkme.R;
import com.lansato.winkme.interfaces.OnClick;

/**
 * Asks for a comment. Send hands a written comment to OnButtonClick and an empty one to OnEmpty;
 * the dialog stays open until its owner dismisses it.
 */
public class AddCommentDialog extends Dialog {

    public AddCommentDialog(Context context, final OnClick onClick) {
        super(context);
        setTitle(R.string.add_comment);
        setContentView(R.layout.dialog_add_comment);
        // final so that the click listener reads the field's text at the moment Send is pressed.
        final EditText comment = (EditText) findViewById(R.id.comment);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = comment.getText().toString();
                // For example, "   " trims to empty and calls OnEmpty, while "  hi " calls
                // OnButtonClick with "  hi ", spaces kept.
                if (message.trim().isEmpty()) {
                    onClick.OnEmpty();
                } else {
                    onClick.OnButtonClick(message);
                }
            }
        });
    }
}

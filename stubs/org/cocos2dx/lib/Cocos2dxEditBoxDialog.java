package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the engine's edit box dialog: the title, an edit field holding the content and
 * limited to maxLength, and a button that hands what the player entered back to the engine.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
    private final EditText mInputEditText;

    /**
     * This stub ignores inputMode, inputFlag and returnType. The engine's dialog applies them to
     * the edit field.
     */
    public Cocos2dxEditBoxDialog(final Context context, final String title, final String content, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
        super(context);
        this.setTitle(title);
        this.mInputEditText = new EditText(context);
        this.mInputEditText.setText(content);
        if (maxLength > 0) {
            this.mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        final Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Cocos2dxHelper.setEditTextDialogResult(Cocos2dxEditBoxDialog.this.mInputEditText.getText().toString());
                Cocos2dxEditBoxDialog.this.dismiss();
            }
        });
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(this.mInputEditText);
        layout.addView(okButton);
        this.setContentView(layout);
    }
}

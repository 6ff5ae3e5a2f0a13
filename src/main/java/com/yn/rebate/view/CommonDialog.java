/*
 * Shows a dialog with a message and two buttons and reports which button was pressed to an
 * optional DialogButtonListener. The constructors and the chained setSubmitText and setCancelText
 * only store values. The layout is inflated and those values applied in onCreate, so the setters
 * take effect only if called before the dialog is first shown. Cancel notifies the listener and
 * then dismisses, while submit only notifies, which leaves dismissing to the listener.
 */
package com.yn.rebate.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.miaoquanmao.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
  private Context context;
  private TextView contentView;
  private TextView submitButton;
  private TextView cancelButton;
  private DialogButtonListener listener;
  private String message;
  private String submitText;
  private String cancelText;
  
  /**
   * This constructor and the protected one leave message and listener null, so the content view
   * shows no text and clicks notify no one.
   */
  public CommonDialog(Context context) {
    super(context);
    this.context = context;
  }
  
  public CommonDialog(Context context, int themeResId, String message) {
    super(context, themeResId);
    this.context = context;
    this.message = message;
  }
  
  public CommonDialog(Context context, int themeResId, String message, DialogButtonListener listener) {
    super(context, themeResId);
    this.context = context;
    this.message = message;
    this.listener = listener;
  }
  
  protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    this.context = context;
  }
  
  public CommonDialog setSubmitText(String text) {
    submitText = text;
    return this;
  }
  
  public CommonDialog setCancelText(String text) {
    cancelText = text;
    return this;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.commom_dialog_layout);
    
    // Touches outside the dialog do not close it; back-key cancelling keeps the Dialog default.
    setCanceledOnTouchOutside(false);
    initViews();
  }
  
  private void initViews() {
    contentView = findViewById(R.id.content);
    submitButton = findViewById(R.id.submit);
    submitButton.setOnClickListener(this);
    cancelButton = findViewById(R.id.cancel);
    cancelButton.setOnClickListener(this);
    
    contentView.setText(message);
    // An empty or null custom label keeps the button text from the layout.
    if (!TextUtils.isEmpty(submitText))
      submitButton.setText(submitText);
    if (!TextUtils.isEmpty(cancelText))
      cancelButton.setText(cancelText);
  }
  
  public interface DialogButtonListener {
    void onButtonClick(Dialog dialog, boolean isSubmit);
  }
  
  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.cancel:
        if (listener != null)
          listener.onButtonClick(this, false);
        // The listener runs before dismiss, so it still receives a showing dialog.
        dismiss();
        break;
      case R.id.submit:
        if (listener != null)
          listener.onButtonClick(this, true);
        break;
    }
  }
}

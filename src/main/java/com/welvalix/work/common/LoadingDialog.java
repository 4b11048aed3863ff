/*
 * Shows a centred loading window with an optional message line and no background dim. The two
 * constructors differ in whether a touch outside closes it and in how a null message is handled.
 */
package com.welvalix.work.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvalix.work.R;

public class LoadingDialog extends Dialog
{
    private LayoutInflater inflater;
    private TextView loadingText;
    private Context mContext;
    private WindowManager.LayoutParams lp;

    public LoadingDialog(Context context, String content)
    {
        super(context, R.style.Dialog);
        this.mContext = context;
        // A touch outside never closes this form.
        setCanceledOnTouchOutside(false);
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.loading, null);
        loadingText = (TextView) layout.findViewById(R.id.progress_msg);
        if (content != null)
        {
            this.loadingText.setText(content);
            // A null message hides the text with INVISIBLE, which keeps its space in the layout;
            // setMessage later does not make it visible again.
            loadingText.setVisibility(View.VISIBLE);
        }
        else
            loadingText.setVisibility(View.INVISIBLE);
        setContentView(layout);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // A zero dim amount leaves the content behind the dialog undarkened.
        lp.dimAmount = 0f;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    public LoadingDialog(Context context, String content,boolean cancelOnTouchOutside)
    {
        super(context, R.style.Dialog);
        this.mContext = context;
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.loading, null);
        loadingText = (TextView) layout.findViewById(R.id.progress_msg);
        // A null message leaves the text with the layout's default and its visibility unchanged.
        if (content != null)
        {
            this.loadingText.setText(content);
        }
        setContentView(layout);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0f;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    public void setMessage(String message)
    {
        this.loadingText.setText(message);
    }
}

/*
 * Builds modal dialogs for an Activity: each builder inflates a layout, wraps it in a Dialog with
 * the DialogSuc style, fills its texts and wires its buttons to a MessageDialogListener. The
 * popup_dialog, order and custom-layout builders record in the popup_content view's tag whether a
 * button was tapped, and their cancel and dismiss handlers read that tag back and pass it to
 * onCancel. Every builder except showKefu shows the dialog only while the Activity is not
 * finishing and returns it either way; showKefu returns it unshown. The short showMessageDialog
 * overloads only supply default labels and delegate.
 */
package com.welvalix.work.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvalix.work.R;
import com.welvalix.work.utils.ScreenUtils;

import java.util.HashMap;

/**
 * 弹框工具
 */

public class DialogUtils {

    // 关闭弹出框
    public static void closeDialog(Dialog dialog) {
        // Does nothing for null, so callers need no check of their own.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Two-button shortcut with the default labels and no title; delegates to the six-argument
     * builder.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener) {
        return showMessageDialog(context, content, listener, "取消", "确定", false);
    }
     /**
      * Same defaults as above but routes to the title-aware builder, so a non-empty title adds a
      * title row.
      */
     public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener,String title) {
        return showMessageDialog(context, content, listener, "取消", "确定", false,title);
    }

    /**
     * One-button shortcut: the left label is still set, but the left button is hidden when
     * oneButton is true, so only the right button shows.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener, boolean oneButton) {
        return showMessageDialog(context, content, listener, "关闭", "确定", oneButton);
    }

    /**
     * Core builder: inflates popup_dialog, renders content as HTML, labels both buttons and hides
     * the left one when oneButton is true. Each button calls the listener first, then marks the
     * popup_content tag, then dismisses, so every close ends in onCancel, with isButton telling a
     * button close apart from a back-press cancel.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener, String lbtnText, String rbtnText,
                                           boolean oneButton) {
        View view = context.getLayoutInflater().inflate(R.layout.popup_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        TextView popupText = (TextView) dialog.findViewById(R.id.message);
        // Content is parsed as HTML, so markup such as line breaks renders; a null or empty string
        // becomes empty text instead of reaching fromHtml.
        popupText.setText(Html.fromHtml(TextUtils.isEmpty(content) ? "" : content));
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setText(lbtnText);
        // Only the left button is ever hidden here; the right button stays visible, so a
        // one-button dialog closes through onClickRight or a cancel.
        if (oneButton) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickLeft(view);
                // The tag must be set before dismiss so the dismiss handler reports isButton true;
                // nothing here clears it, so it stays true for the life of this dialog.
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setText(rbtnText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickRight(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        // Android's cancel also dismisses the dialog, so a back-press cancel reaches
        // listener.onCancel twice, once from here and once from the dismiss handler, both with
        // isButton false.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dia) {
                boolean isbtn = false;
                // A tag that is missing or not a Boolean reads as false, so a dialog closed
                // without any button tap reports a non-button close.
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });
        // Runs for every dismissal, including button closes, so onCancel doubles as the close
        // notification; the tag read here decides isButton.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });

        // Showing a dialog for a finishing Activity can throw, so it is skipped; any exception
        // from show is swallowed and the caller still gets the dialog, which may then not be on
        // screen.
        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Same as the builder above plus a title row: a null or empty title hides both the title view
     * and the divider named line, otherwise both are shown with the given text.
     */
    public static Dialog showMessageDialog(final Activity context, String content, final MessageDialogListener listener, String lbtnText, String rbtnText,
                                           boolean oneButton,String title) {
        View view = context.getLayoutInflater().inflate(R.layout.popup_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        TextView popupText = (TextView) dialog.findViewById(R.id.message);
        popupText.setText(Html.fromHtml(TextUtils.isEmpty(content) ? "" : content));
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
        View line=dialog.findViewById(R.id.line);
        if (TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            line.setVisibility(View.VISIBLE);

        }
        leftButton.setText(lbtnText);
        if (oneButton) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickLeft(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setText(rbtnText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickRight(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });

        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        return dialog;
    }


    /**
     * Variant that leaves button labels and visibility as popup_dialog defines them and only fills
     * the HTML content.
     */
    public static Dialog showAppDialog(final Activity context, String content, final MessageDialogListener listener) {
        View view = context.getLayoutInflater().inflate(R.layout.popup_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        TextView popupText = (TextView) dialog.findViewById(R.id.message);
        popupText.setText(Html.fromHtml(TextUtils.isEmpty(content) ? "" : content));
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickLeft(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickRight(view);
                // Unlike the left button, the right button only marks the tag and does not
                // dismiss, so the dialog stays open after onClickRight until the listener or
                // caller closes it; a later dismiss then reports isButton true.
                dialog.findViewById(R.id.popup_content).setTag(true);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });

        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Builds from any layout resource id; the layout must contain popup_bt_cancle, popup_bt_ok and
     * popup_content or the lookups below throw, while the message view is optional.
     */
    public static Dialog showMessageDialogByLayout(final Activity context, final MessageDialogListener listener, int layoutid, String content) {
        View view = context.getLayoutInflater().inflate(layoutid, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        // After setContentView the inflated root sits in the dialog's content frame, so its params
        // are FrameLayout.LayoutParams; they are resized to the full screen width.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        // Height keeps a fixed 981:743 width-to-height ratio with integer division; for a
        // 1080-pixel screen width, 1080 * 743 / 981 = 817.
        params.height = width * 743 / 981;
        params.width = width;
        view.setLayoutParams(params);
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickLeft(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickRight(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });

        TextView message = (TextView) dialog.findViewById(R.id.message);
        // Content is set as plain text, not HTML, and only when non-empty, so an empty string
        // keeps whatever text the layout already has.
        if (null != message && !TextUtils.isEmpty(content)) {
            message.setText(content);
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });

        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Order-result dialog on popup_dialog_order: isSuccess decides which single button appears,
     * while lbtnText and rbtnText label both regardless.
     */
    public static Dialog showMessageDialog(final Activity context, String title, String content, final MessageDialogListener listener, String lbtnText, String rbtnText,
                                           final boolean isSuccess) {
        View view = context.getLayoutInflater().inflate(R.layout.popup_dialog_order, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        TextView popupText = (TextView) dialog.findViewById(R.id.message);
        popupText.setText(Html.fromHtml(TextUtils.isEmpty(content) ? "" : content));
        Button leftButton = (Button) dialog.findViewById(R.id.popup_bt_cancle);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        // The title is set without an empty check, so a null title shows as empty text rather than
        // hiding the view.
        tv_title.setText(title);
        leftButton.setText(lbtnText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickLeft(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        Button rightButton = (Button) dialog.findViewById(R.id.popup_bt_ok);
        rightButton.setText(rbtnText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onClickRight(view);
                dialog.findViewById(R.id.popup_content).setTag(true);
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        // Exactly one button is visible: success shows the right button, failure the left, and
        // each case gives the title its own fixed opaque color.
        if (isSuccess) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            tv_title.setTextColor(0xfff43945);
        } else {
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            tv_title.setTextColor(0xfffec310);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                boolean isbtn = false;
                Object boo = dialog.findViewById(R.id.popup_content).getTag();
                if (boo != null && boo instanceof Boolean) {
                    isbtn = (boolean) boo;
                }
                if (null != listener)
                    listener.onCancel(dia, isbtn);
            }
        });

        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Builds a dialog on dialog_kefu but never calls show, so the caller must show it. Only
     * iv_call is wired, to onClickRight, and that click leaves the dialog open; no cancel or
     * dismiss handler is set, so onCancel is never called.
     */
    public static Dialog showKefu(final Activity context, String title, String content, final MessageDialogListener listener) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_kefu, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        // For a 1080-pixel screen width: height 1080 * 600 / 981 = 660 and width 1080 * 4 / 5 =
        // 864, both with integer division.
        params.height = width * 600 / 981;
        params.width = (width * 4) / 5;

        view.setLayoutParams(params);
        TextView popupText = (TextView) dialog.findViewById(R.id.tv_content);
        // Title and content are set as plain text, without HTML parsing or empty checks.
        popupText.setText(content);
        TextView popupTitle = (TextView) dialog.findViewById(R.id.tv_title);
        popupTitle.setText(title);

        dialog.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickRight(v);
            }
        });
        return dialog;
    }

    /**
     * Fills three texts in deposit_dialog at full screen width with wrap-content height. Both
     * buttons call the listener and then dismiss; no tag and no cancel or dismiss handler is set,
     * so onCancel is never called, even on a back-press.
     */
    public static Dialog showDeposit(final Activity context, String orderAmount, String depositAmount, String remarks, final MessageDialogListener listener,
                                     boolean oneButton) {
        View view = context.getLayoutInflater().inflate(R.layout.deposit_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = width;
        view.setLayoutParams(params);
        TextView popupText = (TextView) dialog.findViewById(R.id.tv_orderAmount);
        popupText.setText(orderAmount);
        TextView tv_deposit = (TextView) dialog.findViewById(R.id.tv_depositAmount);
        tv_deposit.setText(depositAmount);
        TextView tv_remarks = (TextView) dialog.findViewById(R.id.tv_remarks);
        tv_remarks.setText(remarks);
        // With oneButton only the cancel button is hidden; it keeps its click handler but cannot
        // be tapped while gone.
        if (oneButton)
            dialog.findViewById(R.id.popup_bt_cancle).setVisibility(View.GONE);
        dialog.findViewById(R.id.popup_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickRight(v);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.popup_bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickLeft(v);
                dialog.dismiss();
            }
        });
        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }

        return dialog;
    }

    /**
     * Same full-width, wrap-content frame and button wiring as showDeposit, on accept_dialog, with
     * no texts to fill and no way to hide a button.
     */
    public static Dialog showAcceptOrder(final Activity context, final MessageDialogListener listener) {
        View view = context.getLayoutInflater().inflate(R.layout.accept_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = width;
        view.setLayoutParams(params);
        dialog.findViewById(R.id.popup_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickRight(v);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.popup_bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickLeft(v);
                dialog.dismiss();
            }
        });
        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Full-width, wrap-content dialog on dialog_huodong; the view named button maps to
     * onClickRight and iv_cancel to onClickLeft, each followed by dismiss, and no onCancel is
     * delivered.
     */
    public static Dialog show11HuoDong(final Activity context, final MessageDialogListener listener) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_huodong, null);
        final Dialog dialog = new Dialog(context, R.style.DialogSuc);
        dialog.setContentView(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = width;
        view.setLayoutParams(params);
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickRight(v);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onClickLeft(v);
                dialog.dismiss();
            }
        });
        if (null != context) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }

        return dialog;
    }

    public interface ScoreListener {
        public void message(View view, HashMap<String, String> data);
    }

    public interface MessageListener {
        public void message(View view, String content);
    }

    /**
     * Callback contract for the builders: onClickLeft and onClickRight run before any dismiss the
     * builder performs, and onCancel reports the dismissals that the builder tracks.
     */
    public interface MessageDialogListener {
        public void onClickLeft(View view);

        public void onClickRight(View view);

        /**
         * isButton is true once either button has been tapped on that dialog and false otherwise;
         * for a plain cancel it arrives twice, once from each handler.
         */
        public void onCancel(DialogInterface dia, boolean isButton);
    }

    public interface DialogListener {
        public void onClick(Dialog dialog);
    }

}

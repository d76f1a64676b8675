/*
 * Dialog that starts a payment when it is created. showDialog stores the pay method, fee type,
 * amount, order id, extra data and result receiver in public fields, gives the dialog a dimmed
 * layout with a transparent background, and shows it. The first show runs onCreate, which reads
 * those fields, so they must be set before show. onCreate attaches the receiver to the chosen pay
 * utility and then asks it to pay; any exception dismisses the dialog.
 */
package com.ralvavo.flowbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dialog.PaySelectEnum;
import com.ralvavo.common.alipay.PayUtils;
import com.ralvavo.common.pay.PayMoneyResultReceiver;
import com.ralvavo.common.wxpay.WxPayUtils;
import com.ralvavo.commonenum.FeeType;

public class PayDialog extends Dialog {
    public PayUtils mPayUtils = null;
    public WxPayUtils mWxPayUtils = null;

    public PaySelectEnum mPaySelectEnum;
    public double mMoney;
    public String mOrderId;
    public FeeType mFeeType;
    public String mData;
    public boolean mResult;
    public PayMoneyResultReceiver mPayMoneyResultReceiver;

    public PayDialog(Context context) {
        super(context);
    }

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any other pay method starts nothing and leaves the dialog showing.
            if (mPaySelectEnum == PaySelectEnum.ALIPAY) {
                // The receiver is added before PayMoney so that it is already in place when the
                // result comes back.
                mPayUtils.addPayMoneyResultReceiver(mPayMoneyResultReceiver);
                mPayUtils.PayMoney(mFeeType, mMoney, mOrderId, mData);
            } else if (mPaySelectEnum == PaySelectEnum.WXPAY) {
                mWxPayUtils.addPayMoneyResultReceiver(mPayMoneyResultReceiver);
                mWxPayUtils.PayMoney(mFeeType, mMoney, mOrderId, mData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public static PayDialog showDialog(Activity context, PaySelectEnum paySelectEnum, FeeType feeType, double money, String orderId, String data, PayMoneyResultReceiver payMoneyResultReceiver) {
        View view = LayoutInflater.from(context).inflate(R.layout.pay_activity, null);
        PayDialog pDlg = new PayDialog(context, R.style.Http_Loading_Dialog);

        pDlg.mPayUtils = new PayUtils(context);
        pDlg.mWxPayUtils = new WxPayUtils(context);

        pDlg.mPaySelectEnum = paySelectEnum;
        pDlg.mMoney = money;
        pDlg.mOrderId = orderId;
        pDlg.mFeeType = feeType;
        pDlg.mData = data;

        pDlg.mPayMoneyResultReceiver = payMoneyResultReceiver;

        pDlg.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp = pDlg.getWindow().getAttributes();
        // Dims what lies behind the dialog to half strength; the dim flag added below is what
        // turns the dimming on.
        lp.dimAmount = 0.5f;

        pDlg.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        pDlg.getWindow().setAttributes(lp);
        pDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Returning false leaves every key to the dialog's default handling, so keys such as back
        // keep their usual behavior.
        pDlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        pDlg.show();

        return pDlg;
    }
}

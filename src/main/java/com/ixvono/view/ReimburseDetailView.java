/*
 * Provides a compound view for one reimbursement line, with an amount, a type toggle, a linked
 * receipt and a detail text. It inflates reimburse_detail_write into itself. A listener on the fee
 * radio stores the type in expenseType (0 or 1) and shows the receipt row only for type 1. A text
 * watcher limits the amount to six integer digits and two decimals, then reports the parsed value
 * to OnMoneyChangeListener. Clicks on delete and on the receipt chooser go to
 * OnDetailViewClicKListener. Callers run verify, read getErrMsg when it fails, then call
 * getJSONObject, after setting workflowId for type 1.
 */
package com.ixvono.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvono.utils.StringUtil;
import com.ixbenex.cloudphone.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报销详情
 * <p/>
 * 在Detail中检查输入数据是否合理 金额不能为0 必须选择关联单据等
 * 上层调用者只判断返回结果输入是否合理就行
 */
public class ReimburseDetailView extends LinearLayout implements View.OnClickListener {

    /**
     * Codes passed to OnDetailViewClicKListener.onClick: 1 for the delete button, 2 for the
     * receipt chooser.
     */
    public static final int DELETE_BTN = 1;
    public static final int CHOOSE_RECEIPT_BTN = 2;

    private EditText money;
    private TextView delete;
    private TextView title;
    private View chooseReceiptLayout;
    private View receiptRootLayout;
    private TextView receipt;
    private EditText detail;

    private RadioButton evectionRadio;
    private RadioButton feeRadio;

    /**
     * Only the feeRadio change listener writes this field; verify, getFeeType and getJSONObject
     * read it.
     */
    private int expenseType = 0;        //0代表费用报销，1代表出差报销

    /**
     * Holds the message of the last failed verify call; a later successful verify does not clear
     * it.
     */
    private String errMsg = "";

    /**
     * Sent as businesstripNo by getJSONObject when expenseType is 1; only the caller sets it,
     * through setWorkflowId.
     */
    private String workflowId;
    public String getWorkflowId() {
        return workflowId;
    }

    public static int getChooseReceiptBtn() {
        return CHOOSE_RECEIPT_BTN;
    }
    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }



    public interface OnDetailViewClicKListener {
        void onClick(int index);
    }

    /**
     * The amount passed is 0 when the text is empty, is just ".", or fails to parse.
     */
    public interface OnMoneyChangeListener {
        void OnMoneyChange(View view, float money);
    }

    private OnDetailViewClicKListener listener;

    private OnMoneyChangeListener onMoneyChangeListener;

    public ReimburseDetailView(Context context) {
        super(context);
        init();
    }

    public ReimburseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReimburseDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this. The layout is inflated with a null parent and then added
     * as this view's only child.
     */
    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.reimburse_detail_write, null);
        title = (TextView) v.findViewById(R.id.title);
        delete = (TextView) v.findViewById(R.id.delete);
        money = (EditText) v.findViewById(R.id.money);
        feeRadio = (RadioButton) v.findViewById(R.id.feeRadio);
        evectionRadio = (RadioButton) v.findViewById(R.id.evectionRadio);
        receipt = (TextView) v.findViewById(R.id.receipt);
        chooseReceiptLayout = v.findViewById(R.id.chooseReceiptLayout);
        receiptRootLayout = v.findViewById(R.id.receiptRootLayout);
        detail = (EditText) v.findViewById(R.id.detail);
        addView(v);

        // Only feeRadio is watched, and its unchecked branch is what selects the trip type. So
        // expenseType changes only when feeRadio's checked state changes.
        feeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            @SuppressWarnings("deprecation")
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if ( arg1 ) {
                    receiptRootLayout.setVisibility(View.GONE);
                    expenseType = 0;

                    feeRadio.setTextColor(0xffffffff);
                    feeRadio.setBackgroundResource(R.drawable.type_switch_btn);
                    // API levels below 16 lack setBackground, so the older setBackgroundDrawable
                    // is used there.
                    if ( Build.VERSION.SDK_INT < 16 ) {
                        evectionRadio.setBackgroundDrawable(null);
                    } else {
                        evectionRadio.setBackground(null);
                    }
                    evectionRadio.setTextColor(getResources().getColor(R.color.theme_color));
                } else {
                    feeRadio.setTextColor(getResources().getColor(R.color.theme_color));
                    evectionRadio.setBackgroundResource(R.drawable.type_switch_btn);
                    if ( Build.VERSION.SDK_INT < 16 ) {
                        feeRadio.setBackgroundDrawable(null);
                    } else {
                        feeRadio.setBackground(null);
                    }
                    evectionRadio.setTextColor(getResources().getColor(R.color.white));
                    receiptRootLayout.setVisibility(View.VISIBLE);
                    expenseType = 1;
                    receipt.setText(receipt.getText().toString());
                }
            }
        });

        chooseReceiptLayout.setOnClickListener(this);

        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Without a dot, input longer than six characters is cut to six, so "1234567"
                // becomes "123456". setText runs this watcher again, but the six-character text
                // passes unchanged.
                if ( s.length() > 6 && !s.toString().contains(".") ) {
                    String content = s.toString().substring(0, 6);
                    money.setText(content);
                    money.setSelection(content.length());
                } else if ( s.toString().contains(".") ) {
                    String beforeSpot = s.toString().substring(0, s.toString().indexOf(".") );
                    // Here the integer part has more than six digits, so substring(0, 6) is the
                    // first six of them. For example, "1234567.891" gives "123456" plus ".89",
                    // which is "123456.89".
                    if ( beforeSpot.length() > 6 ) {
                        String before6 = s.toString().substring(0, 6);
                        String str = s.toString();
                        int index = str.indexOf(".");
                        // keep the dot and at most two decimals
                        if ( index + 3 <= str.length() ) {
                            str = str.substring(index, index + 3);
                        } else {
                            str = str.substring(index);
                        }
                        money.setText(before6.concat(str));
                        money.setSelection(before6.concat(str).length());
                    } else {
                        String str = s.toString();
                        int index = str.indexOf(".");
                        // Up to six integer digits: only excess decimals are dropped. "12.345"
                        // (dot at 2, length 6) becomes "12.34", while "12.3" is left alone.
                        if ( index + 3 < str.length() ) {
                            String valid = str.substring(0, index + 3);
                            money.setText(valid.toString());
                            money.setSelection(valid.length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parsing runs only when a listener is set. Empty text, a lone "." or unparsable
                // text all report 0.
                if ( onMoneyChangeListener != null ) {
                    float sum = 0;
                    try {
                        if ( !s.toString().equals(".") ) {
                            if ( TextUtils.isEmpty(s.toString()) ) {
                                sum = 0;
                            } else {
                                sum = Float.parseFloat(s.toString());
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // This fires after every edit, including setMoney and the truncating setText
                    // calls above, so one truncation can report twice.
                    onMoneyChangeListener.OnMoneyChange(ReimburseDetailView.this, sum);
                }
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitle(String titile) {
        title.setText(titile);
    }

    /**
     * 设置费用
     */
    public void setMoney(String money) {
        this.money.setText(money);
    }

    /**
     * 显示删除按钮
     */
    public void showDeleteBtn() {
        // The click listener is attached only here, so delete clicks are forwarded only after
        // showDeleteBtn.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(this);
    }

    public void setOnDetailViewClicKListener(OnDetailViewClicKListener listener) {
        this.listener = listener;
    }

    public void setOnMoneyChangeListener(OnMoneyChangeListener onMoneyChangeListener) {
        this.onMoneyChangeListener = onMoneyChangeListener;
    }

    /**
     * 设置关联单据
     */
    public void setReceipt(String receipt) {
        this.receipt.setText(receipt);
    }

    /**
     * 获取关联单据
     */
    public String getReceipt() {
        return receipt.getText().toString();
    }

    /**
     * 获取该报销费用
     */
    public String getMoney() {
        // Returns "0" for empty text or a lone "." and otherwise the trimmed text as typed,
        // without parsing it. The emptiness check uses the untrimmed text.
        String result = "0";
        try {
            if ( !TextUtils.equals(money.getText().toString().trim(), ".") ) {
                if ( TextUtils.isEmpty(money.getText().toString()) ) {
                    result = "0";
                } else {
                    result = money.getText().toString().trim();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取该报销费用类型
     */
    public String getFeeType() {
        // Returns one of two fixed labels chosen by expenseType: 0 gives the fee label and any
        // other value the travel label.
        return expenseType == 0 ? "费用报销" : "差旅报销";
    }

    /**
     * 获取该报销关联单据
     * 注意，如果是费用报销，则固定返回空字符串
     */
    public String getReceopt() {
        // Unlike getFeeType, this decides by feeRadio's checked state, not by expenseType.
        if ( !feeRadio.isChecked() ) {
            return receipt.getText().toString();
        } else {
            Log.e("ReimburseDetailView", "费用报销没有单据");
            return "";
        }
    }

    /**
     * 设置这笔开销的类型  0 - 费用报销    1 - 出差报销
     */
    public void setExpenseType(int type) {
        // Checking a radio takes effect through feeRadio's change listener. Values other than 0
        // and 1 leave the current selection unchanged.
        if ( type == 0 )
            feeRadio.setChecked(true);
        else if ( type == 1 )
            evectionRadio.setChecked(true);
    }

    /**
     * 设置该报销的详情信息
     */
    public void setDetail(String detailStr) {
        this.detail.setText(detailStr);
    }

    /**
     * 获取该报销的详情信息
     */
    public String getDetail() {
        return detail.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the ones found in init.
        if ( v == delete ) {
            listener.onClick(DELETE_BTN);
        } else if ( v == chooseReceiptLayout ) {
            listener.onClick(CHOOSE_RECEIPT_BTN);
        }
    }

    /**
     * 检查输入，报销费用必须大于0
     * 出差报销必须选择关联单据
     * 必须填写详情信息
     * <p/>
     * 在Detail中检查输入数据是否合理 金额不能为0 必须选择关联单据等
     * 上层调用者只判断返回结果输入是否合理就行    verify();  getErrMsg();  getJSONObject();
     */
    public boolean verify() {

        // Checks run in order and the first failure sets errMsg and returns false. For example,
        // "0" parses to 0 and fails the greater-than-zero check.
        if ( StringUtil.numberIsEmpty(money) ) {
            errMsg = "请正确填写报销金额";
            return false;
        }
        try {
            if ( Double.parseDouble(money.getText().toString().trim()) <= 0d ) {
                errMsg = "报销金额不能小于0";
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            errMsg = "请正确填写报销金额";
            return false;
        }
        // A linked receipt is required only for the trip type; the fee type skips this check.
        if ( expenseType == 1 && StringUtil.textViewIsEmpty(receipt) ) {
            errMsg = "请选择关联单据";
            return false;
        }
        if ( StringUtil.textViewIsEmpty(detail) ) {
            errMsg = "请填写费用明细";
            return false;
        }
        return true;
    }

    /**
     * 报销详情输入错误时的错误消息
     */
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * 将报销详情JSON化
     *
     * @return 该报销详情的JSON对象
     */
    public JSONObject getJSONObject() {
        JSONObject reimburseObject = new JSONObject();
        try {
            // The fee is stored as trimmed text, not as a number; expenseType goes in as the int 0
            // or 1.
            reimburseObject.put("fee", money.getText().toString().trim());
            reimburseObject.put("expenseType", expenseType);
            // businesstripNo comes from workflowId for type 1 and is empty otherwise; the visible
            // receipt text is not included.
            if ( expenseType == 1 ) {
                reimburseObject.put("businesstripNo", getWorkflowId().toString());
            } else {
                reimburseObject.put("businesstripNo", "");
            }
            reimburseObject.put("feeDetail", detail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reimburseObject;
    }
}

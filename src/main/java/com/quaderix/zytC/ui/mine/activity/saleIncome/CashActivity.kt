/*
 * Withdrawal screen: it loads the account balance through CashVM, lets the user switch the payout
 * account type through a dialog, cleans up the typed amount as it changes and submits an
 * application. The amount watcher and the balance observer both recompute isAllow, which the
 * submit handler checks along with the other fields before calling requestCashApply. The balance
 * line is a spannable string whose tail fills the amount field with the whole balance when tapped.
 * commitStatus drives a progress dialog and, on success, a hint dialog whose dismissal leaves the
 * screen.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.NoBottomLineClickableSpan
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.dialog.CashTypeDialog
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.CommitHintDismissListener
import com.quaderix.zytC.ui.dialog.OnCashTypeSelectListener
import com.quaderix.zytC.ui.mine.activity.setting.AgreementActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.hideSoftInput
import kotlinx.android.synthetic.main.activity_cash.*
import org.jetbrains.anko.backgroundColor

class CashActivity : BaseVmActivity<CashVM>() {
    /**
     * Stays 0.0 until balanceData emits, so an amount typed before the balance arrives is judged
     * against zero.
     */
    private var balance: Double = 0.0
    /**
     * Holds a radio button id rather than a CashVM constant; any value other than R.id.rbWx is
     * treated as the second account type, and the mapping to CashVM constants happens only at
     * submit.
     */
    private var type: Int = R.id.rbWx
    /**
     * Starts true, but an empty amount is still rejected by the first submit check.
     */
    private var isAllow: Boolean = true

    /**
     * The setter ignores assignments, so the layout is always activity_cash.
     */
    override var layoutId: Int
        get() = R.layout.activity_cash
        set(value) {}

    override fun viewModelClass() = CashVM::class.java

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.apply_withdraw_deposit)

        // The same four label updates are repeated in onConfirm below, so a type change must be
        // reflected in both places.
        tvType.text =
            getString(if (type == R.id.rbWx) R.string.account_to_wx else R.string.account_to_zfb)
        tvAccountName.text = getString(if (type == R.id.rbWx) R.string.wx_real_name else R.string.zfb_real_name)
        tvAccountNum.text = getString(if (type == R.id.rbWx) R.string.bind_wx_phone else R.string.bind_zfb_phone)
        etAccountName.hint = getString(R.string.input_id_card_name)
        etAccountNum.hint = getString(if (type == R.id.rbWx) R.string.input_bind_wx_phone else R.string.input_bind_zfb_phone)
        nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })
        tvType.setOnClickListener {
            // Hides the keyboard before the dialog opens.
            hideSoftInput(it)
            val dialog = CashTypeDialog.newInstance(type, object : OnCashTypeSelectListener {
                override fun onConfirm(type: Int) {
                    // Qualified because the onConfirm parameter shadows the field.
                    this@CashActivity.type = type
                    tvType.text =
                        getString(if (type == R.id.rbWx) R.string.account_to_wx else R.string.account_to_zfb)
                    tvAccountName.text =
                        getString(if (type == R.id.rbWx) R.string.wx_real_name else R.string.zfb_real_name)
                    tvAccountNum.text =
                        getString(if (type == R.id.rbWx) R.string.bind_wx_phone else R.string.bind_zfb_phone)
                    etAccountName.hint = getString(R.string.input_id_card_name)
                    etAccountNum.hint =
                        getString(if (type == R.id.rbWx) R.string.input_bind_wx_phone else R.string.input_bind_zfb_phone)
                }
            })
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            // Called on the activity itself, not on the dialog.
            setFinishOnTouchOutside(false)
            dialog.show(supportFragmentManager, "${CashActivity::class.simpleName}-cashType")
        }

        // Draws the balance line with 0.0 until requestBalance returns.
        setBalance(balance)

        etMoney.setCompoundDrawablesRelativeWithIntrinsicBounds(if (isNightMode()) R.mipmap.ic_cash_rmb_white else R.mipmap.ic_cash_rmb_black, 0, 0, 0)
        // Every branch that calls setText runs afterTextChanged again with the corrected text.
        // Only the final else branch, reached once the text needs no correction, updates isAllow
        // and tvBalance.
        etMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val amount = s.toString()
                when {
                    // Drops a leading zero before a digit, e.g. "05" becomes "5" and "00" becomes
                    // "0", while "0" and "0.5" are kept.
                    amount.run { startsWith("0") && !startsWith("0.") && length > 1 } -> {
                        val finalText = amount.removeRange(0,1)
                        etMoney.setText(finalText)
                        // setSelection keeps the cursor at the end after the text is replaced.
                        if (finalText.isNotEmpty()) etMoney.setSelection(etMoney.text.toString().length)
                    }
                    // A leading point gets a zero, e.g. ".5" becomes "0.5".
                    amount.startsWith(".") -> {
                        val finalText = amount.replaceFirst(".", "0.")
                        etMoney.setText(finalText)
                        if (finalText.isNotEmpty())etMoney.setSelection(etMoney.text.toString().length)
                    }
                    else -> {
                        //判断第一个小数点的下标是否与最后一个小数点的下标一致
                        val indexOfOne = amount.indexOf(".")
                        val indexOfLast = amount.lastIndexOf(".")
                        // Removes the last of two points, e.g. typing "1.2." gives "1.2".
                        if (amount.contains(".") && (indexOfOne != indexOfLast)) {
                            val finalText = amount.removeRange(indexOfLast, indexOfLast+1)
                            etMoney.setText(finalText)
                            if (finalText.isNotEmpty()) etMoney.setSelection(etMoney.text.toString().length)
                        } else {
                            //限制小数点后不大于两位数
                            indexOfOne.also { inputIndexOfPoint ->
                                val lastIndex = amount.length
                                // Keeps at most two decimals: for "1.234" the point is at 1 and
                                // the length is 5, 5 - 1 = 4 > 3, so characters from index 3 are
                                // cut, giving "1.23".
                                if (amount.contains(".") && (lastIndex - inputIndexOfPoint > 3)) {
                                    val finalText = amount.removeRange(inputIndexOfPoint + 3, lastIndex)
                                    etMoney.setText(finalText)
                                    if (finalText.isNotEmpty()) etMoney.setSelection(etMoney.text.toString().length)
                                }
                            }

                            //输入金额不得超过余额
                            val inputMoney = try {
                                // Empty or unparsable text counts as 0.0, so it never exceeds the
                                // balance.
                                s.toString().toDouble()
                            } catch (e: Exception) {
                                0.0
                            }
                            // The submit button reads this flag. It is recomputed here, when the
                            // amount text changes, and when the balance arrives.
                            isAllow = balance >= inputMoney

                            //添加余额文本并设置全部可点击
                            tvBalance.text  = if (!isAllow) {
                                // While the amount exceeds the balance, the whole line becomes the
                                // red limit hint and has no clickable part.
                                SpannableString(getString(R.string.balance_limit_hint)).apply {
                                    setSpan(ForegroundColorSpan(color(R.color.textColorRedLight1)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            } else {
                                val cashAll = getString(R.string.cash_all)
                                val balanceText =  getString(R.string.account_balance_desc)
                                // account_balance_desc is used as a format string with the balance
                                // as its argument.
                                val remainBalance = String.format(balanceText, balance)
                                SpannableString("$remainBalance,$cashAll").apply {//在我的余额末尾添加全部提现的文本
                                    // The grey span covers everything before cashAll and the red
                                    // span covers cashAll, e.g. a 20-character line with a
                                    // 4-character cashAll is grey over 0..16 and red over 16..20.
                                    setSpan(ForegroundColorSpan(color(R.color.textColorGray)), 0, length - cashAll.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    setSpan(ForegroundColorSpan(color(R.color.textColorRedLight1)), length - cashAll.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    setSpan(object : NoBottomLineClickableSpan() {
                                        override fun onClick(widget: View) {
                                            // Uses Double.toString, e.g. 12.5 gives "12.5". The
                                            // watcher then sees an amount equal to the balance, so
                                            // isAllow becomes true.
                                            etMoney.setText(balance.toString())
                                        }
                                    }, length - cashAll.length, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        tvExplain.setOnClickListener {
          AgreementActivity.start(this,8)
        }

        // The checks run in order and the first failure shows its toast and stops the submit.
        tvCommit.setOnClickListener {
            if (etMoney.text.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.input_cash_money))
                return@setOnClickListener
            }

            // Text that parses to zero or less, such as "0" or "0.00", is rejected.
            if ((etMoney.text.toString().toDoubleOrNull()?:0.0) <= 0) {
                ToastUtils.show(getString(R.string.cash_money_limit))
                return@setOnClickListener
            }

            // Uses the flag last computed by the watcher or the balance observer and does not
            // recompute it here.
            if (!isAllow) {
                ToastUtils.show(getString(R.string.balance_limit_hint))
                return@setOnClickListener
            }

            if (etAccountName.text.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.input_cash_account_name))
                return@setOnClickListener
            }

            if (etAccountNum.text.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.input_cash_account_num))
                return@setOnClickListener
            }

            // The amount is sent as the raw field text, not as the parsed number.
            mViewModel.requestCashApply(
                etMoney.text.toString(),
                etAccountNum.text.toString(),
                if (type == R.id.rbWx) CashVM.TYPE_WX else CashVM.TYPE_ZFB,
                etAccountName.text.toString()
            )
        }
        // The result comes back through balanceData, which is handled in observe.
        mViewModel.requestBalance()
    }

    private fun showCashSuccessDialog() {
        val hint = getString(R.string.commit_success)

        // Dismissing the success dialog calls onBackPressed, so a successful application closes
        // this screen.
        val dialog = CommitHintDialog.newInstance(hint, R.mipmap.ic_code_success_red, listener = object : CommitHintDismissListener {
            override fun dismiss() {
                onBackPressed()
            }
        })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(false)
        dialog.show(supportFragmentManager, "${CashActivity::class.simpleName}-commit")
    }

    /**
     * A null balance is shown as 0.0, and tapping the link then fills "0.0".
     */
    private fun setBalance(balance: Double?) {
        val cashAll = getString(R.string.cash_all)
        val balanceText =  getString(R.string.account_balance_desc)
        val remainBalance = String.format(balanceText, balance ?: 0.0)
        // A highlight color of 0 suppresses the background flash when the span is tapped.
        // LinkMovementMethod is what lets the ClickableSpan receive taps at all.
        tvBalance.highlightColor = 0
        tvBalance.movementMethod = LinkMovementMethod.getInstance()
        tvBalance.text = SpannableString("$remainBalance，$cashAll").apply {//在我的余额末尾添加全部提现的文本
            setSpan(ForegroundColorSpan(color(R.color.textColorGray)), 0, length - cashAll.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(color(R.color.textColorRedLight1)), length - cashAll.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(object : NoBottomLineClickableSpan() {
                override fun onClick(widget: View) {
                    // Uses the balance passed in, captured when the span was built, rather than
                    // the field.
                    etMoney.setText(balance?.toString() ?: "0.0")
                }
            }, length - cashAll.length, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            balanceData.observe(this@CashActivity, Observer {
                // isAllow is recomputed here because the watcher fires only on text edits, not
                // when the balance changes, e.g. an amount of 50 against a new balance of 30 gives
                // false.
                balance = it ?: 0.0
                isAllow = balance >= (etMoney.text.toString().toDoubleOrNull() ?: 0.0)
                setBalance(it)
            })
            // Any status other than LOADING or SUCCESS only hides the progress dialog and shows no
            // message here.
            commitStatus.observe(this@CashActivity, Observer {
                when(it) {
                    LoadStatus.LOADING -> showProgressDialog()
                    LoadStatus.SUCCESS -> {
                        hideProgressDialog()
                        showCashSuccessDialog()
                    }
                    else -> hideProgressDialog()
                }
            })
        }

    }

    /**
     * Left empty because the balance request is started at the end of initView.
     */
    override fun initData() {
    }

}

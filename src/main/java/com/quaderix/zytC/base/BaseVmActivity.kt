/*
 * Base activity that creates its view model before the activity's own setup and opens login
 * whenever loginToken becomes empty. Subclasses overriding observe must call super to keep that
 * redirect.
 */
package com.quaderix.zytC.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quaderix.zytC.ui.login.enter.EnterActivity
import com.quaderix.zytC.ui.main.MainActivity

abstract class BaseVmActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var mViewModel: VM  //ViewModel在initViewModel()中通过ViewModelProvider初始化
        protected set //注意到这个setter前的protected修饰符，可见性修饰符，防止这个属性被外部修改，只允许我们在BaseVMActivity中或其子类中修改它的值。

    protected abstract fun viewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel() // 初始化ViewModel
        super.onCreate(savedInstanceState) //onCreate()中View 创建会使用到vm数据，修改了初始化流程，在super.onCreate()之前调用也可以保证view一致性
        observe() //vm和view需要绑定的数据监听
    }

    /**
     *初始化ViewModel工具函数
     */
    private fun initViewModel() {
        // A ViewModelProvider scoped to this activity returns the same instance across
        // configuration changes.
        mViewModel = ViewModelProvider(this).get(viewModelClass())
    }

    /**
     * 到登录界面
     */
    fun goLogin() {
        // Clears the task, then stacks EnterActivity on top of MainActivity. Pressing back from
        // EnterActivity lands on MainActivity.
        startActivities(
            arrayOf<Intent>(
                Intent(this, MainActivity::class.java).apply {
                    // 清空当前任务栈，在新的任务中启动该Activity
                    this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                },
                // 在要启动的Task里创建一个新的Activity启动它
                Intent(this, EnterActivity::class.java),
            )
        )
    }

    /**
     * 数据绑定观察
     */
    open fun observe() {
        mViewModel.loginToken.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // A null or empty value both trigger login, which matches the empty string that
                // onError posts.
                if (TextUtils.isEmpty(t)) {
                    goLogin()
                }
            }
        })
    }

}

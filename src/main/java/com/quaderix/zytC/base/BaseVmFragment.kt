/*
 * Gives fragments a ViewModel, a login redirect and a one-time first-show load. onCreate builds
 * mViewModel from viewModelClass(), so it exists before any view work. onViewCreated runs
 * observe(), which ties the login-token observer to the view's lifecycle. onResume calls
 * lazyLoadData only the first time, guarded by isLoaded.
 */
package com.quaderix.zytC.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * The fragment twin of BaseVmActivity: mViewModel from viewModelClass(), observe() once the view
 * exists, lazyLoadData() once on the first resume. A fragment whose view comes from a view binding
 * returns it from layoutView() instead of naming a layoutId.
 */
abstract class BaseVmFragment<VM : BaseViewModel> : BaseFragment() {

    lateinit var mViewModel: VM
        protected set

    /**
     * 0 means no layout to inflate. A subclass either sets it or returns a view from layoutView().
     */
    override var layoutId = 0

    /**
     * Kept per fragment instance, so returning to the fragment or recreating its view does not
     * load again.
     */
    private var isLoaded = false

    /**
     * By default the class given as VM where the fragment extends this class.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun viewModelClass(): Class<VM> =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>

    /**
     * The fragment's root view when it is built in code (a view binding); null inflates layoutId.
     */
    open fun layoutView(): View? = null

    override fun initView() {}

    override fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the model to this fragment, so it survives configuration
        // changes along with it.
        mViewModel = ViewModelProvider(this).get(viewModelClass())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        layoutView() ?: super.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each new view, so observers are attached again after the view is rebuilt.
        observe()
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            lazyLoadData()
        }
    }

    /**
     * Runs once, when the fragment is first shown.
     */
    open fun lazyLoadData() {
    }

    /**
     * Subclasses that override observe must call super to keep the login redirect.
     */
    open fun observe() {
        // viewLifecycleOwner removes the observer when the view is destroyed, so rebuilt views
        // never stack duplicate observers.
        mViewModel.loginToken.observe(viewLifecycleOwner, Observer {
            // An empty token means the session was cleared: the host screen opens the login.
            if (TextUtils.isEmpty(it)) {
                (activity as? BaseVmActivity<*>)?.goLogin()
            }
        })
    }
}

/*
 * Base activity that locks the screen to portrait, inflates the subclass's layout through data
 * binding and ties the loadingState flag to a LoadingObserver. onCreate sets binding and the
 * observer before it calls initView, so subclasses can use both there.
 */
package com.welrinor.yixuebangbang.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.observer.LoadingObserver

abstract class BaseActivity<T : ViewDataBinding> : AppCompatActivity() {

    lateinit var binding: T

    abstract fun getLayoutId(): Int

    abstract fun initView()

    val loadingState = MutableLiveData<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        // Setting the lifecycle owner lets LiveData used in layout expressions update the views.
        binding.lifecycleOwner = this
        loadingState.observe(this, LoadingObserver(this))
        initView()
    }
}

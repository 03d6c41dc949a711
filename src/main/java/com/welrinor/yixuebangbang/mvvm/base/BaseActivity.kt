/*
 * Base for screens. onCreate sets the layout, registers the activity with AppManager and then runs
 * initView and initData in that order; onDestroy unregisters it. Back presses exit the app through
 * a two-second window, and the toolbar home button finishes the activity. loadService is built
 * lazily, and its retry calls reLoad.
 */
package com.welrinor.yixuebangbang.mvvm.base

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.common.AppManager

import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    private var disposable: Disposable? = null
    /**
     * Time of the last press that showed the exit tip; starting at 0 makes the first press show
     * it.
     */
    private var pressTime: Long = 0

    abstract fun getLoadContentLayoutId(): Int
    open fun reLoad() {
    }

    abstract fun getLayoutId(): Int

    open fun initView() {

    }

    open fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        AppManager.getInstance().addActivity(this)
        initView()
        initData()
    }

    // A second back press within 2 seconds exits the app
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        // Example: presses at 0 and 1500 ms exit the app. With presses at 0 and 2500 ms, the
        // second only shows the tip again and restarts the window.
        if (curTime - pressTime > 2000) {
            Toast.makeText(this, getString(R.string.exit_app_tips), Toast.LENGTH_SHORT).show()
            pressTime = curTime
        } else {
            AppManager.getInstance().exitApp(this)
        }
    }

    fun setToolBar(toolbar: Toolbar, title: String) {
        toolbar.title = title
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
    }

    protected val loadService : LoadService<*> by lazy {
        // Looks up the view by id, so loadService must first be read after setContentView has
        // inflated the layout.
        LoadSir.getDefault().register(findViewById<View>(getLoadContentLayoutId())) {
            reLoad()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow enabled by setToolBar arrives as android.R.id.home and closes this screen.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        AppManager.getInstance().removeActivity(this)
    }
}

package com.welrinor.yixuebangbang.mvvm.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.mvvm.common.State
import java.lang.reflect.ParameterizedType

/**
 * Builds its repository R itself, handing it loadState, so every request of R reports here.
 */
open class BaseViewModel<R : BaseRepository>(application: Application) : AndroidViewModel(application) {
    val loadState = MutableLiveData<State>()

    val mRepository: R = typeArgument<R>(javaClass).getConstructor(MutableLiveData::class.java).newInstance(loadState)

    override fun onCleared() {
        super.onCleared()
        mRepository.unSubscribe()
    }
}

/**
 * The class given as the first type argument of the nearest generic superclass of [cls], e.g. the
 * view-model of a LifecycleActivity<VM> subclass or the repository of a BaseViewModel<R> subclass.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> typeArgument(cls: Class<*>): Class<T> {
    var c: Class<*> = cls
    while (c.genericSuperclass !is ParameterizedType) c = c.superclass
    return (c.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
}

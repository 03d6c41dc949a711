/*
 * Routes API responses into LiveData: handle_res 0 posts SUCCESS and then the response, 3 logs the
 * user out through UserContext and posts an expiry ERROR, any other code posts ERROR with
 * handle_res_msg, and a thrown error posts NETWORK. Each subscription is handed to the repository.
 */
package com.welrinor.yixuebangbang.common.net

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.mvvm.base.BaseRepository
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BaseObserver<T : BaseResponse>(
    val liveData: MutableLiveData<T>,
    val loadState: MutableLiveData<State>,
    val repository: BaseRepository,

    ) : Observer<T> {
    override fun onNext(response: T) {
        when (response.handle_res) {
            0 -> {
                // The state is posted before the data, and the response is delivered only on
                // success.
                loadState.postValue(State(StateType.SUCCESS))
                liveData.postValue(response)
            }
            3 -> {
                UserContext.getInstance().logoutSuccess()
                loadState.postValue(State(StateType.ERROR,"登录已过期,请重新登录"));
            }
            else -> {
                loadState.postValue(State(StateType.ERROR, response.handle_res_msg))
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
        // Keeps the Disposable in the repository so that it tracks every request this observer
        // receives.
        repository.addSubscribe(d)
    }

    override fun onError(e: Throwable) {
        Log.d("LST", e.message ?: "")
        // Failed calls never reach liveData; only loadState changes.
        loadState.postValue(State(StateType.NETWORK))
    }

    override fun onComplete() {
    }

}

package com.welrinor.yixuebangbang.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

/**
 * A pager page with a LoadSir page around its layout: initView runs when the view exists,
 * loadData when the page is first shown (first resumed) and again on the error page's retry.
 * In Java so that subclasses may use both loadService and getLoadService().
 */
public abstract class LazyLoadFragment extends Fragment {
    protected LoadService<?> loadService;
    private boolean isFirstVisible = true;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void loadData();

    public LoadService<?> getLoadService() {
        return loadService;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        loadService = LoadSir.getDefault().register(view, v -> loadData());
        return loadService.getLoadLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isFirstVisible = true;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstVisible) {
            isFirstVisible = false;
            loadData();
        }
    }
}

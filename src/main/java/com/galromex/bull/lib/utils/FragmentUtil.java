package com.galromex.bull.lib.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Switches the fragments of one container. Commits allow state loss, because service callbacks
 * may open a fragment after the activity state is saved.
 */
public class FragmentUtil {
    private FragmentManager fragmentManager;
    private int container;
    private Fragment fragment;
    private int[] animations;

    public static FragmentUtil newInstance(FragmentActivity activity, int container) {
        FragmentUtil util = new FragmentUtil();
        util.fragmentManager = activity.getSupportFragmentManager();
        util.container = container;
        return util;
    }

    /**
     * @param animations 进入、退出、返回进入、返回退出 {enter, exit, popEnter, popExit}
     */
    public void setCustomAnimations(int[] animations) {
        this.animations = animations;
    }

    /**
     * 显示该类的唯一实例（tag 为类名），隐藏当前显示的；首次使用时以 bundle 为参数添加。
     * Shows the one instance of the class and hides the shown one.
     */
    public void openFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        Fragment target = fragmentManager.findFragmentByTag(clazz.getName());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null && fragment != target) {
            transaction.hide(fragment);
        }
        if (target == null) {
            target = newFragment(clazz, bundle);
            transaction.add(container, target, clazz.getName());
        } else {
            transaction.show(target);
        }
        transaction.commitAllowingStateLoss();
        fragment = target;
    }

    /**
     * 带动画打开新实例并加入返回栈，由该页面自己弹出。
     * Adds a new instance over the shown one, on the back stack.
     */
    public void openAnimatorFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        if (fragment != null) {
            transaction.hide(fragment);
        }
        transaction.add(container, newFragment(clazz, bundle), clazz.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The fragment last shown by openFragment.
     */
    public Fragment getFragment() {
        return fragment;
    }

    private Fragment newFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        Fragment f = fragmentManager.getFragmentFactory().instantiate(clazz.getClassLoader(), clazz.getName());
        f.setArguments(bundle);
        return f;
    }
}

/*
 * Base for menu pages built as plain views inside a host activity. createView stores the activity,
 * inflates the subclass layout, binds a title bar whose back action finishes that activity, and
 * then lets the subclass wire its views.
 */
package menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import app.util.ActivityUiHelper;

/** 功能菜单视图抽象基类：统一 Activity/rootView 持有与通用生命周期 */
public abstract class MenuViewBase {

    public Activity activity;
    public View rootView;

    public abstract int getLayoutId();
    public abstract String getTitle();
    public abstract void setupViews();
    /**
     * createView does not call trackPage, so the host has to call it separately.
     */
    public abstract void trackPage();

    /**
     * This must run before findView, because rootView stays null until then. setupViews runs last
     * so that the subclass can find views in the inflated layout.
     */
    public final View createView(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        // The view is inflated with no parent and is not attached; the caller is expected to add
        // the returned view.
        rootView = inflater.inflate(getLayoutId(), null, false);
        ActivityUiHelper.bindTitleBar(rootView, getTitle(), new ActivityFinisher(activity, 0));
        setupViews();
        return rootView;
    }

    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }
}

/*
 * ButterKnife view binding for SelectCountryActivity. The constructor looks up five views by id in
 * source and assigns them to the activity's fields. unbind nulls those fields and forgets the
 * target, so a second call throws.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.widget.SideBar;

public class SelectCountryActivity_ViewBinding implements Unbinder {
    private SelectCountryActivity target;

    @UiThread
    public SelectCountryActivity_ViewBinding(SelectCountryActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, naming the field in its message.
        target.edSearch = Utils.findRequiredViewAsType(source, R.id.ed_search, "field 'edSearch'", EditText.class);
        target.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", SideBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvOrderKey = Utils.findRequiredViewAsType(source, R.id.tv_order_key, "field 'tvOrderKey'", TextView.class);
        target.clearText = Utils.findRequiredViewAsType(source, R.id.clear_keyword, "field 'clearText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCountryActivity target = this.target;
        // A null target means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edSearch = null;
        target.sideBar = null;
        target.recyclerView = null;
        target.tvOrderKey = null;
        target.clearText = null;
    }
}

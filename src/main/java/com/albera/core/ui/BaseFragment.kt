/*
 * Supplies fragment subclasses with a view inflated from the layout ID they return. It also has a
 * helper that makes a Toolbar the host activity's action bar, with a tinted 26dp arrow icon;
 * tapping the icon runs the activity's back handling.
 */
package com.albera.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.albera.core.R
import com.albera.core.widget.IconDrawable

open class BaseFragment : Fragment() {

    @LayoutRes
    open fun getLayoutId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    protected fun setupToolbar(toolbar: Toolbar) {
        // Does nothing while the fragment is detached, since activity is then null; the casts
        // below require an AppCompatActivity host.
        activity?.let {activity ->
            val arrowIcon = IconDrawable(activity, getString(R.string.app_icon_arrow_left))
                    .setIconColorRes(R.color.color_primary)
                    .setIconSizeDp(26f)

            (activity as AppCompatActivity).run {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
            }
            toolbar.navigationIcon = arrowIcon
            (getActivity() as AppCompatActivity).setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener(View.OnClickListener {
                activity.onBackPressed()
            })
        }
    }

}

/*
 * Shows one string in the tv_arg view of its layout. onCreate reads the string from the argument
 * bundle under "param1", and onCreateView, which runs after it, copies it into the view.
 */
package com.albera.bitmarket.ui.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R

class TextFragment : Fragment() {
    private var text: String? = null

    /** Set by TextFragment_ViewBinding. */
    @JvmField
    var tvArg: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            text = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_text, container, false)
        // A missing argument bundle or key leaves text null, so the view shows no text.
        view.findViewById<TextView>(R.id.tv_arg).text = text
        return view
    }

    companion object
}

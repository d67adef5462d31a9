// The views of layout acount_forget_pwd that its users reach by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.acount_forget_pwd

import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R

val Fragment.forget_account: EditText get() = requireView().findViewById(R.id.forget_account)
val Fragment.forget_area_code: TextView get() = requireView().findViewById(R.id.forget_area_code)
val Fragment.forget_phone_tab: RadioButton get() = requireView().findViewById(R.id.forget_phone_tab)
val Fragment.forget_email_tab: RadioButton get() = requireView().findViewById(R.id.forget_email_tab)
val Fragment.forget_next: TextView get() = requireView().findViewById(R.id.forget_next)

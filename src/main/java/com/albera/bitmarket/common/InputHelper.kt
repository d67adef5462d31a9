package com.albera.bitmarket.common

/**
 * Checks of the account and password fields, and the typed password as characters (not a String).
 */
object InputHelper {

    /** areaCode may carry the "+" of its label. */
    fun isValidPhone(areaCode: String, phone: CharSequence): Boolean =
        InputValidator.isValidPhone(areaCode.removePrefix("+"), phone.toString())

    fun isValidEmail(email: CharSequence): Boolean = InputValidator.isValidEmail(email.toString())

    /** 8 to 32 characters, at least one letter and one digit. */
    fun isValidPassword(password: CharSequence?): Boolean =
        password != null && password.length in 8..32 && password.any { it.isLetter() } && password.any { it.isDigit() }

    fun isSame(a: CharSequence?, b: CharSequence?): Boolean =
        a != null && b != null && a.length == b.length && a.indices.all { a[it] == b[it] }

    fun toCharArray(text: CharSequence?): CharArray = CharArray(text?.length ?: 0) { text!![it] }
}

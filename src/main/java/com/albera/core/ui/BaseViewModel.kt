package com.albera.core.ui

import androidx.lifecycle.ViewModel

/**
 * 基类viewmodel
 */
open class BaseViewModel : ViewModel()

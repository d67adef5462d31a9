package com.albera.core.ui.common

import androidx.appcompat.app.AppCompatActivity

class ScanActivity : AppCompatActivity()

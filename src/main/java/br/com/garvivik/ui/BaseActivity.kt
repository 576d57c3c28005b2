package br.com.garvivik.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Superclass of the app's screens; AppCompat gives them setSupportActionBar and supportActionBar.
 */
abstract class BaseActivity : AppCompatActivity()

/*
 * A one-method interface that produces a value of type T on demand, taking no arguments.
 */
package br.com.garvivik.utils

interface SimpleSupplier<T> {

    fun get(): T

}

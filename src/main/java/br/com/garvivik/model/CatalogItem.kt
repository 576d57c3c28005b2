/*
 * Immutable value holder: an index plus a colour resource, three thumbnail resources and three
 * image resources.
 */
package br.com.garvivik.model

class CatalogItem(
    val index: Int,
    val colorResource: Int,
    val thumb1Resource: Int,
    val thumb2Resource: Int,
    val thumb3Resource: Int,
    val image1Resource: Int,
    val image2Resource: Int,
    val image3Resource: Int
)

/*
 * Groups four string fields: title, image, url and name.
 */
package io.ixlatia.app.model

data class SourceModel(var title: String, var image: String, var url: String, var name: String)

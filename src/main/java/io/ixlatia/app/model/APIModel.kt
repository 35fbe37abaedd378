/*
 * Holds a mutable pair of strings: an API URL and an image URL.
 */
package io.ixlatia.app.model

data class APIModel(
        var apiUrl: String,
        var imageUrl: String
)

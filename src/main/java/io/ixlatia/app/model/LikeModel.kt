/*
 * Holds like and hate counts with their flags; the companion carries two type codes.
 */
package io.ixlatia.app.model

data class LikeModel(
        var likes: Int,
        var liked: Boolean,
        var hates: Int,
        var hated: Boolean
) {
    companion object {
        val TYPE_DYNAMIC = 1
        val TYPE_COMMENT = 2
    }
}

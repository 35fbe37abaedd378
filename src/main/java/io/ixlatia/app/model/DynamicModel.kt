/*
 * Holds one user post about a target with its vote counts and a cached, human-readable creation
 * time.
 */
package io.ixlatia.app.model

import io.ixlatia.app.util.TimeFormatter

data class DynamicModel(

        var _id: String,

        var targetId: String,

        var abbreviate: String,

        var name: String,

        var icon: String,

        var userId: String,

        var username: String,

        var useravatar: String,

        var content: String,

        var point: Float,

        var likes: Int,

        var hates: Int,

        var liked: Boolean,

        var hated: Boolean,

        var createdAt: Long

){

    /**
     * Once formatted, the text is kept, so later changes to createdAt show only after humanTime is
     * set back to an empty string.
     */
    var humanTime: String = ""
        get() {
            // createdAt is in seconds; formatted lazily on first access
            if (field == null || field == "") {
                field = TimeFormatter.format(createdAt * 1000)
            }
            return field
        }
}

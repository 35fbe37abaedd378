/*
 * Holds mutable credit counts and sign and share flags as one record.
 */
package io.ixlatia.app.model

data class DbModel(
        var addCredits: Int,
        var credits: Int,
        var isSign: Boolean,
        var isShare: Boolean
)

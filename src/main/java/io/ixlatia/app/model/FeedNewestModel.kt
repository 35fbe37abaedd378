/*
 * Holds three string identifiers together as one value object with data-class equality.
 */
package io.ixlatia.app.model

data class FeedNewestModel(
        var kuaixunId: String,
        var baoliaoId: String,
        var dianpingId: String
)

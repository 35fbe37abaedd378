/*
 * Bundles a login token and user with server time, credit and share values.
 */
package io.ixlatia.app.model

data class LoginModel(
        var loginToken: String,
        var user: UserModel,
        var serverTime: Long,
        var signCredits: Int,
        var nextShareTime: Long
)

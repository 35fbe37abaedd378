/*
 * Holds a token string together with an integer expiry value.
 */
package io.ixlatia.app.model

data class QiniuTokenModel(var token: String, var expires: Int)

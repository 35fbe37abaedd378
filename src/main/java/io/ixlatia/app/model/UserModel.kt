/*
 * Holds a user's profile fields as mutable properties, with times stored as Long values.
 */
package io.ixlatia.app.model

data class UserModel(
		var _id: String,
		var deviceId: String,
		var username: String,
		var mobilephone: String,
		var avatar: String,
		var gender: Int,
		var isAdmin: Int,

		var createdAt: Long,
		var promoUserId: String,
		var birthAt: Long,
		var credits: Int
)

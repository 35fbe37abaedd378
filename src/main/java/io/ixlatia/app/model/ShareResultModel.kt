/*
 * Groups an added-credit count, a credit total and a share count.
 */
package io.ixlatia.app.model

data class ShareResultModel(var addCredits: Int, var totalCredits: Int, var shares: Int)

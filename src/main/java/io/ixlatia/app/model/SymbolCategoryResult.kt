/*
 * Pairs a list of symbol categories with a list of ad models.
 */
package io.ixlatia.app.model

data class SymbolCategoryResult(var category: List<SymbolCategory>, var ad: List<AdModel>)

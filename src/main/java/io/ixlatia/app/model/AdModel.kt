/*
 * Holds one ad record with an action type, a placement category, data and image strings, and an
 * attached SymbolModel.
 */
package io.ixlatia.app.model

data class AdModel(

        /**
         * 1 打开URL
         * 2 打开详情
         */
        var type: Int,

        /**
         * 1 dialog
         * 2 main
         * 3 search
         */
        var category: Int,

        var data: String,

        var image: String,

        var quotation: SymbolModel

) {
    /**
     * Code values for the type and category fields, which accept any Int without a check.
     */
    companion object {

        val AD_TYPE_URL = 1

        val AD_TYPE_DETAIL = 2

        val AD_CATEGORY_DIALOG = 1

        val AD_CATEGORY_MAIN = 2

        val AD_CATEGORY_SEARCH = 3
    }
}

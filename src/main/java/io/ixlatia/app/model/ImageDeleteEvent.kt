package io.ixlatia.app.model

/**
 * Posted on the EventBus when a picture is deleted in the publish preview; index is its position
 * in the publish screen's list of chosen pictures.
 */
data class ImageDeleteEvent(var index: Int)

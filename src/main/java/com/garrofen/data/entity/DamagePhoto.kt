package com.garrofen.data.entity

/**
 * Damage photo of a request; serverPhotoId 0 means it exists only locally, pendingDelete queues a
 * server delete.
 */
data class DamagePhoto(
    val photoId: Long = 0,
    val requestId: Long,
    val photoUri: String,
    /** 0 = sunucuda olmayan lokal fotoğraf */
    val serverPhotoId: Long = 0,
    /** Fotoğrafin sunucudaki URL'i */
    val serverUrl: String = "",
    /** true= sunucuya silme istegi gonderilecek */
    val pendingDelete: Boolean = false,
    /** Fotoğrafın bağlı olduğu worklog */
    val workItemClientUid: String = "",
    /** Fotoğrafın çekildiği aşama, varsayılan: general */
    val photoStage: String = "general"
)
